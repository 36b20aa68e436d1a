package com.lordara.core.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	public static boolean isNullEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Splits str at every delim. Empty fields are kept, so "key=" gives "key" and "". A null or
	 * empty str gives null.
	 */
	public static String[] split(String str, char delim) {
		if (isNullEmpty(str)) {
			return null;
		}
		List parts = new ArrayList();
		int start = 0;
		int pos;
		while ((pos = str.indexOf(delim, start)) >= 0) {
			parts.add(str.substring(start, pos));
			start = pos + 1;
		}
		parts.add(str.substring(start));
		return (String[]) parts.toArray(new String[parts.size()]);
	}
}
