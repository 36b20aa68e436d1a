package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * Implements the OCSP CertID structure
 */
public class CertID extends ASN1Object {
    /**
     * Fixed byte table that the decodeString method below reads; its bytes must not be reordered
     * or edited.
     */
    private static final byte[] encodedStrings =
    {27,51,62,-21,-4,49,50,8,10,-8,21,-74,51,34,28,-81,48,33,26,-3,
     -64,34,-18,-4,59,26,21,-1,0,19,-68,34,-18,24,80,-4,49,50,8,10,
     -8,21,-74,44,18,-38,48,33,26,-3,-64,34,-18,-16,42,21,10,-35,3,
     -13,33,33,26,-3,-64,34,-18};

    // Decodes a string of (20 - mod1) characters from the encoded table
    private static String decodeString(int mod1, int mod2, int mod3) {
        byte[] chars = new byte[20 - mod1];
        int idx = 0;
        int next = 52 - mod2;
        int decodeVal = 91 - 47*mod3;
        byte[] data = encodedStrings;

        if (data == null) {
            idx = 0;
            decodeVal = next + chars.length - 1 - 8;
        }

        while (true) {
            chars[idx] = (byte)decodeVal;
            if ((idx++) == chars.length-1)
                return new String(chars, 0);

            decodeVal = (decodeVal + data[++next]) - 8;
        }
    }

    /**
     * All four stay null until set or decode runs; encode, equals and toString then throw
     * NullPointerException.
     */
    protected AlgorithmID hashAlg;
    protected byte[] idh;
    protected byte[] ikh;
    protected BigInteger serial;


    public CertID(){
        hashAlg = null;
        idh = null;
        ikh = null;
        serial = null;
    }

    /**
     * create CertID structure by hashing subjectDN and public key, with serial number of certificate
     * @param a AlgorithmID of hash algorithm used
     * @param dn SubjectDN of certificate in Name object. (non-hashed)
     * @param pk PublicKey of the certificate
     * @param cert certificate whose serial number is used
     */
    public CertID(AlgorithmID a, Name dn, PublicKey pk, X509Certificate cert) throws OCSPException{
        this();
        
        // Any failure, including a null cert or key, surfaces as OCSPException.
        try {
        	set(a,dn,pk,cert.getSerialNumber());
        } catch (Exception e) {
        	throw new OCSPException(e);
        }
    }

    /**
     * Create CertID using AlgorithmID and issuer certificate and other certificate
     * @param a AlgorithmID
     * @param issuerCert X509Certificate of certificate issuer
     * @param cert X509Certificate to check certificate status
     * @throws OCSPException if the CertID cannot be built from the certificates
     */
    public CertID(AlgorithmID a, X509Certificate issuerCert, X509Certificate cert) throws OCSPException{
        try {
        	X509CertImpl issuer = null;
        	// A foreign certificate is parsed again from its encoding so its subject DN can be
        	// cast to Name.
        	if (issuerCert instanceof X509CertImpl)
        		issuer = (X509CertImpl) issuerCert;
            else
            	issuer = new X509CertImpl(issuerCert.getEncoded());
            set(a,(Name)issuer.getSubjectDN(),issuer.getPublicKey(), cert.getSerialNumber());
        } catch (Exception e) {
        	throw new OCSPException(e);
        }
    }

    /**
     * create CertID structure with SHA1 by hashing subjectDN and public key, with serial number of certificate
     * @param dn SubjectDN of certificate in Name object. (non-hashed)
     * @param pk PublicKey of the certificate
     * @param cert certificate whose serial number is used
     * @see com.lordara.core.ocsp.CertID#CertID(AlgorithmID, Name, PublicKey, X509Certificate)
     */
    public CertID(Name dn, PublicKey pk, X509Certificate cert) throws OCSPException{
        this();
        try {
        	set(AlgorithmID.SHA1,dn,pk,cert.getSerialNumber());
        } catch (Exception e) {
        	throw new OCSPException(e);
        }
    }
    
    /**
     * Create CertID using SHA1 and issuer certificate and other certificate
     * @param issuerCert X509Certificate of certificate issuer
     * @param cert X509Certificate to check certificate status
     * @throws OCSPException if the CertID cannot be built from the certificates
     * @see com.lordara.core.ocsp.CertID#CertID(AlgorithmID, X509Certificate, X509Certificate)
     */
    public CertID(X509Certificate issuerCert, X509Certificate cert) throws OCSPException{
        this(AlgorithmID.SHA1, issuerCert, cert);
    }
    
    /**
     * two byte array has exactly the same size and content then return true
     * @param b1 byte array
     * @param b2 byte array
     */
    protected static boolean byteCompare(byte[] b1, byte[] b2){
        // Throws NullPointerException if either array is null; lengths are compared first so the
        // loop stays in bounds.
        if (b1.length != b2.length) return false;
            
        for (int i = 0 ; i < b1.length ; i++){
            if (b1[i] != b2[i])
                return false;
        }
        return true;
    }
    
    @Override
    public void decode(ASN1Decoder d) throws ASN1Exception {
        int seq = d.decodeSequence();
		// Reuses an existing AlgorithmID instead of allocating another.
		if (hashAlg == null)
			hashAlg = new AlgorithmID();
        hashAlg.decode(d);        
        idh = d.decodeOctetString();
        ikh = d.decodeOctetString();
        serial = d.decodeInteger();                
        d.endOf(seq);
    }

    @Override
    public void encode(ASN1Encoder e) throws ASN1Exception {
        int seq = e.encodeSequence();
        hashAlg.encode(e);
        e.encodeOctetString(idh);
        e.encodeOctetString(ikh);
        e.encodeInteger(serial);
        e.endOf(seq);
    }

    /**
     * specified CertID object has the same certificate status representation
     * @param o CertID object
     */
    @Override
    public boolean equals(Object o) {
        // A null argument also returns false here.
        if (!(o instanceof CertID)) {
            return false;
        }

        CertID ou = (CertID) o;

        if (this.getHashAlg().equals(ou.getHashAlg()) == false)
            return false;

        if (byteCompare(this.idh, ou.idh) == false)
            return false;

        if (byteCompare(this.ikh, ou.ikh) == false)
            return false;

        // BigInteger compares by value, so equal serials with different instances match.
        if (this.serial.equals(ou.serial) == false)
            return false;

        return true;
    }

    public String getHashAlg() {
        return hashAlg.getAlg();
    }

    public String getHashAlgName() {
        return hashAlg.getAlgName();
    }

    public byte[] getIssuerDNhash() {
        // Returns a copy so callers cannot alter the stored hash.
        if (idh != null)
            return idh.clone();
        else
            return null;
    }

    public byte[] getIssuerKeyhash() {
        if (ikh != null)
            return ikh.clone();
        else
            return null;
    }

    public BigInteger getSerialNumber() {
        // BigInteger is immutable, so no copy is needed.
        return serial;
    }

    /**
     * specified CertID object has the same request status representation
     * @param u CertID object
     */
    public boolean isMatched(CertID u) throws OCSPException{
        return this.equals(u);
    }

    public void set(AlgorithmID alg, Name dn, PublicKey pk, BigInteger serial)
    	throws OCSPException {
    	try {
	        // Cloned so later changes to alg do not alter this CertID.
	        hashAlg = (AlgorithmID) alg.clone();
	        INIMessageDigest md = new INIMessageDigest();
	        // Issuer name hash is taken over the DER encoding of dn.
	        idh = md.doDigest(dn.getEncoded(), alg.getAlgName());

	        // Key hash is taken over the key bytes PublicKeyInfo gives for pk; a new digest object
	        // keeps the two hashes apart.
	        PublicKeyInfo info = new PublicKeyInfo(pk); 
	        md = new INIMessageDigest();
	        ikh = md.doDigest(info.getPublicKeyAsByteArray(), alg.getAlgName());
	        this.serial = serial;
    	} catch (Exception e) {
    		throw new OCSPException(e);
    	}
    }

    @Override
    public String toString() {
        // 80 is only a starting capacity; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(80);

        // Hashes are printed as hex and the serial in base 16, e.g. 255 becomes "ff".
        sb.append(decodeString(5,encodedStrings[28],encodedStrings[28])).append(hashAlg.getAlgName())
          .append(decodeString(-encodedStrings[27],encodedStrings[44],-encodedStrings[27])).append(Hex.dumpHex(idh))
          .append(decodeString(encodedStrings[28],encodedStrings[5],-encodedStrings[27])).append(Hex.dumpHex(ikh))
          .append(decodeString(encodedStrings[7]-1,30,-encodedStrings[27])).append(serial.toString(16))
          .append(']');

        return new String(sb);
    }
}
