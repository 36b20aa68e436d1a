/*
 * Runs a block cipher over raw key, IV and data bytes, loads X.509 certificates from a stream or
 * from bytes, and decrypts a password-protected PKCS#8 private key file. Every algorithm, provider
 * and marker string is rebuilt at call time by decodeString from the shared encodedBytes table, so
 * each public method depends on that table's contents and the indices read from it staying fixed.
 * seedEncrypt and seedDecrypt both lead into seedCrypt and differ only in the mode number. The
 * byte-array certificate loader strips a text wrapper and then hands a stream to the stream
 * loader.
 */
package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.util.Base64Util;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

public final class INICryptoHelper {
	public static final String PEM_BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	public static final String PEM_END_CERTIFICATE = "-----END CERTIFICATE-----";

	// Delta table from which the obfuscated strings are rebuilt
	private static final byte[] encodedBytes = {27, 51, 62, -21, 41, -1, 15, -11, 2, 9, -10, 4, 3, -38, 11, -1, 13,
			-10, 4, 3, -17, 24, 3, 5, -16, 37, -1, -4, 20, -26, 31, 21, 7, 4, 9, 9, -3, 4, 4, 4, 4, 25, 7, 6, 6, 9,
			-42, 39, 6, 17, 6, -7, 1, 7, -2, 2, 23, -11, -20, 4, 4, 4, 4, 4, 4, 4, 4, 28, 13, -6, -32, 39, 6, 17, 6,
			-7, 1, 7, -2, 2, 23, -11, -20, 4, 4, 4, 4};

	// Rebuilds a string of (27 - trim) characters by summing deltas from the table starting at offset
	private static String decodeString(int offset, int start, int trim) {
		// Output length is 27 minus trim, so trim must stay below 27: trim 27 makes a zero-length
		// array that the first store overflows, and trim 26 returns a single character.
		int length = 27 - trim;
		// The first value is start + 45, and each later value adds the next table byte minus 4 to
		// the previous one, reading from offset + 4 onward; for example, start 0 with length 2
		// gives 45, then 45 + encodedBytes[offset + 4] - 4.
		int value = start + 45;
		byte[] table = encodedBytes;
		int index = offset + 4;
		byte[] decoded = new byte[length];
		int pos;
		if (table == null) {
			int next = index;
			next++;
			pos = 0;
			value = length + index - 4;
			index = next;
		} else {
			pos = 0;
		}

		while (true) {
			int next = pos + 1;
			// The cast keeps only the low 8 bits, and new String(bytes, 0) maps each byte to a
			// char from 0 to 255, so a value that wraps around does so silently.
			decoded[pos] = (byte) value;
			if (next == length) {
				return new String(decoded, 0);
			}

			// Reads reach index offset + 4 + length - 2, which must stay below encodedBytes.length
			// or an ArrayIndexOutOfBoundsException is thrown.
			byte delta = table[index];
			index++;
			pos = next;
			value = value + delta - 4;
		}
	}

	/**
	 * Turns the raw key bytes into a SecretKey through a SecretKeyFactory, initialises a cipher
	 * with that key, the IV and the given mode, and processes all of data in one doFinal call.
	 */
	private static byte[] seedCrypt(int mode, byte[] keyBytes, byte[] iv, byte[] data)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IllegalStateException {
		byte[] table = encodedBytes;
		byte keyOffset = table[43];
		byte keyStart = table[13];
		byte keyTrim = table[56];
		String algorithm = decodeString(keyOffset, -keyStart, keyTrim);
		// The factory and the cipher are both requested from the same provider, whose name is
		// rebuilt from the same table indices each time.
		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance(algorithm, decodeString(table[52] - 1, table[67], table[28]));
		table = encodedBytes;
		// The key spec's algorithm name is rebuilt from the same arguments as the factory's
		// algorithm name, so the two always match.
		algorithm = decodeString(table[43], -table[13], table[56]);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
		SecretKey secretKey = keyFactory.generateSecret(keySpec);
		algorithm = decodeString(table[16], -table[13], table[43]);
		Cipher cipher = Cipher.getInstance(algorithm, decodeString(table[52] - 1, table[67], table[28]));
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		cipher.init(mode, secretKey, ivSpec);
		return cipher.doFinal(data);
	}

	public static byte[] seedDecrypt(byte[] keyBytes, byte[] iv, byte[] data)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IllegalStateException {
		byte[] table = encodedBytes;
		byte offset = table[43];
		table = encodedBytes;
		byte start = table[13];
		byte trim = table[56];
		decodeString(offset, -start, trim);
		table = encodedBytes;
		offset = table[16];
		start = table[13];
		trim = table[43];
		decodeString(offset, -start, trim);
		// Passes mode 2 to seedCrypt, while seedEncrypt passes 1; the number goes straight to
		// Cipher.init.
		return seedCrypt(2, keyBytes, iv, data);
	}

	public static byte[] seedEncrypt(byte[] keyBytes, byte[] iv, byte[] data)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IllegalStateException {
		byte[] table = encodedBytes;
		byte offset = table[43];
		table = encodedBytes;
		byte start = table[13];
		byte trim = table[56];
		decodeString(offset, -start, trim);
		table = encodedBytes;
		offset = table[16];
		start = table[13];
		trim = table[43];
		decodeString(offset, -start, trim);
		return seedCrypt(1, keyBytes, iv, data);
	}

	public static X509Certificate loadCertificate(InputStream stream)
			throws CertificateException, NoSuchProviderException {
		byte[] table = encodedBytes;
		byte offset = table[9];
		// The result of generateCertificate is cast to X509Certificate, so a factory that returns
		// another certificate type causes a ClassCastException.
		String type = decodeString(offset, offset + 34, table[56] - 1);
		CertificateFactory factory = CertificateFactory
				.getInstance(type, decodeString(table[52] - 1, table[67], table[28]));
		return (X509Certificate) factory.generateCertificate(stream);
	}

	public static X509Certificate loadCertificate(byte[] certBytes)
			throws CertificateException, NoSuchProviderException, IOException {
		// Decodes with the platform default charset; the text form is used only to detect and
		// strip the wrapper.
		String text = new String(certBytes);
		byte[] table = encodedBytes;
		// Input that does not start with the begin marker is treated as binary certificate data
		// and passed on unchanged.
		String beginMarker = decodeString(33, table[52] - 1, table[52] - 1);
		if (text.startsWith(beginMarker)) {
			table = encodedBytes;
			int beginLength = decodeString(33, table[52] - 1, table[52] - 1).length();
			table = encodedBytes;
			String endMarker = decodeString(59, table[52] - 1, table[8]);
			int endIndex = text.indexOf(endMarker);
			// The substring skips one character after the begin marker and one before the end
			// marker, such as a line break on each side; if the end marker is absent, indexOf
			// returns -1 and substring throws StringIndexOutOfBoundsException.
			certBytes = Base64Util.decode(
					text.substring(beginLength + 1, endIndex - 1).getBytes());
		}

		ByteArrayInputStream input = new ByteArrayInputStream(certBytes);
		return loadCertificate(input);
	}

	public static PrivateKey loadPrivateKey(String path, String password)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, ASN1Exception, IOException {
		FileInputStream fileStream = null;
		PrivateKey privateKey = null;

		try {
			// The existence check reports a missing file with its path; password must be non-null,
			// because toCharArray below throws a NullPointerException otherwise.
			if (!(new File(path)).exists()) {
				throw new FileNotFoundException(path);
			}

			char[] passwordChars = password.toCharArray();
			fileStream = new FileInputStream(path);
			DataInputStream dataStream = new DataInputStream(fileStream);
			// The value from available() is taken as the whole file length, and readFully then
			// fills exactly that many bytes.
			int available = dataStream.available();
			if (available > Integer.MAX_VALUE || available < Integer.MIN_VALUE) {
				throw new IOException();
			}

			byte[] encoded = new byte[available];
			dataStream.readFully(encoded);
			// The bytes are parsed as an encrypted PKCS#8 structure, and decrypt derives the key
			// from the password characters.
			EncryptedPrivateKeyInfo keyInfo = new EncryptedPrivateKeyInfo(encoded);
			PBEKeySpec keySpec = new PBEKeySpec(passwordChars);
			privateKey = keyInfo.decrypt(keySpec);
		} catch (javax.crypto.NoSuchPaddingException | javax.crypto.IllegalBlockSizeException
				| javax.crypto.BadPaddingException e) {
			// Decryption failures are reported and yield a null key
			e.printStackTrace();
		} finally {
			// Closing the file stream here releases the file whether the key was read, an
			// exception propagated, or a decryption error was caught.
			if (fileStream != null) {
				fileStream.close();
			}
		}

		return privateKey;
	}
}
