/*
 * Flattens an object into one byte array: maps and collections are walked recursively with their
 * parts' bytes appended in order, byte arrays pass through, and anything else is encoded from its
 * toString form. Map values are visited in the string order of their keys, and the keys' own bytes
 * are never emitted.
 */
package com.lordara.inibase.misc;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class ArrayUtil {

	/**
	 * When exactly one argument is null, the other is returned itself, not copied; two nulls give
	 * null.
	 */
	public static byte[] concateByteArray(byte[] a, byte[] b) {
		byte[] joined = null;

		if (a == null && b != null)
			return b;
		else if (a != null && b == null)
			return a;

		if (a != null && b != null) {
			joined = new byte[a.length + b.length];

			System.arraycopy(a, 0, joined, 0, a.length);
			// Example: lengths 3 and 2 give five bytes, with b starting at index 3.
			System.arraycopy(b, 0, joined, a.length, b.length);
		}

		return joined;
	}

	public static byte[] convertCollectionToByteArray(Collection collection,
			String charSet) {
		byte[] converted = null;
		Iterator iter = collection.iterator();

		// An empty collection yields null rather than an empty array, and elements that encode to
		// null are skipped by the concatenation.
		while ((iter != null) && iter.hasNext()) {
			Object obj = iter.next();
			converted = ArrayUtil.concateByteArray(converted,
					ArrayUtil.convertObjectToByteArray(obj, charSet));
		}

		return converted;
	}

	public static byte[] convertMapToByteArray(Map map, String charSet) {
		byte[] converted = null;
		Object[] keys = map.keySet().toArray();

		// sort keys by their string form so the output order is stable
		Arrays.sort(keys, new Comparator() {
			@Override
			public final int compare(Object arg0, Object arg1) {
				return arg0.toString().compareTo(arg1.toString());
			}

			@Override
			public final boolean equals(Object obj) {
				return this.compare(this, obj) == 0;
			}
		});

		for (int i = 0; i < keys.length; i++) {
			Object obj = map.get(keys[i]);

			converted = ArrayUtil.concateByteArray(converted,
					ArrayUtil.convertObjectToByteArray(obj, charSet));
		}

		return converted;
	}

	public static byte[] convertObjectToByteArray(Object obj) {
		byte[] out = new byte[4];
		byte[] binext = new byte[] { 53, 115, 92, 29, 6, -7, -7 };

		// derive the charset name from the encoded bytes, starting at index 4
		if (binext != null) {
			int seed = 85;
			out[0] = (byte) seed;

			// Each later byte is the running sum plus the next table entry from index 4, minus 7.
			for (int i = 1, j = 4; i < 4; i++, j++) {
				seed += binext[j];
				seed -= 7;
				out[i] = (byte) seed;
			}
		}

		// The int argument is the high byte of every char, so zero keeps each byte's low value.
		String charSet = new String(out, 0);

		return ArrayUtil.convertObjectToByteArray(obj, charSet);
	}

	public static byte[] convertObjectToByteArray(Object obj, String charSet) {
		byte[] out = null;

		if (obj instanceof Map) {
			Map map = (Map) obj;
			out = ArrayUtil.convertMapToByteArray(map, charSet);
		} else if (obj instanceof Collection) {
			Collection collection = (Collection) obj;
			out = ArrayUtil.convertCollectionToByteArray(collection, charSet);
		} else if (obj instanceof byte[]) {
			out = (byte[]) obj;
		} else {
			try {
				// A null object or an unknown charset throws here, and the catch turns either into
				// a null result.
				out = obj.toString().getBytes(charSet);
			} catch (Exception e) {
				out = null;
			}
		}

		return out;
	}
}
