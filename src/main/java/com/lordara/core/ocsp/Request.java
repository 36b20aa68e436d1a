package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.security.cert.X509Certificate;

/**
 * Request
 * 
 * Request class has certificate and extension. These things can be queried
 * whether that certificate is still valid to OCSP Server.<br>
 * 
 * Following is the definition of Request.<br>
 * 
 * Request ::= SEQUENCE { reqCert CertID, singleRequestExtensions [0]
 * EXPLICIT Extensions OPTIONAL }<br>
 * 
 * CertID ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier, issuerNameHash
 * OCTET STRING, – Hash of Issuer’s DN issuerKeyHash OCTET STRING, – Hash
 * of Issuers public key serialNumber CertificateSerialNumber }<br>
 * 
 * <p>
 * 
 * <pre>
 *  : example of CertID 
 *     - reqCert,
 *     - hashAlgorithm      = AlgorithmID = SHA-1
 *     - issuerNameHash     = Hash of subject DN of issuer's certificate
 *     - issuerKeyHash      = Bit String w/o tag and length octets 
 *     - serialNumber       = Integer w/o tag and length octets
 *     - singleRequestExtensions
 * </pre>
 * 
 * </p>
 */
public class Request extends ASN1Object
{
	/**
	 * Read by decodeString. set also uses entries as counts, offsets and seeds, so each byte feeds
	 * several of the accepted hash names.
	 */
	private final static byte[] decodeTable = 
	   { (byte) 0x09, (byte) 0x17, (byte) 0x39, (byte) 0x69, (byte) 0xf3, (byte) 0xf7, (byte) 0xee,
	     (byte) 0xf3, (byte) 0xf7, (byte) 0xea, (byte) 0x04, (byte) 0x03, (byte) 0xfa, (byte) 0xf3,
	     (byte) 0xf7, (byte) 0xea, (byte) 0x03, (byte) 0x01, (byte) 0xff, (byte) 0xf3, (byte) 0xf7,
	     (byte) 0xf2, (byte) 0xfa, (byte) 0xff, (byte) 0x1f, (byte) 0xaf, (byte) 0x51, (byte) 0x00,
	     (byte) 0xec, (byte) 0x03, (byte) 0xb6, (byte) 0x3f, (byte) 0x09, (byte) 0xf9, (byte) 0x06,
	     (byte) 0x01, (byte) 0xf5, (byte) 0x09, (byte) 0xf2, (byte) 0x03, (byte) 0xb1, (byte) 0x43,
	     (byte) 0x11, (byte) 0xef, (byte) 0x08, (byte) 0xff, (byte) 0xf3, (byte) 0xf7, (byte) 0xf0,
	     (byte) 0x03, (byte) 0xfa, (byte) 0xf3, (byte) 0xf7, (byte) 0xef, (byte) 0x01, (byte) 0xff,
	     (byte) 0xf3, (byte) 0xf7, (byte) 0xea, (byte) 0x06, (byte) 0xfa, (byte) 0xff, (byte) 0xf5,
	     (byte) 0xef };
	/**
	 * Used by set as an offset, after masking with 0x7f.
	 */
	private static int decodeSeed = 0xab;
    private CertID certID;
    private Extensions extensions = new Extensions();

    /**
     * Constructor.
     * 
     */
    public Request()
    {
        // Starts with an empty CertID for decode to fill in place.
        this.certID = new CertID();
    }

    /**
     * Constructor. 
     * 
     * @param reqCert
     *          X509Certificate
     * @param issuerCert   
     *          X509Certificate    
     */
    public Request(String hashAlg, X509Certificate reqCert,
                   X509Certificate issuerCert) throws OCSPException {

        this.modified = true;
        // certID is built by set, which throws OCSPException for unsupported hash names.
        this.set(hashAlg, reqCert, issuerCert);
    }
    
    // Rebuilds a string from the obfuscation table.
    private static String decodeString(int cnt, int decodeOfs, int seed) {
        byte[] decode = decodeTable;
        int decodeIx = 62 - decodeOfs;
        int c = seed + 77;
        byte[] buf = new byte[23 - cnt];
        int length = buf.length;
        int i = 0;
        if (decode == null) {
            c += decodeIx + 2;
            decodeIx++;
        }
    
        while (true) {
            buf[i] = (byte)c;
            if (i == length - 1) break;
            i++;
            byte d2 = decode[decodeIx++];
            c += d2;
            c += 2;
        }
    
        return new String(buf, 0);
    }
    

    /**
     * Adds extension.
     * 
     * @param ext
     *          Extension
     */
    public void addExtension( Extension ext )
    {
        this.modified = true;
        extensions.add( ext );
    }

    /**
     * Clear extensions.
     * 
     */
    public void clearExtensions()
    {
        this.modified = true;
        extensions.clear();
    }

    /**
     * Decodes the Request.
     * 
     * @param dec
     *          DERDecoder
     */
    public void decode( ASN1Decoder dec ) throws ASN1Exception
    {
        int outerSequenceLen = dec.decodeSequence();
        {
            // Decodes into the existing CertID rather than replacing it.
            certID.decode( dec );

            // extensions
            extensions.clear();
            int nextTag = ASN1Tag.makeExplicitTag( 0 );
            if( !dec.nextIsOptional( nextTag ) ) { //present.
                int explicitTagLen = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                extensions.decode( dec );
                dec.endOf( explicitTagLen );
            }

        }
        dec.endOf( outerSequenceLen );

    }

    /**
     * Encodes the Request.
     * 
     * @param enc
     *          DEREncoder
     */
    public void encode( ASN1Encoder enc ) throws ASN1Exception
    {
        int sequenceLen = enc.encodeSequence();
        {
            certID.encode( enc );

            // extensions
            if( extensions.size()>0 ) {
                int explicitLen = enc.encodeExplicit( ASN1Tag.makeContextTag(0) );
                extensions.encode(enc);
                enc.endOf( explicitLen );
            }
        }
        enc.endOf( sequenceLen );

    }

    /**
     * Gets Cert ID
     * 
     * @return CertID object
     */
    public CertID getCertID()
    {
        return certID;
    }

    /**
     * Return encoded extension value.
     * 
     * @param oid extension oid.
     * @return byte[] encoded extension.
     */
    public byte[] getExtensionValue(String oid) {
        byte[] retVal = null;
        Extension ext = extensions.getExtension(oid);

        if (ext != null) {
            retVal = ext.getExtValue();
        }
        return retVal;
    }

    /**
     * Removes extension
     * 
     * @param oid
     *          String
     */
    public void removeExtension(String oid) {
        this.modified = true;
        extensions.remove(oid);
    }
    
    /**
     * Sets object.
     */
    public void set(String hashAlg, X509Certificate reqCert,
                    X509Certificate issuerCert) throws OCSPException {

    	// Exact, case-sensitive matches, where the first match wins. SHA-256, SHA-384 and SHA-512
    	// each accept two names. A null hashAlg throws NullPointerException.
    	if (hashAlg.equals(decodeString(19, decodeTable[2]+1, decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA1, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(decodeTable[42], -decodeTable[36], decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA256, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(-decodeTable[48], (-decodeTable[48]) | 0x21, decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA256, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(decodeTable[42], -decodeTable[48], decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA384, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(-decodeTable[48], (-decodeTable[48]) | 0x27, decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA384, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(decodeTable[42], (decodeSeed & 0x7f), decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA512, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(-decodeTable[48], decodeTable[34], decodeTable[34]))) {
            this.certID = new CertID(AlgorithmID.SHA512, issuerCert, reqCert);
        }
    	else if (hashAlg.equals(decodeString(-decodeTable[28], decodeTable[27], decodeTable[27]))) {
            this.certID = new CertID(AlgorithmID.MD5, issuerCert, reqCert);
        }
        else {
            // The name is unsupported: certID keeps its previous value, and the message is rebuilt
            // from the table.
            throw new OCSPException(decodeString(decodeTable[27], 
                                                 decodeTable[27] | 0x26, decodeTable[17]));
        }
    }
}
