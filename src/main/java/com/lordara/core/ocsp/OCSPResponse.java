package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.io.InputStream;

/**
 * OCSPResponse class encodes and decodes OCSP response in asn1 format.<br>
 * 
 * OCSP response is a response from OCSP server after OCSP request is send to
 * OCSP server. It contains status and validity information of
 * certificates.<br>
 * 
 * <pre>
 * OCSPResponse ::= SEQUENCE {
 *       responseStatus         OCSPResponseStatus,
 *       responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 * 
 *  OCSPResponseStatus ::= ENUMERATED {
 *       successful            (0),  --Response has required content
 *       malformedRequest      (1),  --Request illegal
 *       internalError         (2),  --Errors on server side
 *       tryLater              (3),  --(after such error) retry
 *       -- (4) is not used
 *       sigRequired           (5),  --request must be signed
 *       unauthorized          (6)   --service unauthorized
 *   }
 * 
 *   ResponseBytes ::=       SEQUENCE {
 *       responseType   OBJECT IDENTIFIER,
 *       response       OCTET STRING -- DER-encoded BasicOCSPResponse
 *   }
 * </pre>
 * </p>
 *
 */
public class OCSPResponse extends ASN1Object
{
	/**
	 * Read only by decode, which rebuilds from it the response type string it compares against.
	 */
	private final static byte[] decodeTable = 
	   { (byte) 0x55, (byte) 0x75, (byte) 0x73, (byte) 0x8f, (byte) 0x03, (byte) 0xfb, (byte) 0x05,
	     (byte) 0xf8, (byte) 0x08, (byte) 0xfd, (byte) 0x03, (byte) 0xf9, (byte) 0x07, (byte) 0xf9,
	     (byte) 0x07, (byte) 0xf7, (byte) 0x09, (byte) 0xfa, (byte) 0xfc, (byte) 0x0a, (byte) 0xfd,
	     (byte) 0x03, (byte) 0xfd };
    /**
     * These values mirror OCSPResponseStatus; 4 is unassigned.
     */
    public final static int SUCCESSFUL = 0; //Response has required content
    public final static int MALFORMED_REQUEST = 1; //Request illegal
    public final static int INTERNAL_ERROR = 2; //Errors on server side
    public final static int TRY_LATER = 3; //(after such error) retry
    public final static int SIG_REQUIRED = 5; //request must be signed
    public final static int UNAUTHORIZED = 6; //service unauthorized 
    
    private int status;
    private OCSPResponseType response; 
    
    /**
     * Constructor.
     * 
     */
    public OCSPResponse()
    {
        this.modified = true;
        this.status = SUCCESSFUL;
        this.response = null;
    }

    /**
     * Constructor.
     * 
     */
    public OCSPResponse(int status)
    {
        // Stores the status unchecked, and the response is left null.
        this.status = status;
        this.modified = true;
        this.response = null;
    }    

    /**
     * Constructor.
     * 
     */
    public OCSPResponse(int status, OCSPResponseType response)
    {
        // Unlike setStatus, this pairs any status with a response and does not drop the response.
        this.status = status;
        this.response = response;
        this.modified = true;
    }

    /**
     * Constructor with input stream.
     * @param in input stream
     */
    public OCSPResponse(InputStream in) throws ASN1Exception
    {
        this();
        decode(new DERDecoder(in));
        // No copy of the stream input is kept, so modified stays true, unlike the byte-array
        // constructor.
        this.modified = true;
    }
    
    /**
     * Constructor with encode byte array.
     * 
     */
    public OCSPResponse(byte[] encoded) throws ASN1Exception
    {
        this();
        decode(new DERDecoder(encoded));
        // Keeps a copy of the input and clears modified, pairing the encoded bytes with the
        // decoded state.
        this.encoded = encoded.clone();
        this.modified = false;
    }

    /**
     * Decodes the data.
     * 
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        int outerSequenceLen = dec.decodeSequence();
        {
            // Taken without a range check; values outside the constants are kept as they are.
            this.status = dec.decodeEnumeration();

            int nextTag = ASN1Tag.makeExplicitTag( 0 );
            if( dec.nextIsOptional( nextTag ) ) {
                response = null; //not present.
            }
            else {
                int explicitTagLen = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                {
                    int sequenceLen = dec.decodeSequence();
                    {
                    	ASN1OID oid = dec.decodeObjectIdentifier();
                        byte[] tmp = dec.decodeOctetString();

                        // rebuild the type string from the obfuscation table
                        byte[] decode = decodeTable;
                        // Builds 20 chars: the first is 49, and each next one subtracts the next
                        // table byte, reading indices 4 through 22.
                        byte[] typeBuf = new byte[20];
                        int decodeIx = 3;
                        int c = 49;
                        if (decode == null) {
                            c -= 19;
                        }
                        for (int i = 0; ; i++) {
                            typeBuf[i] = (byte) c;
                            decodeIx++;
                            if (i == 19) {
                                break;
                            }
                            c -= decode[decodeIx];
                        }

                        // A matching type is parsed as BasicResponse. Any other type is kept as a
                        // RAWResponse with its raw octets, so it still encodes back out.
                        if(oid.equals(new String(typeBuf, 0)))
                        {
                        	BasicResponse basicResp = new BasicResponse();
                        	basicResp.set(oid, tmp);
                        	response = basicResp;
                        }
                        else 
                        {
                        	RAWResponse rawResp = new RAWResponse();
                        	rawResp.set(oid, tmp);
                        	response = rawResp;                            
                        }
                    }
                    dec.endOf( sequenceLen );
                }
                dec.endOf( explicitTagLen );
            }
        }
        dec.endOf( outerSequenceLen );
    }

    /**
     * Encodes the data.
     * 
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        int sequenceLen = enc.encodeSequence();
        {
            enc.encodeEnumeration( status );
            // responseBytes is written only when a response is set.
            if( response!=null ) {
                int explicitTagLen = enc.encodeExplicit( ASN1Tag.makeContextTag(0) );
                {
                    int sequenceLen1 = enc.encodeSequence();
                    {
                        enc.encodeObjectIdentifier( response.getType() );
                        enc.encodeOctetString( response.getEncoded() );
                    }
                    enc.endOf( sequenceLen1 );
                }
                enc.endOf( explicitTagLen );
            }
        }
        enc.endOf( sequenceLen );
    }

    /**
     * Gets OCSPResponseType object.
     */
    public OCSPResponseType getResponse()
    {
        return response;
    }

    /**
     * Gets response type.
     */
    public String getResponseType()
    {
        // Returns null when there is no response, for example after a non-successful setStatus.
        if ( response == null ) return null;
        return response.getType().get();
    }

    /**
     * Gets status.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Sets OCSPResponseType.
     */
    public void setResponse(OCSPResponseType response)
    {
        this.modified = true;
        this.response = response;
    }

    /**
     * Sets status.
     */
    public void setStatus(int status)
    {
        this.modified = true;
        this.status = status;
        // Any status other than SUCCESSFUL drops the response, so it is encoded without
        // responseBytes.
        if( status != SUCCESSFUL ) {
          response = null;  
        }
    }
}
