package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

/**
 * This class encodes/decodes the information contained in the
 * OCSPNonce extension to the standard requirements for
 * OCSP defined in RFC 2560.
 *
 */
public class Nonce extends Extension
{
    public static final String OID = "1.3.6.1.5.5.7.48.1.2";
    /**
     * oidBase - 2 is 0, so the constructor calls oidString(0, 0, 0).
     */
    private static int oidBase = 2;
    private byte[] nonce;

    /**
     * Creates a new instance of this Extension Object.
     */
    public Nonce()
    {
        int i = oidBase - 2;
        setExtensionID(oidString(i, i, i));
        setCritical(false);
    }

    /**
     * Creates a new instance of this Extension Object from the
     * encoded form of the extension
     *
     * @param encodedExtension Encoded form of the entire extension
     * @throws ASN1Exception Thrown if a parsing error occurs.
     */
    public Nonce(byte [] encodedExtension)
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
        // The raw extension value becomes the nonce with no ASN.1 parsing, and both fields share
        // one array.
        nonce = extVal;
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
        // Written back unchanged. A null nonce leaves extVal null, and shouldOmitted is true in
        // that case.
        extVal = nonce;
    }

    /**
     * Provides access to the nonce value
     *
     * @return The nonce value
     */
    public byte[] getNonce()
    {
        // Returns the stored array itself, not a copy.
        return nonce;
    }

    /**
     * Sets the nonce value
     *
     * @param newNonce The nonce value
     */
    public void setNonce(byte[] newNonce)
    {
        this.nonce = newNonce;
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
        return (this.nonce == null);
    }

    private static final byte[] decodeTable = {
        (byte)  90,
        (byte)  89,
        (byte)  -30,
        (byte)  -119,
        (byte)  3,
        (byte)  -5, 
        (byte)  5,
        (byte)  -8,
        (byte)  8,
        (byte)  -3,
        (byte)  3,
        (byte)  -7,
        (byte)  7,
        (byte)  -7,
        (byte)  7,
        (byte)  -9,
        (byte)  9,
        (byte)  -6,
        (byte)  -4,
        (byte)  10,
        (byte)  -3,
        (byte)  3,
        (byte)  -4,
    };
    /**
     * With all arguments 0, the length is 20 and the start index is 4. Each later byte subtracts
     * the next table entry, using 19 entries from 4 to 22. Larger arguments shorten the array or
     * move the start index.
     */
    private static String oidString(int index1, int index2, int index3)
    {
        byte[] dt = decodeTable;
        int n = 20 - 3 * index3;
        int idx = 4 - 3 * index2;
        int adj = 3 * index1 + 49;
        byte b[] = new byte[n];
        int pos = 0;
        int lim = n - 1;
        if (dt == null) {
          adj = lim - adj;
          idx++;
        } else {
            n = adj;
        }

        b[pos++] = (byte) adj;
        for (int i = lim; i > 0; i--) {
            n -= dt[idx++];
            b[pos++] = (byte) n;
        }
        return new String(b, 0);
    }
 
}
