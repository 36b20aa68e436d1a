package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A response of a type other than the basic response: its type and encoded content are kept
 * as they were received, so the OCSPResponse holding it encodes back unchanged. It has no single
 * responses or certificates, and its signature cannot be checked.
 */
public class RAWResponse implements OCSPResponseType
{
    private ASN1OID type;
    private byte[] encoded;

    public RAWResponse()
    {
    }

    public void set(ASN1OID type, byte[] encoded) throws ASN1Exception
    {
        this.type = type;
        this.encoded = encoded.clone();
    }

    public ASN1OID getType()
    {
        return type;
    }

    public byte[] getEncoded() throws ASN1Exception
    {
        return encoded;
    }

    /**
     * Always throws: the content of an unknown response type is not understood.
     */
    public void verify(PublicKey p) throws OCSPException
    {
        throw new OCSPException("cannot verify a response of type " + type);
    }

    public X509Certificate[] getCerts()
    {
        return new X509Certificate[0];
    }

    public Enumeration getResponses()
    {
        return new Vector().elements();
    }
}
