/*
 * Replacement for the maker's com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo (library not available
 * here): a PKCS#8 EncryptedPrivateKeyInfo. Encryption schemes: PBES2 (PBKDF2 with an HMAC, then
 * AES, SEED or DES-EDE3 in CBC mode) and the PBE schemes BouncyCastle's JCA knows by OID. The
 * decrypted key keeps its original PKCS#8 encoding (attributes included).
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPrivateKeyInfo {

	private static final Provider BC = new BouncyCastleProvider();

	private AlgorithmIdentifier algorithm;
	private byte[] encryptedData;

	public EncryptedPrivateKeyInfo() {
	}

	public EncryptedPrivateKeyInfo(byte[] der) throws ASN1Exception, IOException {
		init(der);
	}

	public EncryptedPrivateKeyInfo(InputStream in) throws ASN1Exception, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		init(out.toByteArray());
	}

	/** Encrypts the key with the password under the scheme and parameters alg names. */
	public EncryptedPrivateKeyInfo(PrivateKeyInfo key, PBEKeySpec spec, AlgorithmID alg) throws ASN1Exception,
			InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException, InvalidParameterSpecException {
		DEREncoder enc = new DEREncoder();
		alg.encode(enc);
		algorithm = AlgorithmIdentifier.getInstance(enc.toByteArray());
		encryptedData = crypt(Cipher.ENCRYPT_MODE, spec.getPassword(), key.getEncoded());
	}

	/** Reads the first DER object of der; bytes after it are left unread. */
	private void init(byte[] der) throws ASN1Exception {
		try {
			org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo e =
					org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo.getInstance(new ASN1InputStream(der).readObject());
			algorithm = e.getEncryptionAlgorithm();
			encryptedData = e.getEncryptedData();
		} catch (RuntimeException | IOException e) {
			throw new ASN1Exception("bad EncryptedPrivateKeyInfo: " + e);
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		init(dec.decodeAnyAsByteArray());
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeAny(getEncoded());
	}

	public byte[] getEncoded() throws ASN1Exception {
		try {
			return new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(algorithm, encryptedData)
					.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public AlgorithmID getAlgorithmID() throws ASN1Exception {
		AlgorithmID a = new AlgorithmID();
		try {
			a.decode(new DERDecoder(algorithm.getEncoded(ASN1Encoding.DER)));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
		return a;
	}

	public PrivateKey decrypt(PBEKeySpec spec) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException {
		byte[] plain = crypt(Cipher.DECRYPT_MODE, spec.getPassword(), encryptedData);
		org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;
		try {
			info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(plain);
		} catch (RuntimeException e) {
			throw new InvalidKeySpecException("decrypted data is no PrivateKeyInfo (wrong password?)");
		}
		String oid = info.getPrivateKeyAlgorithm().getAlgorithm().getId();
		String name = PKCSObjectIdentifiers.rsaEncryption.getId().equals(oid) ? "RSA" : OIDDictionary.getNameByOID(oid);
		if (name == null) {
			throw new NoSuchAlgorithmException("key algorithm " + oid);
		}
		PrivateKey key = KeyFactory.getInstance(name, BC).generatePrivate(new PKCS8EncodedKeySpec(plain));
		return key instanceof RSAPrivateCrtKey ? new EncodedRSAKey((RSAPrivateCrtKey) key, plain) : key;
	}

	private byte[] crypt(int mode, char[] password, byte[] input) throws InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException,
			BadPaddingException {
		String oid = algorithm.getAlgorithm().getId();
		try {
			Cipher c;
			if (PKCSObjectIdentifiers.id_PBES2.getId().equals(oid)) {
				PBES2Parameters p = PBES2Parameters.getInstance(algorithm.getParameters());
				PBKDF2Params kdf = PBKDF2Params.getInstance(p.getKeyDerivationFunc().getParameters());
				String cipher = OIDDictionary.getNameByOID(p.getEncryptionScheme().getAlgorithm().getId());
				if (cipher == null) {
					throw new NoSuchAlgorithmException("PBES2 cipher " + p.getEncryptionScheme().getAlgorithm());
				}
				String prf = OIDDictionary.getNameByOID(kdf.getPrf().getAlgorithm().getId());
				int keyLen = kdf.getKeyLength() != null ? kdf.getKeyLength().intValue() : keyLength(cipher);
				byte[] key = SecretKeyFactory.getInstance("PBKDF2With" + prf, BC).generateSecret(new PBEKeySpec(
						password, kdf.getSalt(), kdf.getIterationCount().intValue(), keyLen * 8)).getEncoded();
				byte[] iv = ASN1OctetString.getInstance(p.getEncryptionScheme().getParameters()).getOctets();
				String base = cipher.startsWith("AES") ? "AES" : cipher;
				c = Cipher.getInstance(base + "/CBC/PKCS5Padding", BC);
				c.init(mode, new SecretKeySpec(key, base), new IvParameterSpec(iv));
			} else {
				PBEParameter p = PBEParameter.getInstance(algorithm.getParameters());
				c = Cipher.getInstance(oid, BC);
				c.init(mode, SecretKeyFactory.getInstance(oid, BC).generateSecret(new PBEKeySpec(password)),
						new PBEParameterSpec(p.getSalt(), p.getIterationCount().intValue()));
			}
			return c.doFinal(input);
		} catch (javax.crypto.NoSuchPaddingException e) {
			throw new NoSuchPaddingException(e.getMessage());
		} catch (javax.crypto.IllegalBlockSizeException e) {
			throw new IllegalBlockSizeException(e.getMessage());
		} catch (javax.crypto.BadPaddingException e) {
			throw new BadPaddingException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new InvalidAlgorithmParameterException("bad parameters of " + oid + ": " + e);
		}
	}

	private static int keyLength(String cipher) {
		switch (cipher) {
		case "AES192":
		case "DESede":
			return 24;
		case "AES256":
			return 32;
		default:
			return 16;
		}
	}

	/** An RSA private key whose getEncoded() gives back the decrypted PKCS#8 bytes unchanged. */
	private static final class EncodedRSAKey implements RSAPrivateCrtKey {

		private static final long serialVersionUID = 1L;
		private final RSAPrivateCrtKey key;
		private final byte[] encoded;

		EncodedRSAKey(RSAPrivateCrtKey key, byte[] encoded) {
			this.key = key;
			this.encoded = encoded;
		}

		public String getAlgorithm() {
			return key.getAlgorithm();
		}

		public String getFormat() {
			return key.getFormat();
		}

		public byte[] getEncoded() {
			return encoded.clone();
		}

		public BigInteger getModulus() {
			return key.getModulus();
		}

		public BigInteger getPrivateExponent() {
			return key.getPrivateExponent();
		}

		public BigInteger getPublicExponent() {
			return key.getPublicExponent();
		}

		public BigInteger getPrimeP() {
			return key.getPrimeP();
		}

		public BigInteger getPrimeQ() {
			return key.getPrimeQ();
		}

		public BigInteger getPrimeExponentP() {
			return key.getPrimeExponentP();
		}

		public BigInteger getPrimeExponentQ() {
			return key.getPrimeExponentQ();
		}

		public BigInteger getCrtCoefficient() {
			return key.getCrtCoefficient();
		}
	}
}
