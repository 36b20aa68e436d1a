/*
 * Base for license managers that each handle one license version. It loads a license through
 * LicenseFileLoader, picks a concrete manager from the file's version string, and asks that
 * manager for a LicenseVerifier via createVerifier. The path form of getVerifier caches one
 * manager per path and reuses it while the file's modification time is unchanged; the stream form
 * always reloads and closes its stream. Both entry points are static synchronized, so they share
 * one class lock over cache and licenseVersion.
 */
package com.lordara.license;

import com.lordara.license.v10.LicenseManager_v10;
import com.lordara.license.core.LicenseManager_v20;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 라이센스 파일을 사용하기 위한 기본 클래스
 */
public abstract class LicenseManager {
	private final static short[] stringTable = {89,
	-3,
	-61,
	-68,
	193,//4
	203,
	187,
	213,
	200,
	193,
	256,
	136,
	201,
	204,
	-3890,//14
	1790,
	-162,
	-4002,
	3158,
	-14310,//19
	-3890,
	1790,
	-162,
	-15542,
	11738,
	3158,
	254,
	-14358,
	14697,
	5551,
	-106,
	-5255,
	-13897,
	15042,
	3474,
	3614,
	-21338,
	17610,
	-1019,
	-5045,
	4126,
	1041,
	4275,
	170,
	-19588,
	212,
	1166,
	5402,
	-19262,
	18794,
	-3890,
	1790,
	-162,
	-15542,
	11738,
	3158,
	7045,
	-2777,
	3362,
	-21338,
	120,
	191,
	207,
	198,
	274,
	14689,
	5507,
	170,
	202,
	196,
	202,
	195,
	14763,
	-14358,
	14697,
	255,
	-14358,
	16078,
	-15682,
	15136,
	983,
	4275,
	170,
	-19588,
	212,
	21338,
	-9994,
	3806,
	-14358,
	10897,
	4003,
	-3354,
	4146,
	-14702,
	14314,
	1749,
	215,
	-642,
	-14660,
	201,
	196,
	9025,
	-19553,
	18794,
	-3890,
	1790,
	-162,
	-4002,
	3158,
	-14302,
	17506,
	-2746,
	-14174,
	14767,
	-14362,
	14118,
	950,
	4990,
	-5346,
	-13722,
	15260,
	859,
	4275,
	170};
	
	/**
	 * Maps the raw path string to its loaded manager, so two spellings of one file are cached
	 * separately.
	 */
	private static final Hashtable cache = new Hashtable();

	/**
	 * Overwritten by every loadManager call that gets past load, including ones that then fail on
	 * a null or unknown version.
	 */
	public static String licenseVersion = null;

	/** 라이센스 파일이 생성/수정 된 시간 */
	private long lastModified = -1;

	/** 기본 라이센스 파일명 */
	public final static String DEFAULT_LICENSEFILE = "lordara.lic";

	/**
	 * 각 라이센스 버전에 따른 resource 처리를 담당하는 manager 오브젝트 생성
	 * @param is InputStream
	 * @return LicenseManager
	 * @throws LicenseException
	 */
	private static LicenseManager loadManager(InputStream is)
			throws LicenseException {
		// A new loader per call, so no parse state carries over between files.
		LicenseFileLoader loader = new LicenseFileLoader();
		try {
			loader.load(is);
		} catch (LicenseException e) {
			throw e;
		} catch (Exception e) {
			// Failures other than LicenseException, such as an IOException from the stream, become
			// INVALID_LICENSEFILE with the cause's text appended.
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, decodeString(93, 1, -18605) + e.toString());
		}

		LicenseManager manager = null;

		String version = loader.getVersion();
		licenseVersion = version;

		// A null version is rejected first. An exact match on one decoded string then selects
		// LicenseManager_v10, and a prefix match on either of two others selects
		// LicenseManager_v20, tested in that order.
		if (version == null) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
		} else if (version.equals(decodeString(14, 25, 8))) {
			String content = loader.getContent().toString();

			if (content == null)
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);

			manager = new LicenseManager_v10(content);
		} else if (version.startsWith(decodeString(45, 25, 9))) {
			String content = loader.getContent().toString();

			if (content == null)
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);

			manager = new LicenseManager_v20(content);
		} else if (version.startsWith(decodeString(43, 25, 9))) {
			String content = loader.getContent().toString();

			if (content == null)
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE);

			manager = new LicenseManager_v20(content);
		}

		// A version matching none of the three checks ends here, with the version quoted in the
		// message.
		if (manager == null)
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, decodeString(12, 15, -10933) + loader.getVersion() + decodeString(0, 16, 0));

		return manager;
	}

	/**
	 * 주어진 version에 맞는 Verifier를 반환하도록 한다.
	 * @param version
	 * @return LicenseVerifier
	 * @throws LicenseException
	 * @see LicenseVerifier
	 */
	protected abstract LicenseVerifier createVerifier(String version)
			throws LicenseException;

	// 인코딩된 문자열 테이블에서 문자열을 복원한다.
	private static String decodeString(int start, int countAdd, int dataAdd){
		// Builds 28 - countAdd chars starting at dataAdd + 41; index rises before each char, and
		// each later char adds 198 minus stringTable[index]. For example, decodeString(14, 25, 8)
		// starts index at 98, makes 3 chars and reads entries 99 and 100.
		short[] tb = stringTable;
		char[] buf = new char[28 - countAdd];
		int last = buf.length - 1;
		int index = 112 - start;
		int value = dataAdd + 41;
		if (tb == null) {
			value = index - value + 198;
		}
		for (int t = 0;; t++) {
			index++;
			buf[t] = (char) value;
			if (t == last) break;
			value += 198 - tb[index];
		}
		
		return new String(buf);
	}
	
	
	/**
	 * 현재 라이센스 파일의 버전을 반환한다.
	 * 
	 * @return 라이센스 버전
	 */
	public static String getLicenseVersion() {
		return licenseVersion;
	}

	/**
	 * Verifier를 반환한다.
	 * 
	 * @param is 라이센스 파일의 <i>InputStream</i>
	 * @param version 설치된 모듈의 버전
	 * @return 설치된 모듈의 버전과 라이센스 파일에 등록된 버전이 일치하면 라이센스 확인시 사용하는 Verifier
	 * @throws LicenseException
	 */
	public static synchronized LicenseVerifier getVerifier(InputStream is,
			String version) throws LicenseException {
		// Parses the stream afresh on every call, with no caching; non-license failures are
		// printed and turned into UNKNOWN_ERROR.
		try {
			return loadManager(is).createVerifier(version);
		} catch (LicenseException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR,
					e.getMessage());
		} finally {
			try {
				// Closes the caller's stream on every outcome, including success; errors from
				// close are ignored.
				is.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Verifier를 반환한다.
	 * 
	 * @param path 라이센스 파일 경로
	 * @param version 설치된 모듈의 버전
	 * @return 설치된 모듈의 버전과 라이센스 파일에 등록된 버전이 일치하면 라이센스 확인시 사용하는 Verifier
	 * @throws LicenseException
	 */
	public static synchronized LicenseVerifier getVerifier(String path,
			String version) throws LicenseException {
		if (path == null)
			throw new LicenseException(LicenseException.NOT_EXIST_FILE, decodeString(67, 5, -13297));
		
		// The cache is consulted before the file is checked. A cached manager is used only if its
		// stored time equals file.lastModified(), which is 0 for a missing file, so a deleted file
		// falls through to the isFile check unless the stored time was also 0.
		LicenseManager manager = (LicenseManager) cache.get(path);
		
		File file = new File(path);

		if (!(manager == null) && manager.lastModified == file.lastModified()) {
			return manager.createVerifier(version);
		}
		// isFile is false for directories as well as for missing paths.
		if (!file.isFile()) {
			throw new LicenseException(LicenseException.NOT_EXIST_FILE, path);
		}
		if (!file.canRead()) {
			throw new LicenseException(LicenseException.INVALID_LICENSEFILE, decodeString(99, 21, -18605) + path + decodeString(41, 0, 0));
		}

		InputStream is = null;
		try {
			is = new FileInputStream(path);

			// cache.put runs before lastModified is set; no other caller sees the gap because both
			// getVerifier methods hold the class lock.
			manager = loadManager(is);
			cache.put(path, manager);

			// If createVerifier then throws, the entry stays cached with this time, so the next
			// call with an unchanged file skips parsing and only retries createVerifier.
			manager.lastModified = file.lastModified();

			return manager.createVerifier(version);
		} catch (FileNotFoundException fne) {
			// Reached when the file disappears between the checks above and opening it.
			throw new LicenseException(LicenseException.NOT_EXIST_FILE, path);
		} catch (LicenseException le) {
			throw le;
		} catch (Exception e) {
			e.printStackTrace();
			throw new LicenseException(LicenseException.UNKNOWN_ERROR,
					e.getMessage());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}
	}

}
