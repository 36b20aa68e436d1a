/*
 * Produces arrays of random bytes. The overloads fill in defaults and end in the four-argument
 * method: 16 bytes, an algorithm name rebuilt from the table, and LordaraProvider.NAME as the
 * provider. When the provider version equals 4.1, the bytes come from a class and method loaded by
 * reflection. Otherwise a JCA SecureRandom fills them. Every class name, method name, algorithm
 * name and log text is rebuilt at run time by decodeString.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

public class INISecureRandom extends CryptoVerification {
	private static final short[] encodedStrings = { 65, 16, 0, 120, 1696, 1692, 1701, 1683, 1688, 1678, 1698, 1690, 1684,
			1672, 19851, -16399, 14967, 2959, -12871, 17565, -14195, 16623, 2470, 5762, 1657, -18101, 1699, 1677, 1613,
			1683, 1688, 1678, 1698, 1690, 1684, 1672, 1741, 1711, 1652, 1764, 1602, 1683, 1703, 1680, 1757, 1620, 1674,
			1690, 1677, 1682, 1694, 1674, 1697, 1680, 1736, 1711, 2112, -1714, -9263, 13897, 10449, -19291, 19689, -4123,
			4025, -12851, 1634, 1667, 1687, 1667, 1688, 1698, 1704, 1670, 1672, 1695, 1674, 1687, 1762, 17880, 1601,
			-14426, 15780, -12410, 16529, 4961, 5101, -19851, 19097, 468, -3606, 6504, 5762, 1657, -18101, 1699, 1602,
			1695, 1668, 1706, 1725, 1655, 1734, 1697, 1605, 1683, 1688, 1678, 1698, 1690, 1684, 1672, 1738, 1655, 1673,
			1687, 1748, 1626, 1680, 1690, 1674, 1700, 1687, 1680, 1743, 1619, 1683, 1688, 1678, 1698, 1690, 1684, 1672,
			1753, 1632, 1670, 1678, 1694, 1681, 1690, 1750, 1617, 1702, 1672, 1695, 1674, 1687, 1748, 1659, 1660, 1667,
			1696, 1721, 1671, 1701, 1680, 1694, 1666, 1689, 1735, 1630, 1690, 1700, 1671, 2437, -2035, 4653, -12235,
			16747, 6475, -18167, 16745, 7937, -1591, -2391, -12275, 16176, 6994, 1657, -18101, 1699, 1677, 16753, 7937,
			-1591, -2391, -12301, 1711, 1734, 1697, 1620, 1674, 1690, 1727, 1655, 1652, 1764, 1602, 1683, 1703, 1680,
			1757, 1605, 1683, 1688, 1678, 1698, 1690, 1684, 1672, 1741, 1711, 1682, 1678, 1682, 1719, 1678, 1687, 1694,
			1680, 1670, 1638, 1685, 1696, 1676, 1695, 1680, 1670, 1754 };
	/**
	 * Only read, and masked with 0x3c before use: 202 & 0x3c is 8, so that call rebuilds a
	 * nine-char name.
	 */
	private static int nameOffset = 202;

	// Rebuilds a string from encodedStrings: each following char is derived from the previous one and a table entry
	private static String decodeString(int lastIndex, int firstChar, int offset) {
		short[] data = encodedStrings;
		int length = lastIndex + 1;
		int index = offset + 4;
		int current = firstChar + 41;
		char[] chars = new char[length];
		int pos = 0;
		if (data == null) {
			current = index++ - current + 1685;
			pos = 0;
		}
		while (true) {
			int next = pos + 1;
			chars[pos] = (char) current;
			if (next == length) {
				return new String(chars);
			}
			short delta = data[index];
			index++;
			current = current - delta + 1685;
			pos = next;
		}
	}

	public byte[] doSecureRandom() throws Exception {
		// encodedStrings[2] is 0, so the name is rebuilt from offset 0. The call goes through the
		// String overload and therefore yields 16 bytes.
		return doSecureRandom(decodeString(3, 42, encodedStrings[2]));
	}

	public byte[] doSecureRandom(int length) throws Exception {
		return doSecureRandom(length, decodeString(3, 42, encodedStrings[2]), LordaraProvider.NAME);
	}

	public byte[] doSecureRandom(int length, String algorithm) throws Exception {
		return doSecureRandom(length, algorithm, LordaraProvider.NAME);
	}

	public byte[] doSecureRandom(int length, String algorithm, String provider) throws Exception {
		// This branch is outside the try, so reflection and parse failures reach the caller
		// directly and are not logged.
		if (LordaraProvider.VERSION_DOUBLE == 4.1D) {
			byte[] randomBytes = new byte[length];
			// The loaded class must have a public constructor taking one String, which receives
			// the algorithm.
			Class<?> t_desClass = Class.forName(decodeString(42, 58, 110));
			Object t_desObject = t_desClass.getConstructor(new Class[] { String.class })
					.newInstance(new Object[] { algorithm });
			Method t_descryptMethod = t_desClass.getMethod(decodeString(nameOffset & 0x3c, 69, 152),
					new Class[] { byte[].class, Integer.TYPE, Integer.TYPE });
			// The array is filled in place by the invoked method. The second argument is a
			// one-char decoded string, which must be a digit or Integer.valueOf throws.
			t_descryptMethod.invoke(t_desObject, new Object[] { randomBytes,
					Integer.valueOf(decodeString(encodedStrings[2], encodedStrings[2] | 0x7, 98)),
					Integer.valueOf(String.valueOf(length)) });
			return randomBytes;
		}
		try {
			byte[] seed = new byte[60];
			SecureRandom secureRandom = SecureRandom.getInstance(
					decodeString(encodedStrings[1] + 1, encodedStrings[1] + 1 | 0xC, 208), provider);
			// Per the JCA contract, setSeed adds this 60-byte seed from a default SecureRandom to
			// the instance's seed rather than replacing it.
			new SecureRandom().nextBytes(seed);
			secureRandom.setSeed(seed);
			byte[] randomBytes = new byte[length];
			secureRandom.nextBytes(randomBytes);
			return randomBytes;
		} catch (NoSuchProviderException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(31, 71, 3) + provider
					+ decodeString(encodedStrings[2], encodedStrings[2], encodedStrings[2] | 0x62));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new NoSuchProviderException(decodeString(encodedStrings[1] + 1, 37, 191) + provider);
		} catch (NoSuchAlgorithmException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(24, -13929, 160) + algorithm
					+ decodeString(encodedStrings[2], encodedStrings[2], encodedStrings[2] | 0x62));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new NoSuchAlgorithmException(decodeString(18, 37, 34) + algorithm);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(46, -13929, 52) + length
					+ decodeString(7, 52, 184) + algorithm + decodeString(12, 52, 98) + provider
					+ decodeString(encodedStrings[2], encodedStrings[2] | 0x34, 184));
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}
	}

	/**
	 * Asks for 16 bytes from the named algorithm at the default provider.
	 */
	public byte[] doSecureRandom(String algorithm) throws Exception {
		return doSecureRandom(16, algorithm, LordaraProvider.NAME);
	}
}
