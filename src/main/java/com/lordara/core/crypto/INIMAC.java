/*
 * Computes MACs through the JCA Mac API, using the named provider or LordaraProvider.NAME by
 * default. Each String or default-provider overload forwards to one of four byte[] methods that
 * take a provider name. Those four do the work: two start from a ready SecretKey, and two first
 * build one from raw key bytes through a SecretKeyFactory. An optional desiredMacLength is passed
 * to the provider as a MacParameterSpec. Every failure is logged through INISAFECore.CoreLogger
 * and rethrown as a fresh exception without the original cause.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.LogUtil;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes MACs through the JCA Mac API. Overloads without a provider name use
 * LordaraProvider.NAME. String inputs go through getBytes(), which uses the JVM default charset,
 * so the same text can give different MACs under different defaults.
 */
public class INIMAC extends CryptoVerification {

	/**
	 * The first entries appear as small values that callers pass as arguments, so the table also
	 * feeds call sites, not only decodeString.
	 */
	private static final short macEncodedChars[] = { 75, 30, -84, -106, -1683, -1688, -1678, -1698, -1690, -1684, -1672, -19851, 16399, -14967, -2959, 12871, -17565, 14195, -16623, -2470, -5762, -1657,
			18101, -1699, -1677, -1613, -1683, -1688, -1678, -1698, -1690, -1684, -1672, -1741, -1711, -1697, -1683, -17915, -1601, 14426, -15780, 12410, -16529, -4961, -5101, 19851, -19097, -468, 3606,
			-6504, -5762, -1657, 18101, -1699, -1617, -1688, -1666, -1704, -1721, -1655, -1652, -1764, -1602, -1683, -1703, -1680, -1757, -1620, -1674, -1690, -1677, -1682, -1694, -1674, -1697, -1680,
			-1736, -1711, -1734, -1697, -1605, -1683, -1688, -1678, -1698, -1690, -1684, -1672, -1738, -1655, -1680, -1697, -1683, -2437, 2035, -4653, 12235, -16747, -6475, 18167, -16745, -7937, 1591, 2391,
			12275, -16176, -6994, -1657, 18101, -1699, -1677, -16753, -7937, 1591, 2391, 12301, -1711, -1734, -1697, -1610, -1691, -1665, -1745, -1655, -1734, -1697, -1620, -1674, -1690, -1727, -1655,
			-1734, -1697, -1610, -1716, -1660, -1676, -1734, -1655, -1734, -1697, -1601, -1725, -1660, -1676, -1734, -1655, -1652, -1764, -1602, -1683, -1703, -1680, -1757, -1605, -1683, -1688, -1678,
			-1698, -1690, -1684, -1672, -1741, -1711 };

	// Decodes an obfuscated string from macEncodedChars
	private static String decodeString(int indexSeed, int charSeed, int lengthSeed) {
		// The first character is -13888 - charSeed cut to 16 bits. Each later character adds
		// table[index] + 1685, and index moves up before each read, so the first step read is
		// table[147 - indexSeed]. The string holds 1 + lengthSeed characters, so a lengthSeed of 0
		// yields only the starting character.
		int index = 146 - indexSeed;
		short[] table = macEncodedChars;
		int length = 1 + lengthSeed;
		int value = -13888 - charSeed;
		char[] chars = new char[length];
		int last = chars.length - 1;
		int pos = 0;
		if (table == null) {
			value = index + value + 1685;
			pos = 0;
		}
		while (true) {
			chars[pos] = (char) value;
			index++;
			int next = pos + 1;
			if (pos == last) {
				return new String(chars);
			}
			value = value + table[index] + 1685;
			pos = next;
		}
	}

	/**
	 * Masking with 0x3e gives 201 & 62 = 8, and the key-length branches below pass that value as a
	 * length seed.
	 */
	private static int macSeed = 201;

	/**
	 * getBytes() throws on a null plain before any provider lookup.
	 */
	public byte[] doMac(String plain, String algorithm, String providerName, SecretKey key) throws Exception {
		return doMac(plain.getBytes(), algorithm, providerName, key);
	}

	public byte[] doMac(String plain, String algorithm, String providerName, SecretKey key, int desiredMacLength) throws Exception {
		return doMac(plain.getBytes(), algorithm, providerName, key, desiredMacLength);
	}

	/**
	 * The whole array is used as the key, so keyLength equals keyEncoded.length.
	 */
	public byte[] doMac(String plain, String algorithm, String providerName, byte[] keyEncoded) throws Exception {
		return doMac(plain.getBytes(), algorithm, providerName, keyEncoded, keyEncoded.length);
	}

	public byte[] doMac(String plain, String algorithm, String providerName, byte[] keyEncoded, int keyLength) throws Exception {
		return doMac(plain.getBytes(), algorithm, providerName, keyEncoded, keyLength);
	}

	public byte[] doMac(String plain, String algorithm, String providerName, byte[] keyEncoded, int keyLength, int desiredMacLength) throws Exception {
		return doMac(plain.getBytes(), algorithm, providerName, keyEncoded, keyLength, desiredMacLength);
	}

	/**
	 * These default-provider overloads fail with NoSuchProviderException when LordaraProvider is
	 * not registered under NAME.
	 */
	public byte[] doMac(String plain, String algorithm, SecretKey key) throws Exception {
		return doMac(plain.getBytes(), algorithm, LordaraProvider.NAME, key);
	}

	public byte[] doMac(String plain, String algorithm, SecretKey key, int desiredMacLength) throws Exception {
		return doMac(plain.getBytes(), algorithm, LordaraProvider.NAME, key, desiredMacLength);
	}

	public byte[] doMac(String plain, String algorithm, byte[] keyEncoded) throws Exception {
		return doMac(plain.getBytes(), algorithm, LordaraProvider.NAME, keyEncoded, keyEncoded.length);
	}

	public byte[] doMac(String plain, String algorithm, byte[] keyEncoded, int keyLength) throws Exception {
		return doMac(plain.getBytes(), algorithm, LordaraProvider.NAME, keyEncoded, keyLength);
	}

	public byte[] doMac(String plain, String algorithm, byte[] keyEncoded, int keyLength, int desiredMacLength) throws Exception {
		return doMac(plain.getBytes(), algorithm, LordaraProvider.NAME, keyEncoded, keyLength, desiredMacLength);
	}

	/**
	 * The message is built before the try but is logged only when the algorithm lookup fails.
	 */
	public byte[] doMac(byte[] input, String algorithm, String providerName, SecretKey key) throws Exception {
		String progress = decodeString(54, 0, 24) + algorithm + decodeString(69, -13929, 0);

		try {
			Mac mac = Mac.getInstance(algorithm, providerName);
			// An unsuitable key makes init throw InvalidKeyException, which is not one of the two
			// named types. It therefore reaches the general handler below.
			mac.init(key);
			// doFinal processes the whole input in one call and resets the Mac, but the instance
			// is local and discarded anyway.
			byte result[] = mac.doFinal(input);
			return result;
		} catch (NoSuchAlgorithmException ae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			throw new NoSuchAlgorithmException(decodeString(87, -13966, 18) + algorithm);
		} catch (NoSuchProviderException pe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(143, -14000, macEncodedChars[1] + 1) + providerName + decodeString(69, -13929, 0));

			throw new NoSuchProviderException(decodeString(0, -13966, 17) + providerName);
		} catch (Exception e) {
			// This log line includes a hex dump of the full input next to the algorithm and
			// provider names.
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString(112, -13965, 25) + Hex.dumpHex(input) + decodeString(23, -13981, 7) + algorithm + decodeString(69, -13981, 12) + providerName + decodeString(macEncodedChars[1], -13981, 0));

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			// The thrown Exception has no message and no cause, so the stack trace written to
			// CoreLogger just before is the only record of why it failed.
			throw new Exception();
		}
	}

	/**
	 * Identical to the SecretKey overload except that init also receives desiredMacLength.
	 */
	public byte[] doMac(byte[] input, String algorithm, String providerName, SecretKey key, int desiredMacLength) throws Exception {
		String progress = decodeString(54, 0, 24) + algorithm + decodeString(69, -13929, 0);

		try {
			Mac mac = Mac.getInstance(algorithm, providerName);
			// A provider that rejects MacParameterSpec or the length raises
			// InvalidAlgorithmParameterException. It is handled by the general catch, not by the
			// two specific ones.
			mac.init(key, new MacParameterSpec(desiredMacLength));
			byte result[] = mac.doFinal(input);
			return result;
		} catch (NoSuchAlgorithmException ae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			throw new NoSuchAlgorithmException(decodeString(87, -13966, 18) + algorithm);
		} catch (NoSuchProviderException pe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(143, -14000, macEncodedChars[1] + 1) + providerName + decodeString(69, -13929, 0));

			throw new NoSuchProviderException(decodeString(0, -13966, 17) + providerName);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR,
					decodeString(112, -13965, 25) + Hex.dumpHex(input) + decodeString(23, -13981, 7) + algorithm + decodeString(69, -13981, 12) + providerName + decodeString(macEncodedChars[1], -13981, 0));

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			throw new Exception();
		}
	}

	/**
	 * Wraps the first keyLength bytes of keyEncoded, starting at offset 0, as a key for algorithm.
	 * It turns that into a provider key and delegates to the SecretKey overload.
	 */
	public byte[] doMac(byte[] input, String algorithm, String providerName, byte[] keyEncoded, int keyLength) throws Exception {
		String progress = decodeString(54, 0, 24) + algorithm + decodeString(69, -13929, 0);

		try {
			// The factory algorithm comes from decodeString rather than from the algorithm
			// argument, so only the key spec carries the MAC algorithm name.
			SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(57, -13960, 3), providerName);
			// A keyLength larger than keyEncoded.length, or a zero length, makes the SecretKeySpec
			// constructor throw before any MAC work.
			SecretKey key = skf.generateSecret(new SecretKeySpec(keyEncoded, 0, keyLength, algorithm));

			// Exceptions already logged by the delegate also pass through the handlers below, so
			// they are logged again here.
			return doMac(input, algorithm, providerName, key);
		} catch (NoSuchAlgorithmException ae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			throw new NoSuchAlgorithmException(decodeString(87, -13966, 18) + algorithm);
		} catch (NoSuchProviderException pe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(143, -14000, macEncodedChars[1] + 1) + providerName + decodeString(69, -13929, 0));

			throw new NoSuchProviderException(decodeString(0, -13966, 17) + providerName);
		} catch (Exception e) {
			// This message reports keyLength but not the key bytes themselves.
			INISAFECore.CoreLogger(
					INISAFECore.ERROR,
					decodeString(112, -13965, 25) + Hex.dumpHex(input) + decodeString(23, -13981, 7) + algorithm + decodeString(macEncodedChars[1], -13981, 7)
							+ decodeString(16, -13981, macSeed & 0x3e) + keyLength + decodeString(macEncodedChars[1], -13981, 0));

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			throw new Exception();
		}
	}

	/**
	 * This is the key-bytes path with desiredMacLength added; it forwards to the MacParameterSpec
	 * overload.
	 */
	public byte[] doMac(byte[] input, String algorithm, String providerName, byte[] keyEncoded, int keyLength, int desiredMacLength) throws Exception {
		String progress = decodeString(54, 0, 24) + algorithm + decodeString(69, -13929, 0);

		try {
			SecretKeyFactory skf = SecretKeyFactory.getInstance(decodeString(57, -13960, 3), providerName);
			SecretKey key = skf.generateSecret(new SecretKeySpec(keyEncoded, 0, keyLength, algorithm));

			return doMac(input, algorithm, providerName, key, desiredMacLength);
		} catch (NoSuchAlgorithmException ae) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, progress);

			throw new NoSuchAlgorithmException(decodeString(87, -13966, 18) + algorithm);
		} catch (NoSuchProviderException pe) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(143, -14000, macEncodedChars[1] + 1) + providerName + decodeString(69, -13929, 0));

			throw new NoSuchProviderException(decodeString(0, -13966, 17) + providerName);
		} catch (Exception e) {
			INISAFECore.CoreLogger(
					INISAFECore.ERROR,
					decodeString(112, -13965, 25) + Hex.dumpHex(input) + decodeString(23, -13981, 7) + algorithm + decodeString(macEncodedChars[1], -13981, 7)
							+ decodeString(16, -13981, macSeed & 0x3e) + keyLength + decodeString(macSeed & 0x3e, -13981, macSeed & 0x3e) + desiredMacLength
							+ decodeString(macEncodedChars[1], -13981, 0));

			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);

			throw new Exception();
		}
	}

	/**
	 * These byte[] overloads pass input through unchanged and only supply LordaraProvider.NAME.
	 */
	public byte[] doMac(byte[] input, String algorithm, SecretKey key) throws Exception {
		return doMac(input, algorithm, LordaraProvider.NAME, key);
	}

	public byte[] doMac(byte[] input, String algorithm, SecretKey key, int desiredMacLength) throws Exception {
		return doMac(input, algorithm, LordaraProvider.NAME, key, desiredMacLength);
	}

	/**
	 * Uses keyEncoded.length, so passing a null array throws before the provider is reached.
	 */
	public byte[] doMac(byte[] input, String algorithm, byte[] keyEncoded) throws Exception {
		return doMac(input, algorithm, LordaraProvider.NAME, keyEncoded, keyEncoded.length);
	}

	public byte[] doMac(byte[] input, String algorithm, byte[] keyEncoded, int keyLength) throws Exception {
		return doMac(input, algorithm, LordaraProvider.NAME, keyEncoded, keyLength);
	}

	public byte[] doMac(byte[] input, String algorithm, byte[] keyEncoded, int keyLength, int desiredMacLength) throws Exception {
		return doMac(input, algorithm, LordaraProvider.NAME, keyEncoded, keyLength, desiredMacLength);
	}
}
