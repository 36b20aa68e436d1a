/*
 * Sets up a shared crypto base: class loading registers LordaraProvider with both flags off and
 * clears INISAFECore.cryptoMode before any subclass code runs. decodeString rebuilds text from the
 * encodedChars table, and isProvenMode uses that text through reflection to load a class and read
 * a boolean from it. changeNoProvenMode and changeProvenMode ask isProvenMode for the current
 * state first. When the state differs from the one wanted, they remove the provider by name and
 * register it again with the matching flags.
 */
package com.lordara.core.crypto;

import com.lordara.core.INISAFECore;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Security;

/**
 * Base for INIMAC and INIMessageDigest. Loading it registers LordaraProvider with both flags off
 * and clears INISAFECore.cryptoMode.
 */
public class CryptoVerification {
	static {
		// Java initializes a superclass before its subclass, so INIMAC and INIMessageDigest always
		// see this registration before their own static fields are set.
		LordaraProvider.addAsProvider(false, false);
		INISAFECore.cryptoMode = false;
	}

	/**
	 * Each entry after the starting one is a signed step applied to the previous character, so the
	 * same table holds several strings at different offsets.
	 */
	private static final short encodedChars[] = { 33, -112, 17, 23, 2832, -15292, -875, -887, -847, -831, -844, -835, 17323, -18924, -899, 16079, 3708, -8293, -14795, 16944, 644, -20169, 17593, -19212,
			13524, -4508, -601, 8025, -868, -20626, -850, -805, -874, -837, -847, -823, -849, -807, -874, -829, -841, -842, -829, -841, -816, -877, -837, -838, -848, -841, -837, -850, -841, -817, -852,
			-838, -777, -899, -845, -835, -851, -825, -838, -845, -782, -906, -842, -837, -847, -827, -835, -841, -853, -772, -893, -855, -847, -831, -844, -835, -775, -867, -877, -835, -851, -825, -838,
			-845, -816, -874, -837, -847, -827, -835, -841, -853, 2832, -15292, -875, -887, -847, -831, -844, -835, 17323, -18924, -899, 20627, -8293, -14795, 16944, 644, -20169, 17593, -19212, 13524,
			-4508, -601, 8025, -868, -20626, -880, -838, -841, -756, -905, -855, -840, -836, -853, -751, -919, -847, -823, -853, -758, -926, -823, -853, -841, -830, -846, -839, -762, -860, -834, -842,
			-838, -846, -820, -919, -831, -770, -881, -845, -835, -850, -822, -845, -839, -803, -875, -887, -847, -831, -844, -835, -775, -880, -838, -841, -756, -925, -838, -826, -771, -919, -847, -823,
			-853, -758, -926, -823, -853, -841, -830, -846, -839, -762, -857, -837, -846, -820, -919, -831, -770, -882, -834, -847, -812, -867, -848, -827, -817 };

	// Decodes an obfuscated string from encodedChars
	private static String decodeString(int lengthSeed, int charSeed, int indexSeed) {
		// The first character is charSeed + 77, and each later one is the previous value minus
		// table[index] minus 840, reading upward from 168 - indexSeed. For example, a previous
		// value of 100 and a step of -900 give 100 + 900 - 840 = 160.
		int index = 168 - indexSeed;
		// A lengthSeed of 48 or more gives a zero or negative array size, and the call then throws
		// instead of returning an empty string.
		int length = 48 - lengthSeed;
		short[] table = encodedChars;
		int pos = -1;
		int value = charSeed + 77;
		char[] chars = new char[length];
		int last = chars.length - 1;
		if (table == null) {
			value = index++ + -value - 840;
			pos = -1;
		}
		while (true) {
			pos++;
			chars[pos] = (char) value;
			if (pos == last) {
				return new String(chars);
			}
			short delta = table[index++];
			// Only the low 16 bits survive the char cast on the next pass, so the running sum may
			// go negative or large without harm.
			value = value + -delta - 840;
		}

	}

	/**
	 * Callers mask this value to get their decodeString arguments, so changing it changes every
	 * string built from those calls.
	 */
	private static int decoderSeed = 125;

	private static boolean isProvenMode() {
		Class<?> clazz;
		boolean isProven = false;
		try {
			String className = decodeString((decoderSeed & 7), (encodedChars[3] - 1), 114);

			clazz = Class.forName(className);

			// These are exact double comparisons, so any VERSION_DOUBLE other than 4.1 or 4.0
			// skips both branches and the result stays false.
			if (LordaraProvider.VERSION_DOUBLE == 4.1) {
				String methodName = decodeString((decoderSeed & 166), (decoderSeed & 30), 138);

				// A null parameter-type list selects a no-argument method, and invoking it with a
				// null target only works for a static method.
				Method method = clazz.getMethod(methodName, null);
				isProven = (Boolean) method.invoke(null, null);
			} else if (LordaraProvider.VERSION_DOUBLE == 4.0) {
				int temp = decoderSeed & 0xae;
				String fieldName = decodeString(temp, temp & 0xf0, (temp & 0xf0) | 0x5f);
				Field methodField = clazz.getField(fieldName);
				isProven = methodField.getBoolean(null);
			}
		} catch (Exception e) {
			// A missing class, member or wrong type is printed here and not rethrown, so every
			// failure reads as "not proven".
			e.printStackTrace();
		}

		return isProven;
	}

	/**
	 * Does nothing when isProvenMode already reports false. Otherwise it removes the provider by
	 * name before adding it back with both flags false.
	 */
	protected static void changeNoProvenMode() {
		if (isProvenMode()) {
			try {
				Security.removeProvider(LordaraProvider.NAME);
				LordaraProvider.addAsProvider(false, false);
				INISAFECore.cryptoMode = false;
				System.out.println(decodeString((decoderSeed & 0x17), (decoderSeed & 0x17) | 0xffffd5a2, ((decoderSeed & 0x17) | 0xffffd5a2) & 0x2ec));
			} catch (NoSuchMethodError e) {
				System.out.println("");

				System.out.println(decodeString(decoderSeed & 0xa7, 14, decoderSeed - 1));

				System.out.println(decodeString(0, 0, 47));
				System.out.println(decodeString(11, 0, 0));
				System.out.println("");
			}
		}
	}

	/**
	 * This mirrors changeNoProvenMode but registers with both flags true. It still sets cryptoMode
	 * to false, the same as the other path.
	 */
	protected static void changeProvenMode() {
		if (!isProvenMode()) {
			try {
				Security.removeProvider(LordaraProvider.NAME);
				LordaraProvider.addAsProvider(true, true);
				INISAFECore.cryptoMode = false;
				System.out.println(decodeString(encodedChars[3] - 1, (encodedChars[3] - 1) | 0xffffd5a1, decoderSeed & 0x1ca));
			} catch (NoSuchMethodError e) {
				System.out.println("");

				System.out.println(decodeString(decoderSeed & 0xa7, 14, decoderSeed - 1));

				System.out.println(decodeString(0, 0, 47));
				System.out.println(decodeString(11, 0, 0));
				System.out.println("");
			}
		}
	}
}
