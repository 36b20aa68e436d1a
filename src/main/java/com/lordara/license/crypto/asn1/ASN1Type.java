/*
 * Describes ASN.1 types by tag number, tag class and display name, and binds the shared type
 * constants to their implementing classes. The static initializer builds each constant with a name
 * produced by decode() from the short table and loads the generic ASN.1 class. It then calls
 * init(), which loads each concrete class by a decoded name, caches it in a static field and
 * registers it with TypeRegistry against the generic class and its type constant. create() later
 * asks the registry for an instance matching a type, and it routes every context-specific request
 * through the single contextTag key. equals() and hashCode() use only tag number and tag class, so
 * types that differ only in name are equal.
 */
package com.lordara.license.crypto.asn1;

/**
 * ASN.1 type descriptor used by the ASN.1 library.
 * <p>
 * Generally, each asn1 type includes its tag number and tag class
 * among ASN1Type field variables.
 */
public class ASN1Type implements ASN1Constant, Cloneable {

	// encoded string table used by decode()
	private static final short[] encodedStrings = {121, -90, -43, 48, 1865, 1878, 1878, 1837, 1831, 1866, 1873, 1859, 1871, 1872,
			1876, 1834, 1831, 1866, 1873, 1859, 1871, 1834, 1855, 1873, 1851, 1881, 1853, 1867, 1847, 1885, 1865, 1880,
			1843, 1860, 1872, 14068, 8228, -964, -13876, 1805, 14051, 4227, 5192, -15955, 1835, 1893, 1852, 1866, 1927,
			1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855, 1859, 1878, 1919, 1811, 1849,
			1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1843, 1820, 1865, 1891, 1835, 1875, 1866, 1857,
			1853, 1916, 1813, 1863, 1866, 1873, 1859, 1871, 1852, 1865, 1858, 1879, 1845, 1868, 1903, 1826, 1867, 1875,
			1866, 1858, 1867, 1861, 1870, 1834, 1855, 1873, 1851, 1881, 1853, 1889, 1831, 1866, 1873, 1859, 1871, 1852,
			1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855, 1859, 1878, 1919,
			1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1831, 1845, 1856, 1869, 1866, 1847,
			1907, 1869, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855,
			1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1844, 1851, 1864,
			1867, 1871, 1868, 1851, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870,
			1862, 1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1827,
			1878, 1849, 1871, 1869, 1854, 1831, 1866, 1873, 1859, 1871, 1894, 1869, 1830, 1831, 1866, 1873, 1859, 1871,
			1846, 1869, 1896, 1861, 1881, 1878, 1849, 1830, 1873, 1859, 1858, 1883, 1863, 1854, 1871, 1882, 1831, 1866,
			1873, 1859, 1871, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862,
			1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1839, 1834,
			1855, 1873, 1851, 1881, 1853, 1867, 1847, 1885, 1865, 1880, 1843, 1860, 1872, 1852, 1866, 1927, 1805, 1859,
			1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873,
			1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1837, 1859, 1858, 1879, 1862, 1866, 1851, 1862, 1873, 1851,
			1885, 1845, 1879, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862,
			1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1832, 1857,
			1873, 1864, 1871, 1869, 1851, 1881, 1851, 1863, 1882, 1853, 1855, 1857, 1872, 1872, 1851, 1881, 1845, 1879,
			1865, 1859, 1858, 1879, 1862, 1866, 1851, 1857, 1873, 1864, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879,
			1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929,
			1813, 1846, 1869, 1925, 1867, 1831, 1844, 1847, 1879, 1849, 1897, 1831, 1866, 1873, 1859, 1871, 1846, 1869,
			1925, 1881, 1791, 1854, 1947, 1786, 1857, 1873, 1864, 1851, 1864, 1867, 1871, 1868, 1851, 1852, 1866, 1927,
			1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855, 1859, 1878, 1919, 1811, 1849,
			1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1845, 1846, 1869, 1893, 1852, 1866, 1927, 1805,
			1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862, 1855, 1859, 1878, 1919, 1811, 1849, 1857,
			1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1844, 1825, 1853, 1897, 1831, 1866, 1873, 1859, 1871,
			1849, 1864, 1868, 1867, 1870, 1866, 1845, 1875, 1858, 1865, 1772, 1956, 13964, 10796, -19168, 19168, -4712,
			-8864, 1835, 1893, 1825, 1872, 1872, 1851, 1873, 1870, 1880, 1831, 1866, 1873, 1859, 1871, 1865, 1881, 1847,
			1843, 1860, 1872, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802, 1867, 1870, 1862,
			1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925, 1867, 1827, 1878,
			1852, 1860, 1880, 1855, 1875, 1862, 1878, 1852, 1860, 1880, 1855, 1875, 1862, 1876, 1847, 1879, 1849, 1916,
			1813, 1863, 1866, 1873, 1859, 1871, 1852, 1866, 1927, 1805, 1859, 1869, 1853, 1879, 1866, 1859, 1922, 1802,
			1867, 1870, 1862, 1855, 1859, 1878, 1919, 1811, 1849, 1857, 1873, 1860, 1869, 1929, 1813, 1846, 1869, 1925,
			1867, 1825, 1865, 1881, 1847, 1843, 1860, 1872, 1877, 1856, 1869, 1866, 1847, 1916, 1823, 1869, 1863, 1855,
			1858, 1875, 1867, 1861, 1868, 1851, 1871, 1867, 1861, 1863, 1856, 1873, 1845, 1854, 1874, 1871, 1854, 1871,
			1882, 1831, 1866, 1873, 1859, 1871};

	/**
	 * Read only as an operand when computing decode() keys, for example seed + 3 gives 30 and seed
	 * + 5 gives 32; changing it changes the string produced by each decode() call that uses it.
	 */
	private static int seed = 27;

	/**
	 * ASN.1 Boolean Type
	 */
	public static final ASN1Type Boolean;

	/**
	 * ASN.1 Integer Type
	 */
	public static final ASN1Type Integer;

	/**
	 * ASN.1 BIT STRING type
	 */
	public static final ASN1Type BitString;

	/**
	 * ASN.1 OCTET STRING type
	 */
	public static final ASN1Type OctetString;

	/**
	 * ASN.1 Null type
	 */
	public static final ASN1Type Null;

	/**
	 * ASN.1 Object Identifier type
	 */
	public static final ASN1Type OID;

	/**
	 * ASN.1 Enumerated type
	 */
	public static final ASN1Type Enumerated;

	/**
	 * ASN.1 Sequence type
	 */
	public static final ASN1Type Sequence;

	/**
	 * ASN.1 Set type
	 */
	public static final ASN1Type Set;

	/**
	 * ASN.1 UTF8String type
	 */
	public static final ASN1Type UTF8String;

	/**
	 * ASN.1 NumericString type
	 */
	public static final ASN1Type NumericString;

	/**
	 * ASN.1 PrintableString type
	 */
	public static final ASN1Type PrintableString;

	/**
	 * ASN.1 T61String type
	 */
	public static final ASN1Type T61String;

	/**
	 * ASN.1 IA5String
	 */
	public static final ASN1Type IA5String;

	/**
	 * ASN.1 UTCTime type
	 */
	public static final ASN1Type UTCTime;

	/**
	 * ASN.1 GeneralizedTime type
	 */
	public static final ASN1Type GeneralizedTime;

	/**
	 * ASN.1 VisibleString type
	 */
	public static final ASN1Type VisibleString;

	/**
	 * ASN.1 GeneralString type
	 */
	public static final ASN1Type GeneralString;

	/**
	 * ASN.1 UniversalString type
	 */
	public static final ASN1Type UniString;

	/**
	 * Context-specific type
	 */
	public static final ASN1Type ConSpec;

	/**
	 * Unknown ASN.1 type
	 */
	public static final ASN1Type Unknown;

	/**
	 * Registry key under which init() registers the context-specific implementation. Its tag
	 * number is 0 while ConSpec uses 0x80, and both have tag class 128, so the two are not equal.
	 */
	private static final ASN1Type contextTag;

	/**
	 * Set once in the static block, either from asn1ClassRef or by loading a decoded class name.
	 * init() passes it as the first argument of every register call, and create() passes it to
	 * createInstance.
	 */
	private static final Class asn1Class; // generic ASN.1 class to register its
	// sub-classes..

	private final static TypeRegistry registry; // ASN.1 classes registry..

	/**
	 * Checked before the generic class is loaded; when it is null the class is loaded and stored
	 * here.
	 */
	private static Class asn1ClassRef; // used to reference generic ASN.1 class

	/**
	 * Compared in equals() and placed in the low bits of hashCode(); create() overwrites it on a
	 * context-specific instance's TYPE.
	 */
	protected int TagNo; // ASN.1 tag number

	/**
	 * The constants here use 0 for universal types and 128 for context-specific ones; toString()
	 * also recognises 64 and 192.
	 */
	protected int TagClass; // ASN.1 tag class..

	/**
	 * Display text only; it takes no part in equals() or hashCode().
	 */
	protected String TypeName; // Structural type name

	//
	// ASN.1 Sub-classes references..
	//
	private static Class oidClass; // ASN1OID class reference

	/**
	 * Like the other class references below, this stays null until init() loads it, after which
	 * init() reuses the cached value instead of loading again.
	 */
	private static Class integerClass; // ASN1Integer class reference..

	private static Class booleanClass;

	private static Class nullClass;

	private static Class bitStringClass;

	private static Class octetStringClass;

	private static Class generalizedTimeClass;

	private static Class utcTimeClass;

	private static Class sequenceClass;

	private static Class setClass;

	private static Class contextSpecificClass;

	static {
		// Tag numbers follow the ASN.1 universal tags, such as 1 for BOOLEAN, 2 for INTEGER and
		// 0x10 for SEQUENCE. Every constant uses tag class 0 except ConSpec and contextTag. The
		// constants must exist before init() runs, because init() reads them as registration keys.
		Unknown = new ASN1Type(0, decode(0x28, 0x35, 0x2ba), 0);
		Boolean = new ASN1Type(1, decode(0x28, 0x22, 0x1d4), 0);
		Integer = new ASN1Type(2, decode(0x28, 0x29, 0x196), 0);
		BitString = new ASN1Type(3, decode(0x25, 0x22, 80), 0);
		OctetString = new ASN1Type(4, decode(0x23, 0x2f, 0x279), 0);
		// The first two decode() arguments come from a table entry rather than literals, so
		// editing the early table entries changes this name as well as the later names that read
		// encodedStrings[3].
		Null = new ASN1Type(5, decode(-encodedStrings[2], -encodedStrings[2] + 3, 412), 0);
		OID = new ASN1Type(6, decode(seed + 3, encodedStrings[3] - 1, 0x2aa), 0);
		Enumerated = new ASN1Type(10, decode(0x25, 0x25, 397), 0);
		Sequence = new ASN1Type(0x10, decode(0x27, 0x33, 0x272), 0);
		Set = new ASN1Type(0x11, decode(0x2c, 0x33, 0xf8), 0);
		// ==================================================
		// String Types
		// ==================================================
		UTF8String = new ASN1Type(0x0c, decode(0x25, 0x35, 0), 0);
		NumericString = new ASN1Type(0x12, decode(0x22, 0x2e, 0x239), 0);
		PrintableString = new ASN1Type(0x13, decode(seed + 5, encodedStrings[3], encodedStrings[3] | 0xca), 0);
		T61String = new ASN1Type(0x14, decode(0x26, 0x34, 0xeb), 0);
		IA5String = new ASN1Type(0x16, decode(0x26, 0x29, 9), 0);
		UTCTime = new ASN1Type(0x17, decode(0x28, 0x35, 0x245), 0);
		GeneralizedTime = new ASN1Type(0x18, decode(seed + 5,
			seed + 5 | 7, seed & 0x75), 0);
		VisibleString = new ASN1Type(0x1a, decode(0x22, 0x36, 0x2c0), 0);
		GeneralString = new ASN1Type(0x1b, decode(0x22, 0x27, 104), 0);
		UniString = new ASN1Type(0x1e, decode(0x26, 0x35, 0xe3), 0);
		// ConSpec and contextTag pass identical decode() arguments and so get the same name;
		// toString() reuses those arguments for its 128 label.
		ConSpec = new ASN1Type(0x80, decode(seed + 4, seed + 8, 89), 128);
		contextTag = new ASN1Type(0, decode(seed + 4, seed + 8, 89), 128);
		// The generic class must be resolved before init(), because every registration in init()
		// uses asn1Class.
		Class clazz = asn1ClassRef;

		if (clazz == null) {
			clazz = classForName(decode(seed & 47, 0x43, 0x1da));
			asn1ClassRef = clazz;
		}
		asn1Class = clazz;
		// create() calls createInstance on this instance, while init() registers through
		// TypeRegistry's static register method.
		registry = new TypeRegistry();
		// If any class name fails to load, classForName throws NoClassDefFoundError here and
		// ASN1Type itself fails to initialise.
		init();
	}

	/**
	 * Create ASN1Type instance with specified tag number, structural type name,
	 * and its tag class.
	 * 
	 * @param tag
	 *            ASN.1 tag number
	 * @param name
	 *            Structural type name for tag number
	 * @param tagClass
	 *            ASN.1 tag class
	 */
	public ASN1Type(int tag, String name, int tagClass) {
		// No validation is done: any tag number, tag class or null name is accepted.
		this.TagNo = tag;
		this.TypeName = name;
		this.TagClass = tagClass;
	}

	/**
	 * Create ASN.1 object with specified asn1Type.
	 * 
	 * @param asn1Type
	 *            ASN.1 type object
	 * @return ASN1 object
	 * @exception java.lang.InstantiationException
	 *                if no class is registered for context-specific types
	 */

	static ASN1 create(ASN1Type asn1Type) throws InstantiationException {
		// if null value, create ASN.1 NULL Type.
		ASN1Type type = (asn1Type == null) ? ASN1Type.Null : asn1Type;

		// A null argument falls back to Null. For tag class 128 the lookup always uses contextTag,
		// whatever tag number was asked for, and the requested number is then written into the new
		// object's TYPE. For example, a request for class 128 and number 3 yields the
		// context-specific implementation with TagNo 3.
		ASN1 asn1;

		// Context-specific type..
		if (type.TagClass == 128) {
			// get instance from registry..
			asn1 = (ASN1) registry.createInstance(asn1Class, contextTag, false);
			// Only the context-specific path checks for null and throws; the other path returns
			// whatever the registry gives.
			if (asn1 == null)
				throw new InstantiationException(decode(35, 65, 457));
			else
				asn1.TYPE.TagNo = type.TagNo;
		}
		// Other type..
		else { // get instance from registry..
			asn1 = (ASN1) registry.createInstance(asn1Class, type, false);
		}
		return asn1;
	}

	/*
	 * load class
	 */
	private static Class classForName(String classname) {
		Class load = null;
		try {
			// A missing class becomes NoClassDefFoundError, an unchecked error, so callers such as
			// the static block need no throws clause. The message is kept, but the
			// ClassNotFoundException is not attached as a cause.
			load = Class.forName(classname);
		}
		catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
		return load;
	}

	/*
	 * Decode a string from the encoded string table.
	 */
	private static String decode(int lengthKey, int firstKey, int offset) {
		// Length depends only on lengthKey: it is 47 minus lengthKey, so 0x28 (40) gives 7
		// characters. A lengthKey of 47 gives an empty array whose first write fails, and a larger
		// one throws on the negative array size.
		int length = 47 - lengthKey;
		// Deltas are read from offset + 4 onward, so with a non-negative offset the first four
		// entries are never read as deltas; entries 2 and 3 serve instead as key operands in the
		// static block.
		int index = offset + 4;
		int current = firstKey + 32;
		short[] table = encodedStrings;
		char[] chars = new char[length];
		int pos = 0;
		done: {
			int end;
			int delta;
			if (table == null) {
				end = length;
				delta = length;
			} else {
				// The first character is firstKey + 32 and needs no table entry. A string of n
				// characters then consumes n - 1 entries, from offset + 4 through offset + n + 2.
				chars[pos++] = (char) current;
				// With a length of 1 the method returns here, before any table entry is read.
				if (pos == length) {
					break done;
				}
				end = length;
				delta = table[index];
			}
			while (true) {
				index++;
				// Each character is the previous one minus the current delta plus 1864; for
				// instance, 100 with a delta of 1800 gives 164. The cast keeps only the low 16
				// bits.
				current = current - delta + 1864;
				chars[pos++] = (char) current;
				if (pos == end) {
					break;
				}
				delta = table[index];
			}
		}
		return new String(chars);
	}

	/*
	 * Initialize ASN1Type registry with its own ASN 1 types..
	 */
	public static void init()
	{
		// One pattern repeats per built-in type: reuse the cached class if it is set, otherwise
		// load it by a decoded name and cache it, then register it against asn1Class with the
		// matching constant. Eleven registrations are made, the last keyed by contextTag rather
		// than ConSpec, since contextTag is the key create() uses for tag class 128. Enumerated,
		// the string types, Unknown and ConSpec get no registration here. Because the method is
		// public, a later call runs the registrations again, but the cached classes mean no class
		// is loaded twice.
		ASN1Type localASN1Type1, localASN1Type2, localASN1Type3, localASN1Type4, localASN1Type5, localASN1Type6, localASN1Type7, localASN1Type8, localASN1Type9, localASN1Type10;
		Class localClass1, localClass2, localClass3, localClass4, localClass5, localClass6, localClass7, localClass8, localClass9, localClass10;
		localASN1Type1 = BitString;
		localClass1 = bitStringClass;

		Class clazz;
		if (localClass1 == null) {
			clazz = classForName(decode(seed >>> 2, 67, 0x1fd));
			localClass1 = clazz;
			bitStringClass = clazz;
		}
		localClass2 = asn1Class;
		TypeRegistry.register(localClass2, localASN1Type1, localClass1);
		localASN1Type2 = Boolean;
		localClass3 = booleanClass;
		if (localClass3 == null) {
			clazz = classForName(decode(seed & 44, 67, seed | 128));
			localClass3 = clazz;
			booleanClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type2, localClass3);
		localASN1Type3 = OID;
		localClass4 = oidClass;
		if (localClass4 == null) {
			clazz = classForName(decode(7, 67, 116));
			localClass4 = clazz;
			oidClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type3, localClass4);
		localASN1Type4 = Integer;
		localClass5 = integerClass;
		if (localClass5 == null) {
			clazz = classForName(decode(seed & 44, 0x43, 0x136));
			localClass5 = clazz;
			integerClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type4, localClass5);
		localASN1Type5 = Null;
		localClass6 = nullClass;
		if (localClass6 == null) {
			clazz = classForName(decode(seed & 47, 0x43, 354));
			localClass6 = clazz;
			nullClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type5, localClass6);
		localASN1Type6 = OctetString;
		localClass7 = octetStringClass;
		if (localClass7 == null) {
			clazz = classForName(decode(4, 67, seed | 390));
			localClass7 = clazz;
			octetStringClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type6, localClass7);
		localASN1Type7 = UTCTime;
		localClass8 = utcTimeClass;
		if (localClass8 == null) {
			clazz = classForName(decode(seed & 44, 67, 644));
			localClass8 = clazz;
			utcTimeClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type7, localClass8);
		localASN1Type8 = GeneralizedTime;
		localClass9 = generalizedTimeClass;
		if (localClass9 == null) {
			clazz = classForName(decode(0, 67, 264));
			localClass9 = clazz;
			generalizedTimeClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type8, localClass9);
		localASN1Type9 = Sequence;
		localClass10 = sequenceClass;
		if (localClass10 == null) {
			clazz = classForName(decode(7, 67, 587));
			localClass10 = clazz;
			sequenceClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type9, localClass10);
		localASN1Type10 = Set;
		clazz = setClass;
		if (clazz == null) {
			clazz = classForName(decode(12, 67, 193));
			setClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type10, clazz);
		// localASN1Type9 and localClass10 are reused for the context-specific entry; reassigning
		// them does not affect the Sequence registration already made with them.
		localASN1Type9 = contextTag;
		localClass10 = contextSpecificClass;
		if (localClass10 == null) {
			clazz = classForName(decode(seed & 44, 67, 42));
			localClass10 = clazz;
			contextSpecificClass = clazz;
		}
		TypeRegistry.register(localClass2, localASN1Type9, localClass10);
	}

	@Override
	public Object clone() {
		// Builds a fresh ASN1Type rather than calling super.clone(), so the clone of a subclass
		// instance is a plain ASN1Type. The name String is shared, which is sound because String
		// is immutable.
		return new ASN1Type(TagNo, TypeName, TagClass);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false; subclass instances with the
		// same tag pair compare equal.
		if (!(obj instanceof ASN1Type)) {
			return false;
		}
		ASN1Type tg = (ASN1Type) obj;
		return (tg.TagNo == TagNo && tg.TagClass == TagClass);
	}

	/**
	 * Return the name of ASN1 type
	 * 
	 * @return ASN.1 structural type name of tag number
	 */
	public String getName() {

		return TypeName;

	}

	/**
	 * Returns tag classification of ASN.1 tag.
	 * 
	 * @return tag class of this ASN.1 type
	 */
	public int getTagClass() {

		return TagClass;

	}

	/**
	 * Return tag number
	 * 
	 * @return tag number
	 */
	public int getTagNumber() {

		return TagNo;

	}

	@Override
	public int hashCode() {

		// Uses the same two fields as equals(), so the two stay consistent; ConSpec (class 128,
		// number 0x80) hashes to 0x80000080. Tag numbers of 2^24 or more would overlap the class
		// bits.
		return (TagClass << 24) | TagNo;

	}

	@Override
	public String toString() {
		StringBuffer res = new StringBuffer();
		String cStr = null;
		// The result is this fixed prefix, then a class label, then the type name and tag number
		// framed by decoded separators.
		String name = decode(0x29, 0x21, 0xf3);
		// The class values 64, 128 and 192 are the application, context-specific and private class
		// bits of a BER identifier octet; 0 and any other value fall to the final branch.
		if (TagClass == 64) {
			cStr = decode(0x24, 0x21, 0x225);

		}
		else if (TagClass == 128) {
			cStr = decode(seed + 4, seed + 8, 89);

		}
		else if (TagClass == 192) {
			cStr = decode(0x28, encodedStrings[3], 0x15c);
		}
		else {
			cStr = decode(0x26, 0x35, 0x185);
		}

		res.append(name)
		.append(cStr)
		.append(decode(0x23, 0, 0x1f) + TypeName + decode(0x24, 0, 0x22f) + TagNo
			+ decode(0x2e, 0x3d, 0x15c));
		return res.toString();
	}

}
