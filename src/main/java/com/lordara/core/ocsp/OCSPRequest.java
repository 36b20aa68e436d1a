/*
 * Builds, parses, signs and verifies an OCSP request. decode reads DER into the version, requestor
 * name, request list, extensions and optional signature. getTBSRequest re-encodes the to-be-signed
 * part and caches it, and encode and getEncoded wrap those cached bytes with the signature block.
 * Any change to the TBS content sets tbsChanged so the cache is rebuilt. The sign overloads store
 * the algorithm, force a fresh TBS encoding, sign those bytes through INISignature and set
 * modified so the full encoding is redone. The default hash and algorithm names are strings
 * rebuilt by decodeString from a static byte table.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNameInterface;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;
import com.lordara.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * OCSPRequest class encodes and decodes OCSP request in asn1 format.<br>
 * 
 * OCSP request can be used to send OCSP query to OCSP server. OCSP server will
 * return OCSP response message accordingly. In this term, OCSP response is a
 * result of OCSP request send to specific OCSP server.<br>
 * 
 * <p>
 * 
 * <pre>
 * OCSPRequest     ::=     SEQUENCE {
 *     tbsRequest                  TBSRequest,
 *     optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 * 
 * TBSRequest      ::=     SEQUENCE {
 *     version             [0]     EXPLICIT Version DEFAULT v1,
 *     requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 *     requestList                 SEQUENCE OF Request,
 *     requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
 * 
 * Signature       ::=     SEQUENCE {
 *     signatureAlgorithm      AlgorithmIdentifier,
 *     signature               BIT STRING,
 *     certs               [0] EXPLICIT SEQUENCE OF Certificates OPTIONAL}
 * 
 * Version  ::=  INTEGER  {  v1(0) }
 * 
 * Request         ::=     SEQUENCE {
 *     reqCert                     CertID,
 *     singleRequestExtensions [0] EXPLICIT Extensions OPTIONAL }
 * 
 * CertID          ::=     SEQUENCE {
 *     hashAlgorithm       AlgorithmIdentifier,
 *     issuerNameHash      OCTET STRING, -- Hash of Issuer's DN
 *     issuerKeyHash       OCTET STRING, -- Hash of Issuers public key
 *     serialNumber        CertificateSerialNumber }
 * 
 * </pre>
 * 
 * </p>
 *
 */
public class OCSPRequest extends ASN1Object
{
	/**
	 * Read only by decodeString and by the fixed indexes other methods use to get counts, offsets
	 * and seeds for it.
	 */
	private final static byte[] decodeTable = 
	   { (byte) 0x32, (byte) 0x7d, (byte) 0xe6, (byte) 0x74, (byte) 0xd3, (byte) 0xfd, (byte) 0xed,
	     (byte) 0x07, (byte) 0xfa, (byte) 0xf3, (byte) 0x03, (byte) 0xff, (byte) 0x08, (byte) 0xd9,
	     (byte) 0xf5, (byte) 0x3c, (byte) 0xc5, (byte) 0xe2, (byte) 0xfa, (byte) 0xf1, (byte) 0x05,
	     (byte) 0xe5, (byte) 0xf7, (byte) 0xfb, (byte) 0x05, (byte) 0x03, (byte) 0xff, (byte) 0x07,
	     (byte) 0xf5, (byte) 0xf7, (byte) 0x06, (byte) 0xed, (byte) 0x04 };
	/**
	 * Mixed into decodeString's start value for the default hash name and for the names used in
	 * verify.
	 */
	private static int decodeSeed = 0x34;
    /**
     * Holds the ASN.1 version plus one, so wire v1(0) is stored as 1. decode adds one and
     * getTBSRequest subtracts one, writing the field only when the stored value is above 1. For
     * example, wire INTEGER 0 becomes 1 here and is left out on re-encoding.
     */
    private int version = 1;
    /**
     * Marks cachedTBS as stale. Every mutator of TBS content and every sign call sets it, and only
     * getTBSRequest clears it. getEncoded also checks it, so TBS edits make the full encoding be
     * rebuilt.
     */
    private boolean tbsChanged = false;
    /**
     * Null at construction and after decode, which makes the next getTBSRequest encode from the
     * fields.
     */
    private byte[] cachedTBS = null;
    /**
     * Used only by the two-certificate add overload, and setHashAlg can replace it. Requests
     * already added keep the CertID hash they were built with.
     */
    private String hashAlg = decodeString(decodeTable[10]-1, 17+4, (decodeSeed) & 0xef);
    /**
     * Starts empty and is left out of the TBS while isNullName is true. decode sets or nulls it,
     * and the certificate-taking sign overloads fill it from the signer's subject.
     */
    private GeneralName requestorName = new GeneralName();
    private Vector requests = new Vector();
    private Extensions extensions = new Extensions();
    /**
     * A null value means unsigned. encode writes optionalSignature only when this is set, and the
     * getSigAlg methods dereference it directly.
     */
    private AlgorithmID sigAlg = null;
    private ASN1BitString signature = new ASN1BitString();
    /**
     * Written inside the Signature under [0] only when non-empty. Each certificate-taking sign
     * call appends another certificate, and only decode clears the list.
     */
    private Certificates certs = new Certificates();
    /**
     * Assigned only by the five-argument certificate sign overload.
     */
    public X509Certificate x509=null;
    
    
    /**
     * OCSPRequest Constructor.
     * 
     */
    public OCSPRequest()
    {
    }

    /**
     * OCSPRequest Constructor.
     */
    public OCSPRequest( X509Certificate reqCert, X509Certificate
        issuerCert ) throws OCSPException
    {
        this();
        // Uses the hashAlg field's initial value, since field initializers have already run by
        // this point.
        add( reqCert, issuerCert );
    }

    /**
     * OCSPRequest Constructor with encoded value.
     */
    public OCSPRequest( byte[] encoded ) throws ASN1Exception
    {
        this();
        decode( new DERDecoder(encoded) );
        // Keeping a copy of the input bytes and clearing modified lets getEncoded return them
        // unchanged, as long as nothing sets tbsChanged or modified afterwards.
        this.encoded = encoded.clone();
        this.modified = false;
    }

    // Rebuilds a string from the obfuscation table.
    private static String decodeString(int cnt, int decodeOfs, int seed) {
    	byte[] decode = decodeTable;
    	// Reads table entries starting at index decodeOfs+4 and produces cnt+4 bytes. The first
    	// byte is 119-seed, and each next byte is the previous one minus the current table entry
    	// minus 8. For example, cnt 0 gives four bytes and consumes three entries, at decodeOfs+4,
    	// +5 and +6.
    	int tableOfs = decodeOfs + 4;
    	int length = cnt + 4;
    	int c = 119 - seed;
    	byte[] buf = new byte[length];
    	
    	if (decode == null) {
    		c = length - tableOfs - 8;
    		tableOfs++;
    	}
	
    	for (int i = 0; ; i++) {
    		buf[i] = (byte) c;
    		if (i + 1 == length) {
    			// This String constructor takes 0 as the high byte of every char, so each byte
    			// becomes a char from 0 to 255 with no charset applied.
    			return new String(buf, 0);
    		}
    		c = c - decode[tableOfs] - 8;
    		tableOfs++;
    	}
    }


    /**
     * Adds a request.
     * 
     */
    public void add( Request request )
    {
        tbsChanged = true;
        // The given Request object itself is stored, so changes made to it later are not tracked
        // by tbsChanged.
        requests.addElement( request );
    }

    /**
     * Adds ocsp request.
     * @param hashName hash algorithm
     */
    public void add(String hashName, X509Certificate reqCert,
                    X509Certificate issuerCert) throws OCSPException {

        tbsChanged = true;
        // If the Request constructor rejects hashName with OCSPException, nothing is added, but
        // tbsChanged has already been set.
        requests.addElement(new Request(hashName, reqCert, issuerCert));
    }    
    
    /**
     * Adds ocsp request with the current hash algorithm.
     * 
     */
    public void add(X509Certificate reqCert,
                    X509Certificate issuerCert) throws OCSPException {

        this.add(hashAlg, reqCert, issuerCert);
    }  
    /**
     * Adds extension.
     * 
     */
    public void addExtension( Extension ext )
    {
        tbsChanged = true;
        extensions.add( ext );
    }
    
    /**
     * Clear extensions.
     * 
     */
    public void clearExtensions()
    {
        tbsChanged = true;
        extensions.clear();
    }


    /**
     * Decodes the OCSPRequest
     * 
     */
    public void decode( ASN1Decoder dec ) throws ASN1Exception
    {
        // Fields are read in schema order. Each nextIsDefault or nextIsOptional call checks the
        // upcoming tag before an optional field is consumed.
        int outerSeqLen = dec.decodeSequence();
        {
            int tbsReqLen = dec.decodeSequence();
            int nextTag = ASN1Tag.makeExplicitTag( 0 );

            // A missing [0] means v1, stored internally as 1.
            if ( dec.nextIsDefault( nextTag ) ) {
                version = 1; // v1 is default value
            }
            else {
                int explicitTagLen = dec.decodeExplicit( ASN1Tag.makeContextTag(0) );
                version = dec.decodeIntegerAsInt();
                // Converts the wire value to the internal numbering, so 0 becomes 1.
                version++;
                dec.endOf( explicitTagLen );
            }


            nextTag = ASN1Tag.makeExplicitTag( 1 );
            if ( dec.nextIsOptional( nextTag ) ) {
                requestorName.setNull(); // not present
            }
            else {
                int explicitTagLen = dec.decodeExplicit( ASN1Tag.makeContextTag(1) );
                requestorName.decode( dec );
                dec.endOf( explicitTagLen );
            }

            // Clearing first makes decoding into a reused object replace the old list instead of
            // appending to it. The loop reads Requests until seqofLen is used up, so an empty
            // SEQUENCE OF leaves no requests.
            requests.removeAllElements();
            int seqofLen = dec.decodeSequenceOf();
            while( !dec.endOf(seqofLen) )
            {
                Request req = new Request();
                req.decode(dec);
                requests.addElement(req);
            }

            // Cleared before the optional [2] so extensions from an earlier state do not survive
            // when the field is absent.
            extensions.clear();
            nextTag = ASN1Tag.makeExplicitTag( 2 );
            if ( !dec.nextIsOptional( nextTag ) ) {
                int explicitTagLen = dec.decodeExplicit( ASN1Tag.makeContextTag(2));
                extensions.decode( dec );
                dec.endOf( explicitTagLen );
            }
            dec.endOf( tbsReqLen );
            // tbsChanged is not touched here, so the null cache is what forces getTBSRequest to
            // encode the decoded fields.
            cachedTBS = null;

            // Emptied before the optional signature so certificates from an earlier decode or sign
            // do not remain.
            certs.clear();  // signature.
            nextTag = ASN1Tag.makeExplicitTag( 0 );
            // No signature present: the getSigAlg* methods then dereference null and throw
            // NullPointerException, so call them only when a signature was decoded.
            if ( dec.nextIsOptional( nextTag ) ) {
                sigAlg=null;
                signature=new ASN1BitString();
            }
            else {
                int explicitTagLen1 = dec.decodeExplicit( ASN1Tag.makeContextTag(0));
                {
                    int sigLen = dec.decodeSequence();
                    // An existing AlgorithmID is reused and overwritten by its own decode.
                    if( sigAlg==null ) sigAlg = new AlgorithmID();
                    sigAlg.decode( dec );
                    signature = dec.decodeBitString();
                    nextTag = ASN1Tag.makeExplicitTag( 0 );
                    {
                        if ( !dec.nextIsOptional( nextTag ) ) {
                            int explicitTagLen = dec.decodeExplicit( ASN1Tag.makeContextTag(0) );
                            certs.decode( dec );
                            dec.endOf( explicitTagLen );
                        }
                    }
                    dec.endOf( sigLen );
                }
                dec.endOf( explicitTagLen1 );
            }
        }
        dec.endOf( outerSeqLen );
    }

    /**
     * Encodes the OCSPRequest
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        // The TBS bytes come from getTBSRequest and are inserted as-is with encodeAny, so the
        // emitted TBS matches the bytes sign passed to doSign.
        int sequenceLen = enc.encodeSequence();

        //tbsRequest
        enc.encodeAny( getTBSRequest() );

        //optionalSignature
        if( (signature != null) && (sigAlg != null) )
        {
            // Reached only when both sigAlg and signature are set, which means after a decoded
            // signature or a sign call.
            int explicitLen = enc.encodeExplicit( ASN1Tag.makeContextTag(0));
            {
                int sigSeqLen = enc.encodeSequence();
                {
                    sigAlg.encode( enc );
                    enc.encodeBitString( signature );
                    if( certs.size()>0 )
                    {
                        int certsLen = enc.encodeExplicit( ASN1Tag.makeContextTag(0));
                        {
                            certs.encode(enc);
                        }
                        enc.endOf( certsLen );
                    }
                }
                enc.endOf( sigSeqLen );

            }
            enc.endOf( explicitLen );
        }

        enc.endOf( sequenceLen );
    }

    /**
     * Returns encoded form
     */
    public byte[] getEncoded() throws ASN1Exception
    {
        // A full re-encode is needed when the TBS changed, when a signature was added, or when no
        // encoding exists yet. The getTBSRequest call inside encode clears tbsChanged.
        if( tbsChanged || modified || (encoded==null) ) {
            DEREncoder denc = new DEREncoder();
            this.encode(denc);
            encoded = denc.toByteArray();
            // The bytes are taken out before finish is called on the encoder.
            denc.finish();
            modified = false;
        }
        return this.encoded;
    }

    /**
     * Return encoded extension value.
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
     * Gets Request object at given index.
     */
    public Request getRequestAt( int idx )
    {
        // Out-of-range indexes return null instead of throwing. With two requests, index 2 or -1
        // gives null.
        if( idx<0 || idx>requests.size()-1 ) {
            return null;
        }
        return (Request)requests.elementAt( idx );
    }

    /**
     * Gets Request objects as Enumeration.
     */
    public Enumeration getRequests()
    {
        // The Enumeration walks the live Vector, so adds made during iteration can show up in it.
        return requests.elements();
    }

    /**
     * Gets algorithm name for signature
     */
    public String getSigAlgName()
    {
        return sigAlg.getAlgName();
    }

    /**
     * Gets signature algorithm oid
     */
    public String getSigAlgOID()
    {
        return sigAlg.getAlg();
    }

    /**
     * Gets signature algorithm parameters
     */
    public byte[] getSigAlgParams()
    {
        return sigAlg.getParameter();
    }

    /**
     * Gets signature
     */
    public byte[] getSignature()
    {
        return signature.getAsByteArray();
    }


    /**
     * Gets TBSRequest encoded in DER format.
     */
    public byte[] getTBSRequest() throws ASN1Exception
    {
        // The cache is returned only when it exists and no mutator or sign call has run since it
        // was built.
        if( tbsChanged==false && cachedTBS!=null ) {
            return cachedTBS;
        }

        DEREncoder enc = new DEREncoder();
        {
            int tbsReqLen = enc.encodeSequence();

            //version is optional (default v1)
            if( version > 1 ) {
                // Written only for versions above v1, because DEFAULT v1 must be left out in DER.
                int nativeType = ASN1Tag.makeContextTag( 0 );
                int explicitTagLen = enc.encodeExplicit( nativeType );
                enc.encodeInteger( version -1 );
                enc.endOf( explicitTagLen );
            }

            if( !requestorName.isNullName() ) {
                int nativeType = ASN1Tag.makeContextTag( 1 );
                int explicitTagLen = enc.encodeExplicit( nativeType );
                requestorName.encode( enc );
                enc.endOf( explicitTagLen );
            }

            // Requests are encoded in insertion order. An empty list still gives an empty SEQUENCE
            // OF, since requestList is mandatory.
            int seqofLen1 = enc.encodeSequenceOf();
            for( int i=0;i<requests.size();i++ )
            {
                Request req = (Request)requests.elementAt(i);
                req.encode(enc);
            }
            enc.endOf( seqofLen1 );

            //requestExtensions is optional
            if( extensions.size()>0 )
            {
                int nativeType = ASN1Tag.makeContextTag( 2 );
                int explicitTagLen = enc.encodeExplicit( nativeType );
                extensions.encode( enc );
                enc.endOf( explicitTagLen );
            }
            enc.endOf( tbsReqLen );
        }
        // Storing the bytes and clearing the flag lets encode, sign and verify share one encoding
        // until the next change.
        cachedTBS = enc.toByteArray();
        tbsChanged = false;
        return cachedTBS;
    }

    /**
     * Returns if request is signed.
     */
    public boolean isSigned()
    {
        // Depends only on sigAlg, which decode sets when a signature is present and every sign
        // path sets.
        return ( sigAlg!=null && sigAlg!=null );
    }

    /**
     * Removes extension
     */
    public void removeExtension(String oid) {
        tbsChanged = true;
        extensions.remove(oid);
    }

    /**
     * Sets hash Algorithm
     * @param hashAlg name of hash algorithm.
     */
    public void setHashAlg(String hashAlg) {
        this.hashAlg = hashAlg;
    }

    /**
     * Signs ocsp request.
     */
    public void sign( PrivateKey pri, AlgorithmID algID )
        throws OCSPException {
        // Entry 10 is used as the count, and derived values as the offset and seed, to rebuild the
        // default hash name that is passed as hashAlg.
        int tableOfs = decodeTable[10];
        
        this.sign(pri, algID, decodeString(tableOfs, tableOfs-3, (tableOfs-3) | 0x2e)); 
    }
    
    /**
     * Signs ocsp request.
     */
    public void sign( PrivateKey pri, AlgorithmID algID, String hashAlg )
        throws OCSPException {
        try
        {
            // The stored AlgorithmID is what encode writes later, while doSign gets algID's name
            // together with the hashAlg argument.
            sigAlg = (AlgorithmID)algID.clone();
            tbsChanged = true; // forces the TBSRequest to be re-encoded
            // The signature is computed over the freshly cached TBS bytes, which are the same
            // bytes encode later emits.
            byte[] sign = new INISignature().doSign( pri , getTBSRequest() , algID.getAlgName(), hashAlg );
            signature.setByteArray( sign );
            // Setting modified makes getEncoded re-encode so the new signature appears in its
            // output.
            modified = true;
        }
        catch( Exception e )
        {
            // Any failure, including one from doSign, is wrapped here. sigAlg has already been
            // replaced and tbsChanged has already been set by this point.
            throw new OCSPException( e );
        }
    }
    
    /**
     * Signs ocsp request.
     */
    public void sign( PrivateKey pri, String sigAlgName, Object algParam )
        throws OCSPException {
        int tableOfs = decodeTable[10];
        this.sign(pri, sigAlgName, algParam, decodeString(tableOfs, tableOfs-3, (tableOfs-3) | 0x2e));
    }      

    /**
     * Signs ocsp request.
     */
    public void sign( PrivateKey pri, String sigAlgName, Object algParam, String hashAlg)
        throws OCSPException {
        try
        {
            // A non-AlgorithmID algParam throws ClassCastException inside the try, which is
            // wrapped as OCSPException. The sigAlgName given to doSign is independent of the
            // sigAlg that gets encoded.
            sigAlg = (AlgorithmID)algParam;
            tbsChanged = true; // forces the TBSRequest to be re-encoded
            byte[] sign = new INISignature().doSign( pri , getTBSRequest(), sigAlgName, hashAlg );
            signature.setByteArray( sign );
            modified = true;
        }
        catch( Exception e )
        {
            throw new OCSPException( e );
        }
    }

    /**
     * Signs ocsp request.
     */
    public void sign( X509Certificate cert, PrivateKey pri,
                      AlgorithmID algID ) throws OCSPException {
        int tableOfs = decodeTable[10];
        this.sign(cert, pri, algID, decodeString(tableOfs, tableOfs-3, (tableOfs-3) | 0x2e));
    }

    /**
     * Signs ocsp request.
     */
    public void sign(X509Certificate cert, PrivateKey pri,
                     AlgorithmID algID, String hashAlg) throws OCSPException {
        if( cert instanceof X509CertImpl ) {
            // Filling requestorName before signing puts the signer's subject into the signed TBS,
            // because the later sign call sets tbsChanged.
            requestorName.set( (GeneralNameInterface)((X509CertImpl)cert).getSubjectDN() );
        }
        else {
            // Certificates other than X509CertImpl give a directoryName built from the string form
            // of their subject DN.
            requestorName.set( 4, // directoryName
                               cert.getSubjectDN().toString() );
        }

        // The signer certificate travels in the Signature's [0] certs so a responder can get the
        // key from it.
        certs.add( cert );

        sign(pri, algID, hashAlg);
    }

    /**
     * Signs ocsp request.
     */
    public void sign(X509Certificate signCert, PrivateKey pri,
                     String sigAlgName, Object algParam, String hashAlg) throws OCSPException {
        if( signCert instanceof X509CertImpl ) {
            requestorName.set( (GeneralNameInterface)((X509CertImpl)signCert).getSubjectDN() );
        }
        else {
            requestorName.set( 4, // directoryName
                               signCert.getSubjectDN().toString() );
        }

        // Same ordering as the other certificate overload: set the name, append the certificate,
        // then sign.
        certs.add( signCert );
        x509=signCert;
        sign(pri, sigAlgName, algParam, hashAlg);
    }

    /**
     * Gets size of ocsp request list.
     */
    public int size()
    {
        return requests.size();
    }
    
    /**
     * Verifies signature.
     */
    public void verify(PublicKey pub) throws OCSPException 
    {
        int tableOfs = decodeTable[10];
        this.verify(pub, decodeString(tableOfs, tableOfs-3, (tableOfs-3) | 0x2e));
    }
    
    /**
     * Verifies signature.
     */
    public void verify(PublicKey pub, String hashAlg) throws OCSPException 
    {
        boolean invalid;
        try {
        	int i2 = decodeTable[11];
            // Builds the name passed to doVerify. If the signature algorithm name contains a
            // second rebuilt string, the part before it is used; otherwise a rebuilt default is
            // used. Without a signature, getSigAlgName throws, and that is wrapped as
            // OCSPException.
            String hash = decodeString(i2+1, decodeTable[30], (decodeSeed) & 0xef);
            int idx = getSigAlgName().indexOf(decodeString(i2+1, -decodeTable[2], i2+1));
            String sigAlgName = 
                (idx >= 0) ? getSigAlgName().substring(0, idx) : hash;
            
            // For a decoded request, the bytes checked are those produced by re-encoding the
            // decoded TBS fields, since decode empties the cache.
            invalid = 
                !new INISignature().doVerify(pub, getTBSRequest(), 
                                            getSignature(), sigAlgName);        
        } catch (Exception e) {
            throw new OCSPException(e);
        }
        // A false result from doVerify (signature does not match) raises an exception with a
        // message rebuilt from the table.
        if (invalid) 
        {
        	int i = -decodeTable[22];
            throw new OCSPException(decodeString(i, i, decodeSeed+1));
        }
    }   
}
