package com.lordara.license.crypto.asn1;

/**
 * Attribute 객체는 속성의 유형(OID)과 그 값들의 집합을 구성요소로 가진다.
 * 
<pre>
    Attribute ::= SEQUENCE {
	        type   OBJECT IDENTIFIER,
	        values SET OF ANY DEFINED BY type
	}
</pre> 
 * 
 *
 */
public class Attribute implements ASN1Structure {
    /**
     * decodeString reads entries 4 and 5 only, so changing them changes the separator toString
     * prints.
     */
    private static final byte[] stringData = {
        51, 75, 37, -14, 29, -29
    };
    private ASN1 value[];
    private ObjectID type;

    /**
     * Attribute 객체를 생성한다.
     */
    public Attribute() {
    }

    /**
     * ASN1 형식의 Attribute 객체를 이용해 Attribute 객체를 생성한다.
     * 
     * @param asn1 ASN1 형식의 Attribute 객체
     * @throws ASN1Exception
     *             ASN1 형식의 객체가 Attribute 객체에 맞지 않는 경우
     */
    public Attribute(ASN1 asn1) throws ASN1Exception {
        decode(asn1);
    }

    /**
     * The caller's array is kept, not copied, so later changes to it show in this attribute.
     */
    public Attribute(ObjectID oidType, ASN1 oidValue[]) {
        type = oidType;
        value = oidValue;
    }

    /**
     * stringData에 저장된 값들을 이용해 문자열을 복원한다.
     */
    private static String decodeString(int k, int m, int p) {
        // The arguments are ignored, and every call returns the same three-byte string: a fixed
        // start value, then adding stringData[4] and stringData[5] in turn.
        byte abyte0[] = stringData;
        byte abyte1[] = new byte[3];
        int idx;
        int ch;
        int cnt;
        if (abyte0 == null) {
            idx = 3;
            ch = 3 + 3;
            cnt = 0;
        } else {
            ch = 32;
            cnt = 0;
            idx = 3;
        }
        while (true) {
            idx++;
            int next = cnt + 1;
            abyte1[cnt] = (byte) ch;
            if (next == 3) {
                // The String(byte[], int) constructor with high byte 0 maps each byte b to char (b
                // & 0xff).
                return new String(abyte1, 0);
            }
            ch += abyte0[idx];
            cnt = next;
        }
    }

    /**
     * Attribute 객체를 디코딩한다.
     */
    public void decode(ASN1 asn1) throws ASN1Exception {
        // Components of the wrong type raise ClassCastException, not ASN1Exception.
        type = (ObjectID) asn1.getComponentAt(0);
        SET oidValue = (SET) asn1.getComponentAt(1);
        value = new ASN1[oidValue.countComponents()];
        for (int i = 0; i < oidValue.countComponents(); i++) {
            value[i] = oidValue.getComponentAt(i);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute) obj;
        if (!type.equals(other.type)) {
            return false;
        }
        // Values are compared by position, so the same values in another order are unequal even
        // though they are encoded as a SET.
        if (value.length != other.value.length) {
            return false;
        }
        for (int i = 0; i < value.length; i++) {
            if (!value[i].equals(other.value[i])) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Only the number of values is used, which equal attributes always share.
        return value.length;
    }

    public ObjectID getType() {
        return type;
    }

    /**
     * This returns the internal array, so changes made by the caller affect this object.
     */
    public ASN1[] getValue() {
        return value;
    }

    /**
     * Attribute 객체를 ASN1으로 인코딩한다.
     */
    public ASN1 toASN1() {
	SEQUENCE seq = new SEQUENCE();
	
	seq.addComponent(type);
	SET set = new SET();
	for (int i = 0; i < value.length; i++) {
	    set.addComponent(value[i]);
	}
	seq.addComponent(set);
	
	return seq;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	
	buf.append(type.getName() + decodeString(0, 0, 0));
	try {
	    for (int i = 0; i < value.length; i++) {
	    	buf.append((new ASN1Info(value[i])).toString());
	    }
	} catch (ASN1Exception e) {
	    // Only the message text of the ASN1Exception is kept.
	    throw new RuntimeException(e.toString());
	}
	
	return buf.toString();
    }
}
