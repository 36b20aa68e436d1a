// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.IssuerAndSerialNumber, written
// from its callers' use: SEQUENCE { issuer Name, serialNumber INTEGER } naming a certificate.
package com.lordara.asn1.useful;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class IssuerAndSerialNumber extends ASN1Object
{
	private Name name = new Name();
	private BigInteger serial = BigInteger.ZERO;

	public IssuerAndSerialNumber()
	{
	}

	/** Takes the issuer and serial number of cert. */
	public void set(X509Certificate cert)
	{
		name = Name.fromDER(cert.getIssuerX500Principal().getEncoded());
		serial = cert.getSerialNumber();
		modified = true;
	}

	public Name getName()
	{
		return name;
	}

	public BigInteger getSerialNumber()
	{
		return serial;
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int seq = dec.decodeSequence();
		name = new Name();
		name.decode(dec);
		serial = dec.decodeInteger();
		dec.endOf(seq);
		modified = true;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequence();
		name.encode(enc);
		enc.encodeInteger(serial);
		enc.endOf(seq);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof IssuerAndSerialNumber && ((IssuerAndSerialNumber) o).name.equals(name)
			&& ((IssuerAndSerialNumber) o).serial.equals(serial);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode() ^ serial.hashCode();
	}
}
