// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.AlgorithmID, written from its
// callers' use: AlgorithmIdentifier SEQUENCE { OID, parameters ANY OPTIONAL } named with the provider's
// algorithm names (OIDDictionary). Absent, NULL and other parameters are kept apart; a decoded value is written
// back as it was read.
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.OIDDictionary;

public class AlgorithmID extends ASN1Object implements Cloneable
{
	private static final byte[] NULL = {ASN1Tag.NULL, 0};

	public static final AlgorithmID MD5 = new AlgorithmID("MD5");
	public static final AlgorithmID SHA1 = new AlgorithmID("SHA1");
	public static final AlgorithmID SHA256 = new AlgorithmID("SHA256");
	public static final AlgorithmID SHA384 = new AlgorithmID("SHA384");
	public static final AlgorithmID SHA512 = new AlgorithmID("SHA512");
	public static final AlgorithmID rsaEncryption = new AlgorithmID("RSA");

	private String oid;
	/** The DER of the parameters, or null when absent. */
	private byte[] parameter;

	public AlgorithmID()
	{
	}

	/** @param nameOrOid an algorithm name known to OIDDictionary or a dotted OID (IllegalArgumentException else) */
	public AlgorithmID(String nameOrOid)
	{
		setAlgorithm(nameOrOid);
	}

	/** @param parameter DER of the parameters; null gives the algorithm's usual parameters */
	public AlgorithmID(String nameOrOid, byte[] parameter)
	{
		setAlgorithm(nameOrOid);
		if (parameter != null) setParameter(parameter);
	}

	/** Sets the algorithm with its usual parameters (NULL for digests and RSA, else absent). */
	public void setAlgorithm(String nameOrOid)
	{
		String id = ASN1OID.isOID(nameOrOid) ? nameOrOid : OIDDictionary.getOIDbyName(nameOrOid);
		if (id == null && nameOrOid != null && nameOrOid.indexOf('/') > 0)
			id = OIDDictionary.getOIDbyName(nameOrOid.substring(0, nameOrOid.indexOf('/')));
		if (id == null) throw new IllegalArgumentException("unknown algorithm " + nameOrOid);
		oid = id;
		String name = getAlgName().toUpperCase(java.util.Locale.ROOT);
		boolean digest = name.matches("MD5|SHA\\d*");
		parameter = digest || name.endsWith("RSA") ? NULL : null;
		modified = true;
	}

	public String getAlg()
	{
		return oid;
	}

	public String getAlgName()
	{
		String name = OIDDictionary.getNameByOID(oid);
		return name != null ? name : oid;
	}

	public byte[] getParameter()
	{
		return parameter;
	}

	/** @param derParameter the parameters as one DER element, or null for none */
	public void setParameter(byte[] derParameter)
	{
		parameter = derParameter;
		modified = true;
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		byte[] der = dec.decodeRaw(ASN1Tag.SEQUENCE);
		DERDecoder d = new DERDecoder(der);
		int seq = d.decodeSequence();
		oid = d.decodeObjectIdentifier().get();
		parameter = d.endOf(seq) ? null : d.decodeAnyAsByteArray();
		encoded = der;
		modified = false;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		if (encodeKept(enc)) return;
		if (oid == null) throw new ASN1Exception("AlgorithmID without an algorithm");
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(new ASN1OID(oid));
		if (parameter != null) enc.encodeAny(parameter);
		enc.endOf(seq);
	}

	@Override
	public String toString()
	{
		return getAlgName();
	}
}
