package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.AuthorityInfoAccess;

/**
 * This class encodes/decodes the information contained in the
 * OCSPServiceLocator extension to the standard requirements for
 * OCSP defined in RFC 2560.
 *
 */
public class ServiceLocator extends AuthorityInfoAccess
{
    /**
     * Kept as a public constant; the extension ID itself comes from oidString.
     */
    public static final String OID = "1.3.6.1.5.5.7.48.1.7";
    protected Name issuer;

    /**
     * Creates a new instance of this Extension Object.  Creates an
     * empty Name to contain the issuer.
     */
    public ServiceLocator()
    {
        // issuer starts as an empty Name so that setIssuer(String) has an object to fill.
        setExtensionID(oidString(0, 0, 0));
        setCritical(false);
        issuer = new Name();
    }

    /**
     * Creates a new instance of this Extension Object from the
     * encoded form of the extension
     *
     * @param encodedExtension Encoded form of the entire extension
     * @throws ASN1Exception Thrown if a parsing error occurs.
     */
    public ServiceLocator(byte [] encodedExtension)
        throws ASN1Exception
    {
        this();
        this.extVal = encodedExtension.clone();
        this.decodeExtValue0();
    }

    /**
     * This method parses the extension value octet string according
     * to ASN1 grammar for the extension and sets the values.  The
     * object is required to store the parsed value for access and to
     * aid in the encoding process.
     *
     * @exception ASN1Exception thrown if an error occurs parsing ASN.1
     */
    protected void decodeExtValue()
        throws ASN1Exception
    {
        // The full encoding is kept in tem. extVal briefly holds only the inner element, so
        // super.decodeExtValue parses just that part. It is restored afterwards, and reordering
        // these steps would hand the wrong bytes to the superclass.
        byte [] tem = this.extVal;

        DERDecoder d = new DERDecoder(tem);

        int seq = d.decodeSequence();

        // The issuer Name comes first, and the remaining element belongs to AuthorityInfoAccess.
        this.issuer.decode(d);
        this.extVal = d.decodeAnyAsByteArray();
    
        d.endOf(seq);

        super.decodeExtValue();
        this.extVal = tem;
    }

    /**
     * This method encodes the extension value as an octet string
     * which is set as the internal variable.  If there is a problem
     * encoding, an exception is thrown.
     *
     * @exception ASN1Exception thrown if an error occurs during encoding
     */
    protected void encodeExtValue()
    throws ASN1Exception
    {
        // The superclass writes its encoding into extVal first. That encoding is then wrapped
        // after the issuer.
        super.encodeExtValue();

        DEREncoder e = new DEREncoder();

        int seq = e.encodeSequence();
        this.issuer.encode(e);
        e.encodeAny(this.extVal);
        e.endOf(seq);
        
        this.extVal = e.toByteArray();
    }
 
    /**
     * Provides access to the responder's issuer's Name object/
     * Distinguished Name.
     *
     * @return The responder's issuer
     */
    public Name getIssuer()
    {
        return this.issuer;
    }
 
    /**
     * Allows a Name to be set as the issuer.
     *
     * @param nm The Name object/Distinguished Name of the issuer
     */
    public void setIssuer(Name nm)
    {
        // Replaces the object, so later setIssuer(String) calls change the Name passed in here.
        this.issuer = nm;
    }

    /**
     * Allows a string representing a Distinguished Name of the responder's
     * issuer to be provided and put inside a Name object.
     *
     * @param dn The Distinguished Name of the responder's issuer
     */
    public void setIssuer(String dn)
    {
        this.issuer.set(dn);
    }

    /**
     * Tests the extension value to see if it empty; if so, the
     * extension will not be encoded into the certificate.
     *
     * @return Returns true if the extension value is empty
     */
    protected boolean shouldOmitted()
    {
        // Omission depends only on the superclass state; an issuer alone does not cause the
        // extension to be written.
        return super.shouldOmitted();
    }

    private static final byte[] decodeTable = {
        (byte) 120,
        (byte) -70,
        (byte) -14,
        (byte) -65,
        (byte) 3,
        (byte) -5,
        (byte) 5,
        (byte) -8,
        (byte) 8,
        (byte) -3,
        (byte) 3,
        (byte) -7,
        (byte) 7,
        (byte) -7,
        (byte) 7,
        (byte) -9,
        (byte) 9,
        (byte) -6,
        (byte) -4,
        (byte) 10,
        (byte) -3,
        (byte) 3,
        (byte) -9,
    };
    /**
     * Builds a 20-byte string. From a fixed first byte, each later byte subtracts the next table
     * entry, reading indexes 4 to 22.
     */
    private static String oidString(int index1, int index2, int index3)
    {
        byte[] dt = decodeTable;
        byte b[] = new byte[20];
        int n = '1';
        int idx = 4;
        int pos= -1;
        byte adj = 0;
        if (dt == null) {
            n = 19 - idx;
            idx++;
        }
        b[++pos] = (byte) n;
        while (pos != 19) {
            adj = dt[idx++];
            n -= adj;
            b[++pos] = (byte) n;
        }
        return new String(b, 0);
    }
}
