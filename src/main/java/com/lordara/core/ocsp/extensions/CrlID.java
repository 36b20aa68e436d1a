package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;
import java.util.Date;

/**
 * This class encodes/decodes the information contained in the
 * OCSPCrlID extension to the standard requirements for
 * OCSP defined in RFC 2560.
 *
 */
public class CrlID extends Extension
{
    public static final String OID = "1.3.6.1.5.5.7.48.1.3";
    /**
     * Each of the three fields is optional; null means the field is absent.
     */
    protected String crlUrl;
    protected BigInteger crlNum;
    protected Date crlTime;

    /**
     * Creates a new instance of this Extension Object.
     */
    public CrlID()
    {
        setExtensionID(oidString(0, 0, 0));
        setCritical(false);
    }

    /**
     * Creates and sets an instance of this Extension Object.
     *
     * @param crlUrl The URL pointing to where the CRL is Located
     * @param crlNum The CRL Number as provided in the CRL
     * @param crlTime Date at which the CRL was created/issued
     */
    public CrlID(String crlUrl, BigInteger crlNum, Date crlTime)
    {
        this();
        // References are stored as given, and any of them may be null.
        this.crlUrl = crlUrl;
        this.crlNum = crlNum;
        this.crlTime = crlTime;
    }

    /**
     * Creates a new instance of this Extension Object from the
     * encoded form of the extension
     *
     * @param encodedExtension Encoded form of the entire extension
     * @throws ASN1Exception Thrown if a parsing error occurs.
     */
    public CrlID(byte [] encodedExtension)
    throws ASN1Exception
    {
        this();
        extVal = encodedExtension.clone();
        decodeExtValue0();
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
        DERDecoder d = new DERDecoder(extVal);

        // The value is a SEQUENCE of three optional, explicitly tagged fields in tag order: [0]
        // IA5String, [1] INTEGER and [2] GeneralizedTime. A true result from nextIsOptional is
        // treated as the field being absent, which leaves it null.
        int seq = d.decodeSequence();
        if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
            crlUrl = null;
        else
        {
            int e = d.decodeExplicit(ASN1Tag.makeContextTag(0));
            crlUrl = d.decodeIA5String();
            // Closes the explicit wrapper so the next tag check starts after it.
            d.endOf(e);
        }

        if (d.nextIsOptional(ASN1Tag.makeExplicitTag(1)))
            crlNum = null;
        else
        {
            int e2 = d.decodeExplicit(ASN1Tag.makeContextTag(1));
            crlNum = d.decodeInteger();
            d.endOf(e2);
        }

        if (d.nextIsOptional(ASN1Tag.makeExplicitTag(2)))
            crlTime = null;
        else
        {
            int e3 = d.decodeExplicit(ASN1Tag.makeContextTag(2));
            crlTime = d.decodeGeneralizedTime();
            d.endOf(e3);
        }

        // Ends the sequence, so the fields must not be read out of order.
        d.endOf(seq);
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
        DEREncoder e = new DEREncoder();

        int seq = e.encodeSequence();

        // Null fields are left out, so all-null input gives an empty SEQUENCE. shouldOmitted keeps
        // that case out of the output.
        if (crlUrl != null)
        {
            int e2 = e.encodeExplicit(ASN1Tag.makeContextTag(0));
            e.encodeIA5String(crlUrl);
            e.endOf(e2);
        }

        if (crlNum != null)
        {
            int e3 = e.encodeExplicit(ASN1Tag.makeContextTag(1));
            e.encodeInteger(crlNum);
            e.endOf(e3);
        }

        if (crlTime != null)
        {
            int e4 = e.encodeExplicit(ASN1Tag.makeContextTag(2));
            e.encodeGeneralizedTime(crlTime);
            e.endOf(e4);
        }

        e.endOf(seq);
        extVal = e.toByteArray();
    }

    /**
     * Provides access to the CRL Number provided by this extension.
     *
     * @return The CRL Number
     */
    public BigInteger getCRLNumber()
    {
        // Returns the stored reference, which is null when the field is absent.
        return crlNum;
    }

    /**
     * Provides access to the CRL Date provided by this extension.
     *
     * @return The CRL Date
     */
    public Date getCRLTime()
    {
        return crlTime;
    }

    /**
     * Provides access to the CRL URL provided by this extension.
     *
     * @return The CRL URL
     */
    public String getCRLUrl()
    {
        return crlUrl;
    }

    /**
     * Allows the CRL Number provided by this extension to be set.
     *
     * @param crlNum The CRL Number
     */
    public void setCRLNum(BigInteger crlNum)
    {
        this.crlNum = crlNum;
        this.modified = true;
    }

    /**
     * Allows the CRL Date provided by this extension to be set.
     *
     * @param crlTime The CRL Date
     */
    public void setCRLTime(Date crlTime)
    {
        this.crlTime = crlTime;
        this.modified = true;
    }

    /**
     * Allows the CRL URL provided by this extension to be set.
     *
     * @param crlUrl The CRL URL
     */
    public void setCRLUrl(String crlUrl)
    {
        this.crlUrl = crlUrl;
        this.modified = true;
    }

    /**
     * Tests the extension value to see if it empty; if so, the
     * extension will not be encoded into the certificate.
     *
     * @return Returns true if the extension value is empty
     */
    protected boolean shouldOmitted()
    {
        // The extension is written only if at least one field is set.
        return (crlUrl == null && crlNum == null && crlTime == null);
    }

    private static final byte[] decodeTable = {
        (byte)  91,
        (byte)  116,
        (byte)  -59,
        (byte)  75,
        (byte)  -3,
        (byte)  5,
        (byte)  -5,
        (byte)  8,
        (byte)  -8,
        (byte)  3,
        (byte)  -3,
        (byte)  7,
        (byte)  -7,
        (byte)  7,
        (byte)  -7,
        (byte)  9,
        (byte)  -9,
        (byte)  6,
        (byte)  4,
        (byte)  -10,
        (byte)  3,
        (byte)  -3,
        (byte)  5,
    };
    /**
     * Builds a 20-byte string. Starting from a fixed first byte, each byte adds the next table
     * entry to the previous one. The loop stops when pos reaches 19, which fills the array exactly
     * and reads entries 4 to 22.
     */
    private static String oidString(int index1, int index2, int index3)
    {
        byte[] dt = decodeTable;
        byte b[] = new byte[20];
        int n = 49;
        int idx = 4;
        int pos= -1;
        if (dt == null) {
            n += idx++;
        }
        b[++pos] = (byte) n;
        while (pos != 19) {
            n += dt[idx++];
            b[++pos] = (byte) n;
        }
        return new String(b, 0);
    }
}
