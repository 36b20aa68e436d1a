package com.lordara.license.crypto.asn1;

import java.util.Hashtable;

/** type registry */
final class TypeRegistry {
    /** hashtable */
    private static Hashtable registry = new Hashtable();
    private static Hashtable cache = new Hashtable();

    /** creator */
    public TypeRegistry() {
    }

    private static Object instantiate(Class clss)
            throws InstantiationException, IllegalAccessException {
        try {
            return clss.newInstance();
        } catch(java.lang.InstantiationException ie) {
            ie.printStackTrace();
        } catch(java.lang.IllegalAccessException iae) {
			iae.printStackTrace();
        }
        return null;
    }

    /**
     * Registers an ASN.1 value type.
     *
     * @param interf an ASN1 structure interface
     * @param type ASN1 type
     * @param implclass one of ASN1 class
     * @see TypeRegistry
     */
    public static void register(Class interf, ASN1Type type, Class implclass) {
        // Two-level map: interface class to a table from ASN1Type to implementation class.
        Hashtable classreg = (Hashtable) registry.get(interf);
        if(classreg == null) {
            classreg = new Hashtable();
            registry.put(interf, classreg);
        }
        // Registering the same interface and type again replaces the earlier class.
        classreg.put(type, implclass);
    }

    /**
     * Creates an instance of the registered implementation class.
     *
     * @param interf an ASN1 structure interface
     * @param implclass one of ASN1 class
     * @param dec instance creation purpose
     * @return an instance of ASN1 interface
     * @exception InstantiationException An error occurs
     * @see TypeRegistry
     */
    public final Object createInstance(Class interf
                    , ASN1Type implclass, boolean dec)
            throws InstantiationException {

        // Fails first when nothing is registered for the interface, then when the type has no
        // class under it.
        Hashtable classreg = (Hashtable) registry.get(interf);

        if(classreg == null)
			throw new InstantiationException(interf.getName() +
                    decodeString(23, 19, 26659));

        Class struct = (Class) classreg.get(implclass);

        if(struct == null)
			throw new InstantiationException(implclass + decodeString(17, 2, 1362));

        try {
            // The class is created through its no-argument constructor.
            return instantiate(struct);
        } catch(java.lang.IllegalAccessException iae) {
			throw new InstantiationException(decodeString(26, 16, 0)
											+ struct + decodeString(23, 13, 2940) + implclass
                    + decodeString(0, 0, 1166) + iae.getMessage());
        }
    }

	private static final short[] stringTable = {
		89,-24,5,-15,-5671,3521,16433,18777,-15551,2226,4452,-3255,15593,
		15621,-19051,9489,11641,-20479,11085,-3083,15249,-14367,15753,-15187,
		16573,-14245,-92,-3384,721,20479,15229,-13811,-543,4421,-3035,-1651,
		18777,-15502,777,2709,14788,-14151,-2583,18813,-16719,1910,16888,
		719,667
	};

	/**
	 * Builds a message fragment from stringTable: its length is 20 - b and it reads entries after
	 * index 29 - a, so b = 2 gives 18 characters.
	 */
	private static String decodeString (int a, int b, int c)
	{
		short s[] = stringTable;
		int k = -12172 - c * 2;
		char cc[] = new char[20 - b];
		int i = 29 - a;
		int j = 0;
		if (s == null) {
			k += cc.length - 1 - 693;
		}
		while (true) {
			cc[j] = (char) k;
			if (j == cc.length - 1) {
				return new String(cc);
			}
			j++;
			i++;
			k += s[i] - 693;
		}
	}
}
