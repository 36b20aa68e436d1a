// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.Extension, written from its
// callers' use: Extension SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }, with
// hooks for subclasses that parse (decodeExtValue) and build (encodeExtValue) the value kept in extVal. A decoded
// extension is written back as it was read until it is modified.
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;

public class Extension extends ASN1Object
{
	/** The contents of extnValue. */
	protected byte[] extVal;
	private ASN1OID extnID;
	private boolean critical;

	public Extension()
	{
	}

	public void setExtensionID(String oid)
	{
		extnID = new ASN1OID(oid);
		modified = true;
	}

	public String getExtensionID()
	{
		return extnID == null ? null : extnID.get();
	}

	public void setCritical(boolean critical)
	{
		this.critical = critical;
		modified = true;
	}

	public boolean isCritical()
	{
		return critical;
	}

	public byte[] getExtValue()
	{
		return extVal;
	}

	/** Parses extVal (set by a subclass constructor) through decodeExtValue(). */
	protected void decodeExtValue0() throws ASN1Exception
	{
		decodeExtValue();
	}

	/** Hook: parse extVal into the subclass's fields. */
	protected void decodeExtValue() throws ASN1Exception
	{
	}

	/** Hook: build extVal from the subclass's fields. */
	protected void encodeExtValue() throws ASN1Exception
	{
	}

	/** Hook: true if this extension is to be left out of an Extensions encoding. */
	protected boolean shouldOmitted()
	{
		return false;
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		byte[] der = dec.decodeRaw(ASN1Tag.SEQUENCE);
		DERDecoder d = new DERDecoder(der);
		int seq = d.decodeSequence();
		extnID = d.decodeObjectIdentifier();
		critical = !d.nextIsDefault(ASN1Tag.BOOLEAN) && d.decodeBoolean();
		extVal = d.decodeOctetString();
		d.endOf(seq);
		decodeExtValue();
		encoded = der;
		modified = false;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		if (encodeKept(enc)) return;
		encodeExtValue();
		int seq = enc.encodeSequence();
		enc.encodeObjectIdentifier(extnID);
		if (critical) enc.encodeBoolean(true);
		enc.encodeOctetString(extVal != null ? extVal : new byte[0]);
		enc.endOf(seq);
	}
}
