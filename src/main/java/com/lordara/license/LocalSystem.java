/*
 * Gathers facts about the running machine: its network addresses, a version number parsed from a
 * system property, a token list split from another property, and a time zone. Results are kept in
 * static fields: the version once parsed, the addresses on first use by isLocalHostAddress, and
 * the time zone on first call. getClassPathList recomputes its result on each call. Property names
 * and other constants are rebuilt from stringTable by decodeString.
 */
package com.lordara.license;

import com.lordara.license.srt.Resource;
import com.lordara.license.textpattern.PatternUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * 로컬 시스템의 환경정보를 구하는 클래스 <br>
 * IP Address, Java Version, Classpath 등을 구한다.
 */
public final class LocalSystem {
	private final static byte[] stringTable = {3, -123, 32, 50, -5, -6, 42, -4, -8, 0, 11, 1, 15, -4, 11, -10, -7, 5, 10, -20, 22, 52, -71, 18, -12,
			0, 11, -5, 2, 10, -20, 22, 52, -52, -8, 12, -17, 1, 70, -65, 16, -18, 13, -3, 70, -63, 14, -11, 9, 0, -4, 10, -1, 3, -1, 3, -2, 16, -18, 13,
			59, -68, 15, -10, 16, -16, 18, -18, 6, -2};

	private static float javaVersion = -1;

	private static String[] localAddressCache = null;

	private static String[] classPathCache = null;

	private static TimeZone cachedTimeZone = null;
	
	// 인코딩된 문자열 테이블에서 문자열을 복원한다.
	private static String decodeString(int countAdd, int start, int dataAdd) {
		byte[] tb = stringTable;
		int index = start + 4;
		byte[] buf = new byte[15 - countAdd];
		int last = buf.length - 1;
		int value = 112 - dataAdd;
		if (tb == null) {
			index++;
			value = value - last + 1;
		}
		for (int t = 0;; t++) {
			buf[t] = (byte) value;
			if (t == last) break;
			value += 1 - tb[index++];
		}
		
		return new String(buf, 0);
	}
	
	/**
	 * 지정된 Timezone 값을 반환한다.
	 * 
	 * @return 지정된 Timezone 값
	 */
	static TimeZone getTimeZone() {
		// stringTable[68] is 6 and stringTable[9] is 0, so the id has 9 chars and dataAdd is 41;
		// TimeZone.getTimeZone returns GMT for an id it does not recognize.
		return cachedTimeZone != null ? cachedTimeZone :
			(cachedTimeZone = TimeZone.getTimeZone(decodeString
					(stringTable[68], stringTable[9], stringTable[9] | 0x29)));
	}

	/**
	 * Collects every address of every interface, skipping those equal to one decoded constant; any
	 * exception is printed and null, not an empty array, is returned.
	 */
	private static String[] getInterfaceAddresses() {
		try {
			ArrayList addList = new ArrayList();
	
			for (Enumeration enu = NetworkInterface.getNetworkInterfaces(); enu
					.hasMoreElements();) {
				NetworkInterface netface = (NetworkInterface) enu.nextElement();
				for (Enumeration enu2 = netface.getInetAddresses(); enu2
						.hasMoreElements();) {
					InetAddress address = (InetAddress) enu2.nextElement();
	
					String adr = address.getHostAddress();
	
					if (adr.equals(decodeString(stringTable[68], 45, -stringTable[45]))) continue;
					addList.add(adr);
				}
			}
	
			String[] result = new String[addList.size()];
			addList.toArray(result);
	
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return null;
	}

	/**
	 * Classpath 리스트를 얻는다.
	 * @return 시스템 classpath 목록
	 */
	public synchronized static String[] getClassPathList() {
		// The delimiter set comes from one property, or, when that is unset or blank, from one of
		// two decoded constants chosen by the upper-cased prefix of another property.
		String str = System
			.getProperty(decodeString(stringTable[11], stringTable[11] | 0x34, stringTable[9]));
	
		if (str == null || str.trim().equals("")) {
			String upperValue = System.getProperty(decodeString(-stringTable[8], 39, stringTable[11])).toUpperCase();
	
			if (upperValue.startsWith(decodeString(-stringTable[8], -stringTable[8], -stringTable[8] | 0x11))) {
				str = decodeString(stringTable[46], -stringTable[8], stringTable[21]+1);
			} else {
				str = decodeString(stringTable[46], -stringTable[8], 54);
			}
		}
	
		String value = System.getProperty(decodeString(stringTable[9], stringTable[9] | 0x19, stringTable[68]));
		// StringTokenizer treats each char of str as a separate delimiter and drops empty tokens,
		// so repeated delimiters add no blank entries.
		StringTokenizer st = new StringTokenizer(value, str);
		String result[] = new String[st.countTokens()];
	
		for (int i = 0; i < result.length; i++)
			result[i] = st.nextToken();
	
		return result;
	}

	/**
	 * 현재 Machine의 Java Version 반환
	 * 
	 * @return 현재 Machine의 Java Version
	 */
	public static float getJavaVersion() {
		// -1 means not parsed yet; a failed parse leaves it at -1, so the next call tries again.
		if (javaVersion == -1) {
			try {
				// Only the first three characters are parsed: a value of 11.0.2 gives "11." and
				// thus 11.0f, while a value shorter than three characters throws and is caught.
				javaVersion =
				Float.parseFloat(System.getProperty(decodeString(stringTable[0], stringTable[46], stringTable[68])
					).substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return javaVersion;
	}

	/**
	 * 현재 Machine의 IP Address를 반환한다.
	 * 
	 * @return Machine의 IP Address
	 */
	public static String[] getLocalHostAddress() {
		try {
			// An unparsed version of -1 is below 1.4f, so that case takes the host-name lookup
			// path.
			if (LocalSystem.getJavaVersion() >= 1.4f) {
				return getInterfaceAddresses();
			}
	
			// Resolves the local host name back to all its addresses, skipping the same decoded
			// constant as getInterfaceAddresses.
			InetAddress[] adresses = InetAddress.getAllByName(InetAddress
					.getLocalHost().getHostName());
			ArrayList addList = new ArrayList();
			for (int i = 0; i < adresses.length; i++) {
				String adr = ((adresses[i]).getHostAddress());
				if (adr.equals(decodeString(stringTable[68], 45,
						-stringTable[45]))) continue;
				addList.add(adr);
			}
	
			String[] result = new String[addList.size()];
			addList.toArray(result);
	
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return null;
	}

	/**
	 * 지정된 jar 파일의 InputStream을 구한다.
	 * 
	 * @param jarPath jar 파일의 path
	 * @return jar 파일의 InputStream
	 */
	public synchronized static InputStream getLocalJarInputStream(String jarPath) {
		// Class.getResourceAsStream resolves jarPath against the package of Resource unless it
		// starts with '/', and returns null when nothing is found.
		return Resource.class.getResourceAsStream(jarPath);
	}

	/**
	 * 주어진 IP주소가 현재 Machine의 IP와 일치하는지 여부를 확인한다.
	 * 
	 * @param key 확인할 IP 주소
	 * @return 일치하면 true 아니면 false
	 */
	public synchronized static boolean isLocalHostAddress(String key) {
		// Addresses are looked up once and kept; a null result is not cached, so a failed lookup
		// is retried on the next call.
		if( localAddressCache==null ) localAddressCache = getLocalHostAddress();
		if( localAddressCache == null ) return false;
		for (int i = 0; i < localAddressCache.length; i++) {
			// Returns true on the first cached address, in lookup order, that
			// PatternUtil.isPatternMatch accepts for key.
			if( PatternUtil.isPatternMatch( key, localAddressCache[i] ) ) return true;
		}
		return false;
	}

}
