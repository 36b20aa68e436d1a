/*
 * Abstract base for a PKCS#8-style private key: a SEQUENCE of version, algorithm identifier, key
 * octets and an optional [0]-tagged attribute set. The constructors and decode(ASN1) wrap their
 * input in ASN1Info and call parse, which fills the fields and hands the key octets to the
 * subclass's decode(byte[]). In the other direction, createPrivateKeyInfo rebuilds asn1Info from
 * the current fields and the subclass's encode(). getEncoded does this on each call, while toASN1
 * and writeTo emit whatever asn1Info last held.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.ASN1Structure;
import com.lordara.license.crypto.asn1.ASN1Type;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.ConSpec;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.OctetString;
import com.lordara.license.crypto.asn1.SEQUENCE;
import com.lordara.license.crypto.asn1.SET;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public abstract class PKCS8PrivateKeyInfo implements ASN1Structure {

    /**
     * 16-bit table for decodeString; each character after the first is the previous one minus an
     * entry plus 2062.
     */
    private static final short STRING_DATA[] = new short[] {
            121, -90, -43, 48, 5734, -12390, 18922, 2642, -3222, -10094, 16409, 4911, 4718,
            -17790, 2642, -3222, -10094, 16409, 4911, 6402, -19474, 17000, 2847, 6139, 2034, -17736, 2088, -4266, 2034,
            -8638, 16906, 5338, -16058, 19474, 845, -14134, -17790, 17122, -12998, 17942, -13818, 17000, 6976, -17790,
            2027, 2018, 2063, 2089, 2033, 2073, 2064, 2129, 14162, 10994, -4479, 7371, 2034, -17724, 14218, 7990,
            -16022, 13378, 1682, 2078, 12422, -19250, 16550, 3297, 6139, 2034, -17724, 2067, 2070, 2046, 2110, 2041,
            2050, 2064, 2125, 2003, 2057, 2067, 2051, 2077, 2064, 2057, 2120, 2000, 2065, 2068, 2060, 2053, 2057, 2076,
            2117, 2009, 2047, 2055, 2071, 2058, 2067, 2127, 2011, 2044, 2067, 2123, 2065, 2043, 2011, 2062, 2064, 2071,
            2069, 2043, 2063, 2077
    };

    /**
     * Used only as tagOffsetSeed & 120 when building the wrong-tag message.
     */
    private static int tagOffsetSeed = 161;
    /**
     * Set by parse from component 1, or by a subclass before createPrivateKeyInfo, which calls
     * toASN1 on it.
     */
    protected AlgorithmID privateKeyAlgorithm;

    private int version;
    private Attribute attributes[];
    /**
     * Null after the protected no-arg constructor until createPrivateKeyInfo runs, so toASN1 and
     * writeTo need that to happen first.
     */
    private ASN1Info asn1Info;
    /**
     * Per-instance cache for the attribute class that parse resolves.
     */
    private Class attributeClass;

    protected PKCS8PrivateKeyInfo() {}

    /**
     * An ASN1Exception from ASN1Info becomes CryptoException with a decoded prefix and the
     * original text; parse already throws CryptoException itself.
     */
    public PKCS8PrivateKeyInfo(ASN1 data) throws CryptoException
    {
        try
        {
            asn1Info = new ASN1Info(data);
            parse();
        }
        catch(ASN1Exception ex)
        {
            throw new CryptoException(decodeString(-16860, 27, 10) + ex.toString());
        }
    }

    public PKCS8PrivateKeyInfo(InputStream in) throws CryptoException, IOException
    {
        try
        {
            asn1Info = new ASN1Info(in);
            parse();
        }
        catch(ASN1Exception ex)
        {
            throw new CryptoException(decodeString(-16860, 27, 10) + ex.toString());
        }
    }

    public PKCS8PrivateKeyInfo(byte data[]) throws CryptoException
    {
        try
        {
            asn1Info = new ASN1Info(data);
            parse();
        }
        catch(ASN1Exception ex)
        {
            throw new CryptoException(decodeString(-16860, 27, 10) + ex.toString());
        }
    }

    public void addAttribute(Attribute a)
    {
        if(attributes == null)
        {
            attributes = new Attribute[1];
            attributes[0] = a;
        } else {
            // Grows the array by one slot per call, copying the existing entries; asn1Info is
            // unchanged until createPrivateKeyInfo runs.
            Attribute newAttributes[] = new Attribute[attributes.length + 1];
            System.arraycopy(attributes, 0, newAttributes, 0, attributes.length);
            newAttributes[attributes.length] = a;
            attributes = newAttributes;
        }
    }

    protected void createPrivateKeyInfo()
    {
        try
        {
            SEQUENCE info = new SEQUENCE();
            info.addComponent(new INTEGER(version));
            info.addComponent(privateKeyAlgorithm.toASN1());
            // encode() supplies the subclass's key bytes, wrapped as an OCTET STRING.
            info.addComponent(new OctetString(encode()));
            if(attributes != null)
            {
                SET attrs = new SET(attributes);
                // Added whenever attributes is non-null, so an empty array still produces the
                // tagged SET.
                info.addComponent(new ConSpec(0, attrs, true));
            }
            asn1Info = new ASN1Info(info);
        }
        catch(ASN1Exception ex)
        {
            throw new RuntimeException(decodeString(-17056, 31, 23));
        }
    }

    @Override
    public void decode(ASN1 asno) throws ASN1Exception
    {
        // Errors from ASN1Info construction propagate as ASN1Exception directly, while parse
        // failures are converted back from CryptoException.
        asn1Info = new ASN1Info(asno);
        try
        {
            parse();
        }
        catch(CryptoException ex)
        {
            throw new ASN1Exception(ex.toString());
        }
    }

    /**
     * Subclasses parse the raw key octets taken from component 2 here.
     */
    protected abstract void decode(byte data[]) throws CryptoException;

    /**
     * Supplies the octets that createPrivateKeyInfo wraps as component 2.
     */
    protected abstract byte[] encode();

    public abstract String getAlgorithm();

    public Attribute[] getAttributes()
    {
        // Returns the stored array itself, not a copy; null when no attributes were parsed or
        // added.
        return attributes;
    }

    public byte[] getEncoded()
    {
        // Rebuilds asn1Info from the current fields before serializing, so attribute or key
        // changes show up here but not in toASN1 until this or createPrivateKeyInfo runs.
        createPrivateKeyInfo();
        return asn1Info.toByteArray();
    }

    public String getFormat()
    {
        return decodeString(STRING_DATA[3], (byte)35, (byte)67);
    }

    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            // Turns a missing class into NoClassDefFoundError, an Error that parse's catch of
            // Exception does not intercept.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private void parse() throws CryptoException
    {
        try
        {
            // Component 0 must hold a BigInteger; any other value causes ClassCastException, which
            // is wrapped below.
            version = ((BigInteger)asn1Info.getComponentAt(0).getValue()).intValue();
            privateKeyAlgorithm = new AlgorithmID(asn1Info.getComponentAt(1));
            decode((byte[])asn1Info.getComponentAt(2).getValue());
            // A fourth component, when present, is the attribute set.
            if(asn1Info.countComponents() > 3)
            {
                ASN1 attrs = asn1Info.getComponentAt(3);
                ((ConSpec)attrs).setImplicitTag(ASN1Type.Sequence);
                // The implicit tag is set to SEQUENCE before the tag number is checked, and only
                // tag 0 is accepted.
                int tagno = attrs.getAsn1Type().getTagNumber();
                if(tagno != 0)
                {
                    throw new CryptoException(attrs.getAsn1Type().getTagNumber() + decodeString(-19852, 18, tagOffsetSeed & 120));
                }
                ASN1 data = (ASN1)attrs.getValue();
                Class cls;
                if(attributeClass != null)
                {
                    cls = attributeClass;
                } else {
                    // The class is named by a decoded string and cached in attributeClass for
                    // later parses of this instance.
                    cls = loadClass(decodeString(67, 0, 72));
                    attributeClass = cls;
                }
                attributes = (Attribute[])SEQUENCE.parse(data, cls);
            }
        }
        catch(Exception ex)
        {
            // Everything thrown while parsing, including the wrong-tag CryptoException, is
            // rewrapped with the same prefix.
            throw new CryptoException(decodeString(-16860, 27, 10) + ex.toString());
        }
    }

    public void setAttributes(Attribute attributes[])
    {
        // Stores the caller's array by reference; null removes the attribute set from the next
        // encoding.
        this.attributes = attributes;
    }

    @Override
    public ASN1 toASN1()
    {
        // Reflects the last parse or createPrivateKeyInfo, not later field changes.
        return asn1Info.toASN1();
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(decodeString(-10780, 30, 0));
        sb.append(privateKeyAlgorithm.getName() + decodeString(0, 27, 54));
        return sb.toString();
    }

    public void writeTo(OutputStream out) throws IOException
    {
        asn1Info.writeTo(out);
    }

    // Decodes an obfuscated string from the table.
    private static String decodeString(int valueSeed, int lengthSeed, int positionSeed) {
        // Produces 41 - lengthSeed chars reading entries from index positionSeed + 4; the first
        // char is valueSeed + 32 and each later one is the previous minus the next entry plus
        // 2062, cut to 16 bits, so lengthSeed 27 gives 14 characters from 13 entries.
        int length = 41 - lengthSeed;
        int position = positionSeed + 4;
        short data[] = STRING_DATA;
        int value = valueSeed + 32;
        char chars[] = new char[length];
        int index = -1;
        int last = length - 1;
        if(data == null)
        {
            value = position++ + -value + 2062;
            index = -1;
        }
        do
        {
            index++;
            chars[index] = (char)value;
            if(index == last)
                break;
            short delta = data[position++];
            value = value + -delta + 2062;
        } while(true);
        return new String(chars);
    }
}
