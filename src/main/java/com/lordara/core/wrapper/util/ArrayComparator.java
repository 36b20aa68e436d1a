package com.lordara.core.wrapper.util;

import java.util.Arrays;

public class ArrayComparator {

	/** True when both arrays hold the same bytes (two nulls are equal). */
	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
