/*
 * Provides SecureRandom objects whose class is resolved once by name, from a string rebuilt out of
 * the table, while the class initializes. newDefaultInstance creates a new object of that class by
 * reflection on each call. Random bytes come from one java.security.SecureRandom per object,
 * created on first use.
 */
package com.lordara.license.crypto;

abstract class SecureRandomProvider extends SecureRandom {
	private static final short[] stringTable = {
		58, 65, -29, 66, -1124, -1104, -1124, -1103, -1093, -1087, -1121, -1119, -1096, -1117, 
		-1104, -1029, 13398, 130, -4834, 2622, -16846, 15089, -1190, -17217, 12989, -15201, 19226, -4382, 
		-18162, 13738, 2170, -19226, 16306, -2323, -17327, -1080, -1118, -1104, -1043, -1165, -1111, -1101, 
		-1117, -1091, -1104, -1111, -1048, -1168, -1103, -1100, -1108, -1115, -1111, -1092, -1051, -1159, 
		-1121, -1113, -1097, -1110, -1101, -1041, -1143, -1095, -1099, -1090, -1139, -1121, -1119, -1096, 
		-1117, -1104 };
	private static Class loadedClass;
	private static Class implClass;
	private java.security.SecureRandom source;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so a failed lookup in
	 * the static block surfaces as an Error while the class initializes.
	 */
	private static Class loadClassByName(String n) {
		try {
			return Class.forName(n);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Restores a string from the encoded string table.
	private static String decodeString(int s, int e, int n) {
		short[] st = SecureRandomProvider.stringTable;
		// With all-zero arguments, reading starts at index 36 and 37 chars are built; each char
		// after the first is the previous one minus the table entry minus 1106.
		int pos = 36 - e * 32;
		int length = 37 - n * 4;
		int c = 99 - s * 16;
		char[] ca = new char[length];
		int last = length - 1;
		int i = 0;
		if (st == null) {
			c = c - pos - 1106;
			pos++;
			i = 0;
		}
		do {
			ca[i] = (char) c;
			if (i == last) {
				break;
			}
			c = c - st[pos++] - 1106;
			i++;
		} while(true);
		return new String(ca);
	}
	
	// Loads the implementation class once by name.
	static {
		Class cls;

		cls = loadedClass;
		if (cls == null) {
			cls = loadClassByName(decodeString(0, 0, 0));
			loadedClass = cls;
		}
		implClass = cls;
	}

	public final static SecureRandom newDefaultInstance() {
		return instantiate(implClass);
	}

	private static SecureRandom instantiate(Class cls) throws RuntimeException {
		try {
			// Needs an accessible no-argument constructor; any failure is printed and rethrown
			// unchecked, with a prefixed message.
			return (SecureRandom) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(decodeString(1, 1, 1) + e.getMessage());
		}
	}

	SecureRandomProvider() {
	}

	/**
	 * Synchronized, so concurrent first calls share a single source instead of creating two.
	 */
	private synchronized java.security.SecureRandom source() {
		if (source == null) {
			source = new java.security.SecureRandom();
		}
		return source;
	}

	@Override
	public final synchronized void nextBytes(byte[] bytes) {
		source().nextBytes(bytes);
	}

	@Override
	public final synchronized void setSeed(byte[] seed) {
	}

	@Override
	public final void setSeed(long s) {
		byte[] seed = new byte[8];
		int i;
		// Writes the low bytes of s from seed[7] down to seed[1], leaving seed[0] at 0; s=0x0102
		// gives seed[7]=0x02 and seed[6]=0x01.
		for (i = seed.length - 1; i > 0; i--) {
			seed[i] = (byte) s;
			s = s >>> 8;
		}
		setSeed(seed);
	}

}
