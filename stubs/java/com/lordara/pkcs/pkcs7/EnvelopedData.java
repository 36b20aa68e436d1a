/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.EnvelopedData (library not available here):
 * PKCS#7 EnvelopedData ::= SEQUENCE { version, recipientInfos SET, encryptedContentInfo }.
 * The content is encrypted in CBC mode with PKCS#5 padding by the cipher the content-encryption
 * AlgorithmID names, with the IV in its OCTET STRING parameter; the content key goes to each
 * recipient by RSA (PKCS#1 v1.5, or OAEP for id-RSAES-OAEP). The String arguments of seal are
 * accepted and not used: the receiver reads only the AlgorithmIDs, so those name the ciphers.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EnvelopedData extends Content {

	private static final ASN1OID TYPE = new ASN1OID("1.2.840.113549.1.7.3");

	private final Vector<RecipientInfo> recipientInfos = new Vector<>();
	private ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier(PKCS7Factory.data.get());
	private AlgorithmIdentifier contentEncryptionAlgorithm;
	private byte[] encryptedContent;
	private Data content;

	public EnvelopedData() {
	}

	public ASN1OID getType() {
		return TYPE;
	}

	void fromASN1(ASN1Encodable obj) throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		recipientInfos.clear();
		for (ASN1Encodable r : ASN1Set.getInstance(seq.getObjectAt(1))) {
			recipientInfos.add(new RecipientInfo(r));
		}
		ASN1Sequence eci = ASN1Sequence.getInstance(seq.getObjectAt(2));
		contentType = ASN1ObjectIdentifier.getInstance(eci.getObjectAt(0));
		contentEncryptionAlgorithm = AlgorithmIdentifier.getInstance(eci.getObjectAt(1));
		encryptedContent = null;
		if (eci.size() > 2) {
			encryptedContent = ASN1OctetString.getInstance((ASN1TaggedObject) eci.getObjectAt(2), false).getOctets();
		}
		content = null;
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		if (contentEncryptionAlgorithm == null) {
			throw new ASN1Exception("EnvelopedData is not sealed");
		}
		ASN1EncodableVector r = new ASN1EncodableVector();
		for (RecipientInfo ri : recipientInfos) {
			r.add(ri.toASN1());
		}
		ASN1EncodableVector eci = new ASN1EncodableVector();
		eci.add(contentType);
		eci.add(contentEncryptionAlgorithm);
		if (encryptedContent != null) {
			eci.add(new DERTaggedObject(false, 0, new DEROctetString(encryptedContent)));
		}
		return new DERSequence(new ASN1Encodable[] {new ASN1Integer(0), new DERSet(r), new DERSequence(eci)});
	}

	public void setContent(Data data) {
		content = data;
		contentType = new ASN1ObjectIdentifier(data.getType().get());
	}

	/** The content; after open, the decrypted Data. */
	public Content getContent() {
		return content;
	}

	public ASN1OID getContentType() {
		return new ASN1OID(contentType.getId());
	}

	public List getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return new EncryptedContentInfo(contentEncryptionAlgorithm);
	}

	/** Seals with a new random content key. */
	public void seal(AlgorithmID ivAlg, Sealer[] sealers, String algorithm, String bulkAlgorithm)
			throws PKCS7Exception {
		seal(ivAlg, null, null, sealers, algorithm, bulkAlgorithm);
	}

	/**
	 * Seals with the given content key (a new random one when null) and IV (from ivAlg's
	 * parameter when null).
	 */
	public void seal(AlgorithmID ivAlg, byte[] iv, Key key, Sealer[] sealers, String algorithm,
			String bulkAlgorithm) throws PKCS7Exception {
		try {
			AlgorithmIdentifier alg = PKCS7Util.toBC(ivAlg);
			String name = PKCS7Util.cipherName(ivAlg.getAlgName());
			if (iv == null) {
				iv = ASN1OctetString.getInstance(alg.getParameters()).getOctets();
			}
			byte[] rawKey = key != null ? key.getEncoded()
					: KeyGenerator.getInstance(name, PKCS7Util.BC).generateKey().getEncoded();
			Cipher c = Cipher.getInstance(name + "/CBC/PKCS5Padding", PKCS7Util.BC);
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rawKey, name), new IvParameterSpec(iv));
			byte[] plain = content == null || content.getRawContent() == null ? new byte[0] : content.getRawContent();
			encryptedContent = c.doFinal(plain);
			contentEncryptionAlgorithm = new AlgorithmIdentifier(alg.getAlgorithm(), new DEROctetString(iv));
			recipientInfos.clear();
			for (Sealer s : sealers) {
				RecipientInfo ri = new RecipientInfo();
				ri.issuerAndSerialNumber = PKCS7Util.issuerAndSerial(s.certificate);
				ri.keyEncryptionAlgorithm = s.keyEncryptionAlgorithm != null ? PKCS7Util.toBC(s.keyEncryptionAlgorithm)
						: new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
				Cipher kt = keyTransport(ri.keyEncryptionAlgorithm);
				kt.init(Cipher.ENCRYPT_MODE, s.certificate.getPublicKey(), keyTransportParams(ri.keyEncryptionAlgorithm));
				ri.encryptedKey = kt.doFinal(rawKey);
				recipientInfos.add(ri);
			}
		} catch (Exception e) {
			throw new PKCS7Exception("sealing failed: " + e, e);
		}
	}

	private static Cipher keyTransport(AlgorithmIdentifier alg) throws Exception {
		if (PKCSObjectIdentifiers.id_RSAES_OAEP.equals(alg.getAlgorithm())) {
			return Cipher.getInstance("RSA/NONE/OAEPPadding", PKCS7Util.BC);
		}
		return Cipher.getInstance("RSA/ECB/PKCS1Padding", PKCS7Util.BC);
	}

	private static AlgorithmParameters keyTransportParams(AlgorithmIdentifier alg) throws Exception {
		ASN1Encodable p = alg.getParameters();
		if (!PKCSObjectIdentifiers.id_RSAES_OAEP.equals(alg.getAlgorithm()) || p == null
				|| p.toASN1Primitive() instanceof DERNull) {
			return null;
		}
		AlgorithmParameters ap = AlgorithmParameters.getInstance("OAEP", PKCS7Util.BC);
		ap.init(p.toASN1Primitive().getEncoded());
		return ap;
	}

	/**
	 * Decrypts the content key for the key's certificate (else the first recipient) and then the
	 * content. With a password key (no private key), keyPath names the encrypted PKCS#8 key file.
	 */
	public void open(PKCS7RSAKey key, String keyPath) throws PKCS7Exception {
		try {
			PrivateKey pk = key.privateKey;
			if (pk == null) {
				pk = new EncryptedPrivateKeyInfo(Files.readAllBytes(Paths.get(keyPath)))
						.decrypt(new PBEKeySpec(key.password.toCharArray()));
			}
			if (recipientInfos.isEmpty()) {
				throw new PKCS7Exception("no recipient");
			}
			RecipientInfo ri = recipientInfos.get(0);
			if (key.certificate != null) {
				for (RecipientInfo r : recipientInfos) {
					if (r.issuerAndSerialNumber.equals(PKCS7Util.issuerAndSerial(key.certificate))) {
						ri = r;
					}
				}
			}
			Cipher kt = keyTransport(ri.keyEncryptionAlgorithm);
			kt.init(Cipher.DECRYPT_MODE, pk, keyTransportParams(ri.keyEncryptionAlgorithm));
			ri.rawKey = kt.doFinal(ri.encryptedKey);
			String name = PKCS7Util.cipherName(PKCS7Util.fromBC(contentEncryptionAlgorithm).getAlgName());
			byte[] iv = ASN1OctetString.getInstance(contentEncryptionAlgorithm.getParameters()).getOctets();
			Cipher c = Cipher.getInstance(name + "/CBC/PKCS5Padding", PKCS7Util.BC);
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ri.rawKey, name), new IvParameterSpec(iv));
			content = new Data(c.doFinal(encryptedContent == null ? new byte[0] : encryptedContent));
		} catch (PKCS7Exception e) {
			throw e;
		} catch (Exception e) {
			throw new PKCS7Exception("opening failed: " + e, e);
		}
	}
}
