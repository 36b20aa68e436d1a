package com.lordara.core.util;

import java.util.Comparator;

public class CollectionUtil {

	/** Orders keys by their string form. */
	public static final Comparator keyStringSort = new Comparator() {
		public int compare(Object o1, Object o2) {
			return o1.toString().compareTo(o2.toString());
		}
	};
}
