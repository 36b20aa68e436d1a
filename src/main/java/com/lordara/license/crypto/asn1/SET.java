package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 SET type은 ordering이 없는 field의 집합을 나타내며 각각의 field는 각기
 * 다른 타입으로 정의 될 수 있다. ASN.1 SET는 SET OF와 다르다.
 * SET OF는 같은 형태의 component들을 가지는 collection을 나타낸다.
 */
public class SET extends Constructed
{
    private static final short[] encodedStrings = {112, -78, -63, 30, -18022, 10458, 18022, -17686, 8547, 4865, 2198};
	{
		// Runs before each constructor body, so every SET carries the Set tag and the constructed
		// flag.
		TYPE = ASN1Type.Set;
		constructed = true;
	}

	/**
	 * Construct an empty SET.
	 */
	public SET () {}

	/**
	 * Construct a SET of some other ASN1 visible objects.
	 *
	 * @param objects objects to be added for this SET
	 * @throws ASN1Exception
	 *            When any of methods defined in <code>ASN1Structure</code> of
	 *            each object throws an <code>ASN1Exception</code>.
	 */
	public SET (ASN1Structure[] objects)
		throws ASN1Exception
	{
		super ();
		// A null array leaves the SET empty; components are added in array order.
		if (objects != null)
			for (int i = 0; i < objects.length; i++)
				super.addComponent (objects[i].toASN1 ());
	}

	/**
	 * Construct a SET of some other ASN1 visible objects.
	 *
	 * @param objects objects to be added for this SET
	 * @throws ASN1Exception
	 *            When any of methods defined in <code>ASN1Structure</code> of
	 *            each object throws an <code>ASN1Exception</code>.
	 */
	public SET (Vector objects)
		throws ASN1Exception
	{
		this ();
		// Elements are copied in enumeration order and cast, then each contributes its toASN1
		// result.
		ASN1Structure[] objarr = new ASN1Structure[objects.size ()];
		int i = 0;
		for (Enumeration e = objects.elements (); e.hasMoreElements (); i++)
			objarr[i] = (ASN1Structure) e.nextElement ();
		for (i = 0; i < objarr.length; i++)
			super.addComponent (objarr[i].toASN1 ());
	}

	public String toString ()
	{
		// Appends the component count and the fixed text from decodeString.
		return super.toString () + componentCount + decodeString (0, 0, 0);
	}

    /**
     * Returns 8 characters built from encodedStrings starting at entry 4.
     */
    private static String decodeString (int a, int b, int c) {
        short s[] = encodedStrings;
        char cc[] = new char[8];
        int k = 32;
        int op = 4;
        int kk = 0;
        if (s == null) {
            k += op - 3486;
            op++;
        }
        while(true) {
            cc[kk] = (char) k;
            if (kk == 7) return new String(cc);
            k += s[op++] - 3486;
            kk++;
        }
    }
}
