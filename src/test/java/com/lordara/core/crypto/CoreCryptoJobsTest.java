/*
 * Checks INICipher, INIMessageDigest, INIMAC, INISecureRandom, INISignature and PKCS5Manager
 * against the JCA and Bouncy Castle doing the same operation on keys and data made in the test.
 * Each output is compared byte for byte with a reference computed here, so a change of algorithm,
 * padding, IV or key derivation makes a test fail. The BC provider is registered once before all
 * tests because the reference ciphers ask for it by name.
 */
package com.lordara.core.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.TestFiles;
import com.lordara.TestPki;
import com.lordara.core.exception.INICoreException;
import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;

/** The crypto front on data the test makes. */
public class CoreCryptoJobsTest {
	/**
	 * 16 ASCII bytes, a 128-bit key for SEED and ARIA and the HMAC key; IV is also the 16-byte
	 * block IV and later serves as the PBKDF salt and as an RSA plaintext.
	 */
	private static final byte[] KEY = "0123456789abcdef".getBytes();
	private static final byte[] IV = "fedcba9876543210".getBytes();

	@BeforeClass
	public static void bc() {
		// Adds BC only when it is absent, so a run after other tests that already added it does
		// not register it twice.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Fills the array with repeatable bytes i*7+3 cut to a byte (3, 10, 17, ...); 3000 is not a
	 * multiple of 16, so the padding of a partial last block is exercised.
	 */
	private static byte[] data(int n) {
		byte[] d = new byte[n];
		for (int i = 0; i < n; i++) {
			d[i] = (byte) (i * 7 + 3);
		}
		return d;
	}

	@Test
	public void symmetricSeedAndAriaRoundTripByBufferStreamAndSessionKey() throws Exception {
		INICipher c = new INICipher();
		byte[] plain = data(3000);
		for (String alg : new String[] { "SEED/CBC/PKCS5Padding", "ARIA/CBC/PKCS5Padding" }) {
			byte[] enc = c.Symmetric_encrypt(KEY, IV, alg, plain);
			Cipher ref = Cipher.getInstance(alg, "BC");
			// alg.substring(0, 4) gives the key algorithm name, "SEED" or "ARIA", since both are
			// four letters.
			ref.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, alg.substring(0, 4)), new IvParameterSpec(IV));
			assertArrayEquals(alg, plain, ref.doFinal(enc));
			assertArrayEquals(alg, plain, c.Symmetric_decrypt(KEY, IV, alg, enc));
			// doFileEncrypt on a stream of the same plain text must return exactly the buffer
			// result.
			assertArrayEquals(alg, enc, c.doFileEncrypt(KEY, IV, alg, new ByteArrayInputStream(plain)));
		}
		byte[] enc = c.Symmetric_encrypt(KEY, IV, "SEED/CBC/PKCS5Padding", plain);
		Key session = c.Symmetric_makeSessionKey(KEY, "SEED/CBC/PKCS5Padding");
		// A session key made from the same raw bytes must encrypt to the same output as the
		// raw-key call, in CBC and again in ECB.
		assertArrayEquals(enc, c.bufferEncrypt(session, IV, "SEED/CBC/PKCS5Padding", plain));
		Key ecb = c.Symmetric_makeSessionKey(KEY, "SEED/ECB/PKCS5Padding");
		assertArrayEquals(c.Symmetric_encrypt(KEY, IV, "SEED/ECB/PKCS5Padding", plain), c.bufferEncrypt(ecb, IV, "SEED/ECB/PKCS5Padding", plain));

		java.io.ByteArrayOutputStream streamed = new java.io.ByteArrayOutputStream();
		// Streamed encryption and then decryption must match the one-shot ciphertext and the
		// original plain text byte for byte.
		c.streamSymmetricCrypt(Cipher.ENCRYPT_MODE, 100, "SEED/CBC/PKCS5Padding", session, IV, new ByteArrayInputStream(plain), streamed);
		assertArrayEquals(enc, streamed.toByteArray());
		streamed.reset();
		c.streamSymmetricCrypt(Cipher.DECRYPT_MODE, 100, "SEED/CBC/PKCS5Padding", session, IV, new ByteArrayInputStream(enc), streamed);
		assertArrayEquals(plain, streamed.toByteArray());

		// A generated key is random, so only the round trip can be checked, not a fixed
		// ciphertext.
		Key fresh = c.Symmetric_makeSessionKey("SEED/CBC/PKCS5Padding");
		byte[] encFresh = c.Symmetric_encrypt(fresh, IV, "SEED/CBC/PKCS5Padding", plain);
		assertArrayEquals(plain, c.Symmetric_decrypt(fresh, IV, "SEED/CBC/PKCS5Padding", encFresh));
	}

	@Test
	public void wrongKeyReachesTheCallerAsBadPadding() throws Exception {
		INICipher c = new INICipher();
		// With these fixed keys, decrypting under the other key leaves invalid padding, and the
		// test expects the library's own BadPaddingException to reach the caller instead of
		// garbage bytes.
		byte[] enc = c.Symmetric_encrypt(KEY, IV, "SEED/CBC/PKCS5Padding", "secret text".getBytes());
		byte[] otherKey = "ffffffffffffffff".getBytes();
		try {
			c.Symmetric_decrypt(otherKey, IV, "SEED/CBC/PKCS5Padding", enc);
			fail("a wrong key must not decrypt");
		} catch (com.lordara.cryptox.BadPaddingException expected) {
		}
	}

	@Test
	public void digestHmacAndRandom() throws Exception {
		byte[] msg = "abc".getBytes();
		byte[] sha = MessageDigest.getInstance("SHA-256").digest(msg);
		INIMessageDigest md = new INIMessageDigest();
		// The front names SHA-256 "SHA256"; the buffer and stream forms must both give the JCA
		// digest, whose size is 32 bytes.
		assertArrayEquals(sha, md.doDigest(msg, "SHA256"));
		assertArrayEquals(sha, md.doDigest(new ByteArrayInputStream(msg), "SHA256"));
		assertEquals(32, md.getDigestBlockSize("SHA256"));

		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
		byte[] hmac = mac.doFinal(msg);
		assertArrayEquals(hmac, new INIMAC().doMac(msg, "HmacSHA256", KEY));
		// With the extra arguments KEY.length and 16, the result must be the full 32-byte HMAC cut
		// to its first 16 bytes.
		assertArrayEquals(Arrays.copyOf(hmac, 16), new INIMAC().doMac(msg, "HmacSHA256", KEY, KEY.length, 16));

		INISecureRandom random = new INISecureRandom();
		byte[] r1 = random.doSecureRandom(20);
		assertEquals(20, r1.length);
		// Two equal 20-byte draws would be a 1 in 2^160 chance, so inequality is a sound check.
		assertFalse(Arrays.equals(r1, random.doSecureRandom(20)));
	}

	@Test
	public void pbkdfAndPasswordDecryptingStream() throws Exception {
		byte[] salt = IV;
		PKCS5Manager pkcs5 = new PKCS5Manager();
		// The reference is PBKDF2 with HMAC-SHA256 at 5139 iterations and 128 bits of output;
		// createDerivedKey2 takes the same length as 16 bytes.
		byte[] dk2 = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("pass".toCharArray(), salt, 5139, 128)).getEncoded();
		assertArrayEquals(dk2, pkcs5.createDerivedKey2(salt, "pass", "HmacSHA256", 5139, 16));

		// PBKDF1 reference: T = SHA1(password || salt), then 999 more hashes of T for 1000
		// iterations in all, keeping the first 16 of the 20 bytes.
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		sha1.update("pass".getBytes());
		byte[] t = sha1.digest(salt);
		for (int i = 1; i < 1000; i++) {
			t = sha1.digest(t);
		}
		assertArrayEquals(Arrays.copyOf(t, 16), pkcs5.createDerivedKey1(salt, "pass", "SHA1", 1000, 16));

		byte[] plain = data(5000);
		// The reference encrypts with the PBKDF2 key and the salt as IV, and the cipher stream can
		// only decrypt this if it derives the key and takes the IV the same way.
		Cipher seed = Cipher.getInstance("SEED/CBC/PKCS5Padding", "BC");
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dk2, "SEED"), new IvParameterSpec(salt));
		byte[] enc = seed.doFinal(plain);
		INICipher c = new INICipher();
		assertArrayEquals(plain, TestFiles.readAll(c.createPKBDF2CipherStream(salt, "pass", "HmacSHA256", 5139, 2,
				"SEED/CBC/PKCS5Padding", new ByteArrayInputStream(enc)), 777));
		// a wrong password ends the stream without the plain text
		assertFalse(Arrays.equals(plain, TestFiles.readAll(c.createPKBDF2CipherStream(salt, "wrong", "HmacSHA256", 5139, 2,
				"SEED/CBC/PKCS5Padding", new ByteArrayInputStream(enc)), 777)));

		// the caller's iteration count derives the key
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pkcs5.createDerivedKey2(salt, "pass", "HmacSHA256", 1000, 16), "SEED"),
				new IvParameterSpec(salt));
		// With 1000 iterations on both sides, a match shows that the stream derives the key with
		// the caller's count and not with a fixed 5139.
		assertArrayEquals(plain, TestFiles.readAll(c.createPKBDF2CipherStream(salt, "pass", "HmacSHA256", 1000, 2,
				"SEED/CBC/PKCS5Padding", new ByteArrayInputStream(seed.doFinal(plain))), 777));
	}

	@Test
	public void rsaOaepAndSignatures() throws Exception {
		KeyPair kp = TestPki.keyPair(2048);
		INICipher c = new INICipher();
		byte[] secret = IV;
		// "OAEP20Padding" with "SHA256" is the front's own transformation name; only the round
		// trip is checked because OAEP output is randomized.
		byte[] enc = c.Asymmetric_encrypt(kp.getPublic(), "RSA/ECB/OAEP20Padding", "SHA256", secret);
		assertArrayEquals(secret, c.Asymmetric_decrypt(kp.getPrivate(), "RSA/ECB/OAEP20Padding", "SHA256", enc));

		INISignature sig = new INISignature();
		byte[] msg = "signed text".getBytes();
		byte[] s = sig.doSign(kp.getPrivate(), msg, "SHA256withRSA");
		java.security.Signature ref = java.security.Signature.getInstance("SHA256withRSA");
		ref.initVerify(kp.getPublic());
		ref.update(msg);
		assertTrue(ref.verify(s));
		// doVerify is checked in three forms: with a digest name plus the algorithm, with the
		// OID-style name sha256WithRSAEncryption, and with a bare digest name on altered text,
		// where it must return false rather than throw.
		assertTrue(sig.doVerify(kp.getPublic(), "SHA256", msg, "SHA256withRSA", s));
		assertTrue(sig.doVerify(kp.getPublic(), msg, s, "sha256WithRSAEncryption"));
		assertFalse(sig.doVerify(kp.getPublic(), "other text".getBytes(), s, "SHA-256"));
	}
}
