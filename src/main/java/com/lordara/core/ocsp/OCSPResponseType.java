package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * OCSPResponseType interface has encoded data for OCSP response and get/set 
 * method for them. <br>
 * 
 * All methods of OCSPResponseType class interface must be implemented in any 
 * child classes to support OCSP protocol.
 *
 */
public interface OCSPResponseType
{
    /**
     * Checks the response signature with p. Failure can be reported only through OCSPException,
     * since the method returns nothing.
     */
    public void verify( PublicKey p ) throws OCSPException;
    
    /**
     * return cert
     */
    public X509Certificate[] getCerts();

    /**
     * Get encoded byte array.
     * 
     * @return Encoded Value.
     * @exception ASN1Exception when error.
     */
    public byte[] getEncoded() throws ASN1Exception;
    
    /**
     * Gets reponses.
     * 
     * @return Reponses as Enumeration.
     */
    public Enumeration getResponses();
    
    /**
     * Gets type id.
     * 
     * @return ASN1OID Value.
     */
    public ASN1OID getType();
    
    /**
     * Sets type and content.
     * 
     * @param type OID type.
     * @param encoded encoded content.
     * @exception ASN1Exception when error.
     */
    public void set(ASN1OID type, byte[] encoded) throws ASN1Exception;    
}
