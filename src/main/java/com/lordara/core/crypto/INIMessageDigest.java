/*
 * Hashes data through the JCA MessageDigest API, from a stream, a byte array or a String converted
 * with the JVM default charset. Callers may name a provider; otherwise LordaraProvider.NAME is
 * used. A separate query reports the digest output length for an algorithm. Failures are split
 * into missing provider, missing algorithm and anything else. Each is logged with a stack trace
 * through INISAFECore.CoreLogger and then rethrown as a new exception without the cause.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class INIMessageDigest extends CryptoVerification {
	/**
	 * Some calls read entries of this table directly as decodeString arguments, so editing a value
	 * can change both a string and the arguments used to build others.
	 */
	private static final short digestEncodedChars[] = { 33, 58, -46, -28, -2, 3, -7, 13, 5, -1, -13, 18166, -18084, 13282, 1274, -14556, 15880, -15880, 14938, 785, 4077, -28, -19786, 14, -8, -72, -2, 3,
			-7, 13, 5, -1, -13, 56, 26, -33, 79, -83, -2, 18, -5, 72, -65, -11, 5, -8, -3, 9, -11, 12, -5, 51, 26, -2, 3, -7, 13, 5, -1, -13, 18166, -18084, 13282, 1274, -14556, 15880, -15880, 14938, 785,
			4077, -28, -19786, -24, -14, 0, 18, -6, 2, 33, -37, 2, 2, -14, -1, 84, 16195, -84, -16111, 14095, -14095, 14844, 3276, 3416, -21536, 17412, -1217, -5291, 4819, 4077, -28, -19786, 14, -65, -11,
			5, 42, -30, 49, 12, -80, -2, 3, -7, 13, 5, -1, -13, 53, -30, -24, -14, 0, 18, -6, 2, 33, -37, 2, 2, -14, -1, 84, 16908, 1575, -18483, 12212, 8764, -2892, -18084, 21536, -7224, 532, 5008, -19852,
			14095, -14095, 14844, 3276, 3416, -21536, 17412, -1217, -5291, 4819, 4077, -28, -19786, 14, -65, -11, 5, 42, -30, 12, -65, -11, 5, 42, -30, 752, -3720, 2968, -13920, 15062, 4790, -19852, 15060,
			6252, -3276, -4076, -13960, 14491, 5309, -28, -19786, 14, -8, 15068, 6252, -3276, -4076, -13986, 26, -33, 79, -83, -2, 18, -5, 72, -80, -2, 3, -7, 13, 5, -1, -13, -33, 79, -83, -2, 18, -5, 72,
			-80, -2, 3, -7, 13, 5, -1, -13, 56, 26, -24, -14, 0, 18, -6, 2, 33, -37, 2, 2, -14, -1, 84, 16195, -84, -16111, 14095, -14095, 14844, 3276, 3416, -21536, 17412, -1217, -5291, 4819, 4077, -28,
			-19786, 14, -68, 3, -19, 19, 36, -30 };

	// Decodes an obfuscated string from digestEncodedChars
	private static String decodeString(int lengthSeed, int indexSeed, int charSeed) {
		// index moves up before each read, so the first step used is table[5 + indexSeed]. The
		// first character is 41 + charSeed, and each later one subtracts table[index]. The result
		// has 45 - lengthSeed characters.
		int index = 4 + indexSeed;
		short[] table = digestEncodedChars;
		int value = 41 + charSeed;
		int length = 45 - lengthSeed;
		char[] chars = new char[length];
		int last = chars.length - 1;
		int pos = 0;
		if (table == null) {
			value = last - index;
		}
		while (true) {
			index++;
			chars[pos] = (char) value;
			if (pos == last) {
				break;
			}
			pos++;
			value += -table[index];
		}

		return new String(chars);
	}

	/**
	 * Masks give the values used below: 244 & 0x1F = 20, 244 & 0x38 = 48, 244 & 0x28 = 32, (32 |
	 * 0x46) = 102, and 244 & 0x3F = 52.
	 */
	private static int digestSeed = 244;

	/**
	 * Reads the stream to its end in 1024-byte chunks and never closes it, so the caller owns the
	 * stream. This overload always uses LordaraProvider.NAME.
	 */
	public byte[] doDigest(InputStream is, String algorithm) throws Exception {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm, LordaraProvider.NAME);
			int bSize = 1024;
			int tmp = 0;
			byte b[] = new byte[bSize];

			// read may return fewer than 1024 bytes. Passing tmp to update keeps stale bytes from
			// an earlier, fuller chunk out of the hash.
			while ((tmp = is.read(b)) != -1) {
				md.update(b, 0, tmp);
			}

			// An empty stream skips the loop and returns the digest of zero bytes.
			return md.digest();
		} catch (NoSuchProviderException pe) {
			String progress = decodeString(digestEncodedChars[34] - 1, digestSeed & 0x38, digestEncodedChars[41] - 1);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, pe);

			throw new NoSuchProviderException(decodeString(29, 188, -digestEncodedChars[79]));
		} catch (NoSuchAlgorithmException ae) {
			String progress = decodeString(digestSeed & 0x1F, digestSeed & 0x3AF, -13929) + algorithm + decodeString(44, 48, digestEncodedChars[74]);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);

			throw new NoSuchAlgorithmException(decodeString(digestEncodedChars[34], -digestEncodedChars[106], -digestEncodedChars[79]) + algorithm);
		} catch (Exception e) {
			// This branch also catches IOException from the stream read. The algorithm name is
			// logged, but the thrown exception says nothing about it.
			String progress = decodeString(digestEncodedChars[47], 67, digestEncodedChars[259]) + algorithm + decodeString(44, 188, 52);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			throw new Exception();
		}
	}

	public byte[] doDigest(String plain, String algorithm) throws Exception {
		// Default-charset encoding means the same text can hash differently on JVMs with other
		// defaults.
		return doDigest(plain.getBytes(), algorithm);
	}

	public byte[] doDigest(String plain, String algorithm, String providerName) throws Exception {
		return doDigest(plain.getBytes(), algorithm, providerName);
	}

	public byte[] doDigest(byte[] in, String algorithm) throws Exception {
		return doDigest(in, algorithm, LordaraProvider.NAME);
	}

	public byte[] doDigest(byte[] in, String algorithm, String providerName) throws Exception {
		try {
			// A null in reaches update and throws NullPointerException, which the general handler
			// turns into a bare Exception after logging.
			MessageDigest md = MessageDigest.getInstance(algorithm, providerName);

			md.update(in);

			return md.digest();
		} catch (NoSuchProviderException pe) {
			String progress = decodeString(digestEncodedChars[7], digestEncodedChars[9], digestEncodedChars[9] & 0x47) + providerName + decodeString(44, 48, digestEncodedChars[74]);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, pe);

			throw new NoSuchProviderException(decodeString(digestEncodedChars[34] + 1, 203, -digestEncodedChars[79]) + providerName);
		} catch (NoSuchAlgorithmException ae) {
			String progress = decodeString(digestSeed & 0x1F, digestSeed & 0x3AF, -13929) + algorithm + decodeString(44, 48, digestEncodedChars[74]);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);

			throw new NoSuchAlgorithmException(decodeString(digestEncodedChars[34], -digestEncodedChars[106], -digestEncodedChars[79]) + algorithm);
		} catch (Exception e) {
			String progress = decodeString(-digestEncodedChars[24], (-digestEncodedChars[24]) | 0xd4, digestEncodedChars[259]) + Hex.dumpHex(in)
					+ decodeString(38, 158, digestEncodedChars[5]) + algorithm + decodeString(digestSeed & 0x28, (digestSeed & 0x28) | 0x46, digestSeed & 0x3F)
					+ providerName + decodeString(44, 188, 52);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			throw new Exception();
		}
	}

	/**
	 * Returns md.getDigestLength(), the digest output size in bytes (for a 256-bit digest, 32),
	 * not the algorithm's internal block size. Every failure throws, so the initial 0 is never
	 * returned.
	 */
	public int getDigestBlockSize(String algorithm) throws Exception {
		String progress = "";

		int blockSize = 0;

		// The provider is fixed to LordaraProvider.NAME; there is no overload that names another.
		String providerName = LordaraProvider.NAME;

		try {
			MessageDigest md = MessageDigest.getInstance(algorithm, providerName);

			blockSize = md.getDigestLength();
		} catch (NoSuchProviderException pe) {
			progress = decodeString(digestEncodedChars[7], digestEncodedChars[9], digestEncodedChars[9] & 0x47) + providerName + decodeString(44, 48, digestEncodedChars[74]);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, pe);

			throw new NoSuchProviderException(decodeString(digestEncodedChars[34] + 1, 203, -digestEncodedChars[79]) + providerName);
		} catch (NoSuchAlgorithmException ae) {
			progress = decodeString(digestSeed & 0x1F, digestSeed & 0x3AF, -13929) + algorithm + decodeString(44, 48, digestEncodedChars[74]);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, ae);

			throw new NoSuchAlgorithmException(decodeString(digestEncodedChars[34], -digestEncodedChars[106], -digestEncodedChars[79]) + algorithm);
		} catch (Exception e) {

			progress = decodeString(digestEncodedChars[74], digestEncodedChars[74] | 0x72, digestEncodedChars[259]) + algorithm
					+ decodeString(digestSeed & 0x28, (digestSeed & 0x28) | 0x46, digestSeed & 0x3F) + providerName + decodeString(44, 188, 52);

			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			throw new Exception();
		}

		return blockSize;
	}

}
