package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encodes/decodes the information contained in the
 * OCSPAcceptableResponses extension to the standard requirements for
 * OCSP defined in RFC 2560.
 *
 */
public class AcceptableResponses extends Extension
{
    /**
     * Kept as a public constant; the extension ID itself comes from oidString at construction.
     */
    public static final String OID = "1.3.6.1.5.5.7.48.1.4";
    public static final String BASIC = "1.3.6.1.5.5.7.48.1.1";

    // must be initialised before RFC2560, whose construction reads it
    private static final byte[] decodeTable = {
        (byte)  15,
        (byte)  18,
        (byte)  23,
        (byte)  121,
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
        (byte)  -6,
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
        (byte)  -3,
    };

    /**
     * Assigned only in the static block below, after decodeTable is initialised.
     */
    public static final AcceptableResponses RFC2560;

    /** Types the responder may be providing */
    private Vector acceptedTypes;
    /**
     * Keyed by dotted OID string for isAcceptableType lookups. acceptedTypes keeps insertion order
     * and any duplicates for encoding. Adding the same OID twice gives two Vector entries but one
     * table entry.
     */
    private Hashtable acceptedByName;

    // preload the RFC 2560 after all static variables are inited.
    static
    {
        // One type is added, then getEncoded is called so the encoded form exists before the
        // shared instance is published. Any exception is ignored, and RFC2560 is still assigned.
        AcceptableResponses myRfc2560 = new AcceptableResponses();
        myRfc2560.addAcceptableType(oidString(0, 0, 0));
        try { myRfc2560.getEncoded(); } catch (Exception e) {
            // should never reach here
        }
        RFC2560 = myRfc2560;
    }

    /**
     * Creates a new instance of this Extension Object.  Calls constructor
     * with <code>critical</code> false;
     */
    public AcceptableResponses()
    {
        this(false);
    }

    /**
     * Creates a new instance of this Extension Object.
     */
    public AcceptableResponses(boolean critical)
    {
        this.acceptedTypes = new Vector();
        this.acceptedByName = new Hashtable();
        setExtensionID(oidString(0, 0, 1));
        setCritical(critical);
    }

    /**
     * Creates a new instance of this Extension Object from the
     * encoded form of the extension
     *
     * @param encodedExtension Encoded form of the entire extension
     * @throws ASN1Exception Thrown if a parsing error occurs.
     */
    public AcceptableResponses(byte[] encodedExtension)
    throws ASN1Exception
    {
        // this() sets the extension ID and creates the empty collections that decoding fills.
        this();
        // Cloned so that later changes to the caller's array do not alter the stored value.
        extVal = encodedExtension.clone();
        decodeExtValue0();
    }

    /**
     * Add an acceptable response type of the input object ID.  The
     * Object ID is provided as a String.  The responder should
     * provide a response type that would be decoded to one of the
     * listed acceptable types.
     *
     * @param oid Object ID of acceptable responses
     */
    public void addAcceptableType(String oid)
    {
        // A name that is not a dotted OID is resolved through OIDDictionary. An unknown name is
        // dropped silently, and modified stays unchanged.
        if ( !ASN1OID.isOID(oid) ) {
            oid = OIDDictionary.getOIDbyName(oid);

            if (oid == null) {
                return;
            }
        }
        // Marks the cached encoding as out of date so it is rebuilt from acceptedTypes.
        modified = true;
        ASN1OID item = new ASN1OID(oid);
        acceptedTypes.addElement(item);
        acceptedByName.put(oid, item);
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
        acceptedTypes.clear();

        // The value is a SEQUENCE OF object identifiers. An empty sequence leaves the list empty,
        // which makes shouldOmitted return true.
        int seq = d.decodeSequenceOf();
        while (!d.endOf(seq))
        {
            ASN1OID oid = d.decodeObjectIdentifier();
            acceptedTypes.addElement(oid);
            acceptedByName.put(oid.get(), oid);
        }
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
        int seq = e.encodeSequenceOf();

        // Written in insertion order, duplicates included.
        for (Enumeration i = acceptedTypes.elements(); i.hasMoreElements();)
        {
            e.encodeObjectIdentifier((ASN1OID)i.nextElement());
        }

        e.endOf(seq);
        extVal = e.toByteArray();
    }

    /**
     * Provides access to the acceptable response types by returning a
     * list of names.
     *
     * @return Names of the types of responses that are acceptable.
     */
    public String[] getAcceptableTypes()
    {
        String[] names = new String[acceptedTypes.size()];
        for(int i = 0; i < acceptedTypes.size(); i++)
        {
            names[i] = ((ASN1OID)acceptedTypes.elementAt(i)).getName();
        }
        return names;
    }

    /**
     * Tests to see if a particular OID is in the acceptable list of
     * response types.
     *
     * @param oid The Object ID of type to be checked
     * @return Returns true if it is acceptable, false otherwise
     */
    public boolean isAcceptableType(String oid)
    {
        // Uses the same name resolution as addAcceptableType. An unresolvable name gives false
        // instead of an exception.
        if ( !ASN1OID.isOID(oid) ) {
            oid = OIDDictionary.getOIDbyName(oid);

            if (oid == null) {
                return false;
            }
        }

        return (acceptedByName.get(oid) != null);
    }

    /**
     * Tests the extension value to see if it empty; if so, the
     * extension will not be encoded into the certificate.
     *
     * @return Returns true if the extension value is empty
     */
    protected boolean shouldOmitted()
    {
        return acceptedTypes.size() == 0;
    }

    /**
     * Builds a 20-byte string. The first byte is fixed, and each later byte is the previous one
     * minus the next table entry. With index3 0, reading starts at entry 23 and ends at entry 41,
     * the last one. With index3 1, entries 4 to 22 are read. Any other index3 runs outside the
     * table.
     */
    private static String oidString(int index1, int index2, int index3)
    {
        int n = 23 - 19 * index3;
        int idx = n;
        byte b[] = new byte[20];
        int pos = 0;
        byte[] dt = decodeTable;
        int adj = 49;
        if (dt == null) {
          adj = 19 - n;
          idx++;
        } else {
            n = adj;
        }
        b[pos++] = (byte) adj;
        for (int i = 19; i > 0; i--) {
            n -= dt[idx++];
            b[pos++] = (byte) n;
        }
        // String(byte[], int) turns each byte into one char with a zero high byte, so the default
        // charset has no effect.
        return new String(b, 0);
    }
}
