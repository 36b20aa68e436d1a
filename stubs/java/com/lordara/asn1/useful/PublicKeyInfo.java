// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.PublicKeyInfo, written from its
// callers' use: SubjectPublicKeyInfo, on BouncyCastle's SubjectPublicKeyInfo; keys are made by the JCA KeyFactory
// (BouncyCastle's when no installed provider has the algorithm).
package com.lordara.asn1.useful;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.OIDDictionary;

public class PublicKeyInfo extends ASN1Object
{
	private SubjectPublicKeyInfo spki;

	public PublicKeyInfo(byte[] der) throws ASN1Exception
	{
		decode(new DERDecoder(der));
	}

	/** Throws IllegalArgumentException if the key has no X.509 encoding. */
	public PublicKeyInfo(PublicKey key)
	{
		set(key.getEncoded());
	}

	private void set(byte[] der)
	{
		spki = SubjectPublicKeyInfo.getInstance(der);
		encoded = der;
		modified = false;
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		byte[] der = dec.decodeRaw(ASN1Tag.SEQUENCE);
		try
		{
			set(der);
		}
		catch (IllegalArgumentException e)
		{
			throw new ASN1Exception("bad SubjectPublicKeyInfo: " + e.getMessage());
		}
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.encodeAny(encoded);
	}

	/** The subjectPublicKey BIT STRING contents (without the unused-bits octet). */
	public byte[] getPublicKeyAsByteArray()
	{
		return spki.getPublicKeyData().getBytes();
	}

	/** The JCA name of the key algorithm ("RSA", "DSA", "EC"), else its dotted OID. */
	public String getAlgorithm()
	{
		String oid = spki.getAlgorithm().getAlgorithm().getId();
		String name = OIDDictionary.getNameByOID(oid);
		return name != null ? name : oid;
	}

	/** The DER of the algorithm parameters, or null when absent. */
	public byte[] getAlgParameter()
	{
		ASN1Encodable p = spki.getAlgorithm().getParameters();
		try
		{
			return p == null ? null : p.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** @param der the algorithm parameters as DER, or null for none */
	public void setAlgParameter(byte[] der)
	{
		try
		{
			AlgorithmIdentifier alg = new AlgorithmIdentifier(spki.getAlgorithm().getAlgorithm(),
				der == null ? null : ASN1Primitive.fromByteArray(der));
			set(new SubjectPublicKeyInfo(alg, spki.getPublicKeyData().getBytes()).getEncoded(ASN1Encoding.DER));
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public PublicKey getPublicKey() throws GeneralSecurityException
	{
		X509EncodedKeySpec spec = new X509EncodedKeySpec(encoded);
		try
		{
			return KeyFactory.getInstance(getAlgorithm()).generatePublic(spec);
		}
		catch (NoSuchAlgorithmException e)
		{
			return KeyFactory.getInstance(getAlgorithm(), new BouncyCastleProvider()).generatePublic(spec);
		}
	}
}
