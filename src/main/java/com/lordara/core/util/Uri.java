/*
 * Splits a URI into scheme, optional host and port, path and query, keeping the original text for
 * toString. init fills the fields and is protected so subclasses using the no-argument constructor
 * can call it themselves.
 */
package com.lordara.core.util;

import java.net.MalformedURLException;

public class Uri {
	protected String path;

	protected int port = -1;

	protected String query = null;

	protected String host = null;

	protected boolean hasAuthority;

	protected String scheme;

	protected String uri;

	private final static byte[] encodedTable = new byte[] {84, 78, 77, -77, 7, 44, 15, -14, 18, 4, 2, -61, 60, 4, -2, -8, -19};
	private static int seed = 69;

	/**
	 * Produces 13-length bytes: the first is base+47, and each next adds the next table entry
	 * minus 7, starting at index 5-key; String(byte[], 0) maps each byte to a character with high
	 * byte 0.
	 */
	private static String decodeText(int key, int base, int length) {
		int _base = base+47;
		byte[] _encodedText = encodedTable;
		int _length = 13-length;
		int _index = 5-key;
		byte[] _result = new byte[_length];
		decode: {
			int _pos;
			int _baseStep;
			int _value;
			if(_encodedText == null){
				_pos = 0;
				_baseStep = _index;
				_value = _length;
			} else {
				_result[0] = (byte)_base;
				_pos = 1;
				if(_pos == _length){
					break decode;
				}
				_baseStep = _encodedText[_index];
				_value = _base;
			}
			while(true){
				_index++;
				_value = _value + _baseStep - 7;
				_result[_pos++] = (byte)_value;
				if(_pos == _length){
					break;
				}
				_baseStep = _encodedText[_index];
			}
		}
			return new String(_result, 0);
	}

	protected Uri() {
	}

	public Uri(String uri) throws MalformedURLException {
		init(uri);
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public int getPort() {
		return port;
	}

	public String getQuery() {
		return query;
	}

	public String getScheme() {
		return scheme;
	}

	protected void init(String uri) throws MalformedURLException {
		this.uri = uri;
		int p = uri.indexOf(':');

		if (p < 0)
			throw new MalformedURLException(decodeText(0, 21+5, 0) + uri);
		scheme = uri.substring(0, p);

		p++;

		// The two-character authority prefix is checked only right after the scheme colon,
		// matching the p += 2 below.
		hasAuthority = uri.startsWith(decodeText((seed&3), (seed&3)-1, ((seed&3)-1)|11), p);
		if (hasAuthority) {
			p += 2;
			int i = uri.indexOf('/', p);
			if (i < 0) {
				i = uri.length();
			}
			int q;
			// A bracketed host keeps its brackets and must close before the path starts, else
			// MalformedURLException.
			if(uri.startsWith(decodeText(seed&3, encodedTable[5], encodedTable[5]&31), p)) {
				q = uri.indexOf(']', p + 1);
				if( q < 0 || q > i) {
					throw new MalformedURLException(decodeText(0, 21+5, 0) + uri);
				}
				q++;

				host = uri.substring(p, q);
			} else {
				q = uri.indexOf(':', p);
				if (q < 0 || q > i) q = i;

				// An empty host leaves host null.
				if (p < q) host = uri.substring(p, q);
			}

			// ++q steps past the port separator; the port is parsed only when the character before
			// it matches, and a non-numeric port throws NumberFormatException.
			if (++q < i) {
				if(uri.startsWith(decodeText((seed&3), (seed&3)|10, ((seed&3)|10)+1), q-1)) {
					port = Integer.parseInt(uri.substring(q, i));
				}
			}

			p = i;
		}
		int idx = uri.indexOf('?', p);

		if (idx < 0) {
			path = uri.substring(p);
		} else {
			path = uri.substring(p, idx);
			// query keeps its leading '?', which path excludes.
			query = uri.substring(idx);
		}
	}

	@Override
	public String toString() {
		return uri;
	}
	
}
