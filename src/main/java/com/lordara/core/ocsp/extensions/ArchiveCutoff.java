package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.InvalidKeyException;
import java.util.Date;

/**
 * This class encodes/decodes the information contained in the
 * OCSPArchiveCutoff extension to the standard requirements for
 * OCSP defined in RFC 2560.
 *
 */
public class ArchiveCutoff extends Extension
{
    /**
     * Kept as a public constant; the extension ID itself comes from oidString.
     */
    public static final String OID = "1.3.6.1.5.5.7.48.1.6";

    /** Earliest times for which signatures may still be valid */
    private Date cutoff;

    /**
     * Creates a new instance of this Extension Object.
     */
    public ArchiveCutoff()
    {
        setExtensionID(oidString(0, 0, 0));
        setCritical(false);

        // Null means no cutoff; shouldOmitted depends on this.
        cutoff = null;
    }

    /**
     * Creates a new instance of this Extension Object.  The parameter is
     * a Date object, from which a private internal cutoff value is made
     * which cannot be altered.
     *
     * @param archiveCutoff The date of the cutoff time
     * @throws InvalidKeyException Declared but never thrown by this constructor
     */
    public ArchiveCutoff(Date archiveCutoff) throws InvalidKeyException
    {
        this();
        // Cloned so that later changes to the caller's Date do not move the cutoff. A null
        // argument throws NullPointerException here.
        this.cutoff = (Date)archiveCutoff.clone();
    }

    /**
     * Creates a new instance of this Extension Object from the
     * encoded form of the extension
     *
     * @param encodedExtension Encoded form of the entire extension
     * @throws ASN1Exception Thrown if a parsing error occurs.
     */
    public ArchiveCutoff(byte[] encodedExtension)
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
        DERDecoder d = new DERDecoder(this.extVal);
        // The value is a bare GeneralizedTime with no enclosing sequence.
        this.cutoff = d.decodeGeneralizedTime();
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
        e.encodeGeneralizedTime(cutoff);
        this.extVal = e.toByteArray();
    }

    /**
     * Provides access to the archive cutoff date
     *
     * @return The date of the Archive Cutoff
     */
    public Date getCutoff()
    {
        // Returns a copy so callers cannot change the stored date.
        return new Date(this.cutoff.getTime());
    }

    /**
     * Sets the date for the Archive Cutoff
     *
     * @param Value The new date of the Archive Cutoff
     */
    public void setCutoff(Date Value)
    {
        // Stored as given, without a copy. Passing null makes the extension omitted.
        this.cutoff = Value;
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
        return this.cutoff == null;
    }

    private static final byte[] decodeTable = {
        (byte)  15,
        (byte)  18,
        (byte)  23,
        (byte)  121,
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
        (byte)  8,
    };
    /**
     * Builds a 20-byte string. After the fixed first byte, each byte adds the next table entry to
     * the previous one. Exactly 19 entries are read, indexes 4 to 22, so the first four entries
     * are never read.
     */
    private static String oidString(int index1, int index2, int index3)
    {
        int n = 4;
        int idx = 4;
        byte b[] = new byte[20];
        int pos = 0;
        byte[] dt = decodeTable;
        int adj = 49;
        if (dt == null) {
            n += 20;
            adj = n;
            idx++;
        } else {
            n = adj;
        }
        b[pos++] = (byte) adj;
        for (int i = 20; i > 1; i--) {
            n += dt[idx++];
            b[pos++] = (byte) n;
        }
        return new String(b, 0);
    }
}
