/*
 * Sorts property entries into three staging maps and, on build, publishes them into the maps the
 * getters read. addEntry routes each key: keys containing marker that split into exactly three
 * parts go to nestedEntries, keys containing an alternate marker that split into two parts go to
 * groupEntries, and the rest go to rawEntries unless they contain ignoreToken. Callers set the
 * markers with setKeys and setAltMarkers, then call load and then build; getters see only the last
 * build.
 */
package com.lordara.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

final class ConfigStore {

	private HashMap values = new HashMap();
	private HashMap groups = new HashMap();
	private HashMap sections = new HashMap();
	/**
	 * Staging maps filled by addEntry and copied by build; groupEntries and nestedEntries map a
	 * section name to its own map of subkey to value.
	 */
	private HashMap rawEntries = new HashMap();
	private HashMap groupEntries = new HashMap();
	private HashMap nestedEntries = new HashMap();

	private String marker;
	private String sectionKey;
	private String[] altMarkers = null;

	private String ignoreToken;

	private final static short[] encodedTable = new short[] { 15, 18, 23, 121, -2478, -2468, -2476, -2476, -2465, -2422, -2527,
		-2413, 18562, -5290, -9925, -13236, 13546, -2381, -18562, 18506, -6257, -8902, -13236, 13546, -2381, -18562,
		-2427, -2483, -2469, -2439, -2484, -2473, -2470, -2477, -2461, -2477, 12422, 4059, -13134, -13236, 13546, -2381,
		-18562, };
	private static int seed = 77;

	ConfigStore() {
		ignoreToken = decodeText(32,(seed&3), ((seed&3)-1));
	}

	/**
	 * Builds a string of 10-base characters: the first is 105-length, and each next one is the
	 * previous code minus the next table entry minus 2473, reading from index 36-key onward.
	 */
	private static String decodeText(int key, int base, int length) {
		short[] _encodedText = encodedTable;
		int _length = 10-base;
		int _index = 36-key;
		int _char = 105-length;
		char[] _toChars = new char[_length];
		decode: {
			int _pos;
			int _baseStep;
			if(_encodedText == null){
				_pos = 0;
				_baseStep = _index;
			} else {
				_toChars[0] = (char)_char;
				_pos = 1;
				if(_pos == _length){
					break decode;
				}
				_baseStep = _encodedText[_index];
			}
			while(true){
				_index++;
				_char += -_baseStep;
				_char += -2473;
				_toChars[_pos++]=(char)_char;
				if(_pos == _length){
					break;
				}
				_baseStep = _encodedText[_index];
			}
		}
			return new String(_toChars);
	}

	private void addEntry(String key, String value) {
		boolean aflag = false;

		// A key qualifies only when marker is set, the key contains it and splitting on the
		// pattern from decodeText gives exactly three parts; String.split drops trailing empty
		// parts, so a key ending in the delimiter gives fewer.
		if (marker != null && key.indexOf(marker) >= 0 && key.split(decodeText(10, 8, 13)).length == 3) {
			// The section is everything before the last occurrence of the separator from
			// decodeText and the subkey everything after it; a repeated subkey replaces the
			// earlier value.
			String section = key.substring(0, key.lastIndexOf(decodeText(encodedTable[1]-1, (seed&59), ((seed&59)|50))));
			String subkey = key.substring(key.lastIndexOf(decodeText(encodedTable[1]-1, (seed&59), ((seed&59)|50))) + 1, key.length());
			HashMap values;
			if (nestedEntries.containsKey(section)) {
				values = (HashMap) nestedEntries.get(section);
			} else {
				values = new HashMap();
			}
			values.put(subkey, value);
			nestedEntries.remove(section);
			nestedEntries.put(section, values);
			aflag = true;
		}

		if (!aflag && altMarkers != null) {
			// Reached only when the nested rule did not claim the key; markers are tried in array
			// order and the first match wins.
			for (int k = 0, l = altMarkers.length; k < l; k++) {
				if (key.indexOf(altMarkers[k]) >= 0 && key.split(decodeText(10, 8, 13)).length == 2) {
					String section = key.substring(0, key.lastIndexOf(decodeText(encodedTable[1]-1, seed & 59, ((seed&59)|50))));
					String subkey = key.substring(key.lastIndexOf(decodeText(encodedTable[1]-1, (seed&59), ((seed&59)|50))) + 1, key.length());
					HashMap values;
					if (groupEntries.containsKey(section)) {
						values = (HashMap) groupEntries.get(section);
					} else {
						values = new HashMap();
					}
					values.put(subkey, value);
					groupEntries.remove(section);
					groupEntries.put(section, values);
					aflag = true;
					break;
				}
			}
		}

		if (!aflag) {
			// key값이 ignore토큰이 포함되었다면 rawEntries에 put하지 않는다.
			if (key.indexOf(ignoreToken) >= 0) {
				return;
			}
			rawEntries.put(key, value);
		}
	}

	public final String getValue(String key) {
		return (String) values.get(key);
	}

	/**
	 * Only the staging maps are reset; values, groups and sections keep the last build until build
	 * runs again.
	 */
	public final void clear() {
		rawEntries = new HashMap();
		groupEntries = new HashMap();
		nestedEntries = new HashMap();
	}

	public final void setKeys(String marker, String sectionKey) {
		this.marker = marker;
		this.sectionKey = sectionKey;
	}

	public final void load(Properties props, String encoding) throws UnsupportedEncodingException {
		Enumeration names = props.keys();
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			String value = props.getProperty(key);
			if (!StringUtil.isNullEmpty(encoding)) {
				// With an encoding given, each value is turned back into bytes with the charset
				// name from decodeText and re-read with encoding; either name being unsupported
				// throws UnsupportedEncodingException.
				addEntry(key, new String(value.getBytes(decodeText(seed&59, 0, 32)), encoding));
			} else {
				addEntry(key, value);
			}
		}
	}

	public final void setAltMarkers(String[] markers) {
		this.altMarkers = markers;
	}

	/**
	 * Throws NullPointerException when section is not a published group, whereas getGroup returns
	 * null.
	 */
	public final String getNested(String section, String key) {
		return (String) ((HashMap) groups.get(section)).get(key);
	}

	public final HashMap getGroup(String section) {
		return (HashMap) groups.get(section);
	}

	public final void build() {
		values = new HashMap();
		values.putAll(rawEntries);
		groups = new HashMap();
		groups.putAll(groupEntries);

		sections = new HashMap();

		// Each staging section is re-keyed by the value its map holds under sectionKey: a section
		// holding {id=x, name=y, note=""} with sectionKey "id" is published as x -> {id=x,
		// name=y}. Sections sharing that value collide, and one lacking it is stored under null.
		for (String key : (Set<String>) nestedEntries.keySet()) {
			HashMap value = (HashMap) nestedEntries.get(key);
			key = (String) value.get(sectionKey);

			HashMap table = new HashMap();
			String subValue;

			for (String subKey : (Set<String>) value.keySet()) {
				subValue = (String) value.get(subKey);
				// null값은 추가하지 않는다.
				if (!StringUtil.isNullEmpty(subValue))
					table.put(subKey, subValue);
			}
			sections.put(key, table);
		}
	}

	public final HashMap getSections() {
		return sections;
	}

	public final HashMap getSection(String key) {
		return (HashMap) sections.get(key);
	}

	@Override
	public final String toString() {
		// Writes each non-empty published map as a header and then key, separator, value and
		// terminator per entry; groups and sections print through HashMap.toString.
		StringBuffer buf = new StringBuffer();

		if (values.size() > 0) {
			buf.append(decodeText(encodedTable[1]-1, 2, 70));
			for (String keyStr : (Set<String>) values.keySet()) {
				buf.append(keyStr);
				buf.append(decodeText(10, 9, 44));
				buf.append(values.get(keyStr));
				buf.append(decodeText(encodedTable[2]+1, seed&59, (seed&59)|86));
			}
		}

		if (groups.size() > 0) {
			buf.append(decodeText(0, 2, 70));
			for (String keyStr : (Set<String>) groups.keySet()) {
				buf.append(keyStr);
				buf.append(decodeText(10, 9, 44));
				buf.append(groups.get(keyStr));
				buf.append(decodeText(encodedTable[2]+1, seed&59, (seed&59)|86));
			}
		}

		if (sections.size() > 0) {
			buf.append(decodeText(encodedTable[2]+1, 2, 70));
			for (String keyStr : (Set<String>) sections.keySet()) {
				buf.append(keyStr);
				buf.append(decodeText(10, 9, 44));
				buf.append(sections.get(keyStr));
				buf.append(decodeText(encodedTable[2]+1, seed&59, (seed&59)|86));
			}
		}

		return buf.toString();
	}

}
