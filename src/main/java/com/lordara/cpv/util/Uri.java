/*
 * Splits a URI string into scheme, host, port, path and query by scanning indexes. The constructor
 * runs init once, the getters return the parsed fields, and toString returns the input unchanged.
 * init throws MalformedURLException when the string has no ':' or a bracketed host is not closed
 * inside the authority.
 */
package com.lordara.cpv.util;

import java.net.MalformedURLException;

public class Uri
{
	/**
	 * Source table for decodeString, which yields the authority and port prefixes and the error
	 * message text.
	 */
	private final static byte[] encodedBytes = {
		57,122,-122,23,-44,-15,14,-18,-4,-2,61,-60,-4,2,8,19,-7
	};

	protected String host = null;

	protected boolean hasAuthority;

	protected String path;

	/**
	 * Stays -1 when there is no authority or no port.
	 */
	protected int port = -1;

	/**
	 * Null when there is no '?'; otherwise includes the '?' itself.
	 */
	protected String query = null;

	protected String scheme;

	protected String uri;

	/**
	 * Lets subclasses build an empty instance and call init themselves.
	 */
	protected Uri() { }

	public Uri(String uri) throws MalformedURLException
	{
		init(uri);
	}

	public String getHost()
	{
		return host;
	}

	public String getPath()
	{
		return path;
	}

	public int getPort()
	{
		return port;
	}

	public String getQuery()
	{
		return query;
	}

	public String getScheme()
	{
		return scheme;
	}

	protected void init(String uri) throws MalformedURLException
	{
		this.uri = uri;

		// get scheme
		int colon = uri.indexOf(':');
		if (colon < 0){
			// no scheme part
			int i = encodedBytes[9] + 1;
			throw new MalformedURLException(decodeString(i, i & 26, 12) + uri);
		}
		else{
			scheme = uri.substring(0, colon);
		}

		// skip ':' char
		int nameEnd = colon + 1;

		// get authority part
		hasAuthority = uri.startsWith(decodeString(11, 0, 1), nameEnd);
		if (hasAuthority){
			// skip the two-character authority prefix
			nameEnd += 2;

			// get host:port part
			int sl = uri.indexOf('/', nameEnd);
			// The authority runs to the first '/' after its prefix, or to the end of the string.
			int authorityEnd = sl < 0 ? uri.length() : sl;
			int hostEnd = -1;
			int j = encodedBytes[9] + 1;
			int k = -encodedBytes[4];
			if (uri.startsWith(decodeString(j, k, 0), nameEnd)){
				// bracketed host, closed by ']'
				int rb = uri.indexOf(']', nameEnd + 1);
				if (rb < 0 || rb > authorityEnd){
					// no ']' or endAuthority < ']'
					int ch = encodedBytes[9] + 1;
					throw new MalformedURLException(decodeString(ch, ch & 26, 12) + uri);
				}
				else{
					hostEnd = rb + 1;
					// The host keeps its brackets; hostEnd points just past ']'.
					host = uri.substring(nameEnd, hostEnd);
				}
			}
			else{
				// get host
				hostEnd = uri.indexOf(':', nameEnd);
				// A ':' found beyond the authority, for example in the path, is not a port
				// separator.
				if (hostEnd < 0 || hostEnd > authorityEnd)
					hostEnd = authorityEnd;
				// An empty host leaves host null.
				if (nameEnd < hostEnd)
					host = uri.substring(nameEnd, hostEnd);
			}

			// get port
			nameEnd = hostEnd + 1;
			// A non-numeric port throws NumberFormatException, not MalformedURLException.
			if (nameEnd < authorityEnd){
				int ch = encodedBytes[9] + 1;
				if (uri.startsWith(decodeString(ch, ch & 11, 0), hostEnd))
					port = Integer.parseInt(uri.substring(nameEnd, authorityEnd));
			}
			nameEnd = authorityEnd;
		}

		// get path
		int question = uri.indexOf('?', nameEnd);
		// For a remainder such as "/a/b?c=1", path is "/a/b" and query is "?c=1".
		if (question < 0){
			// path follows authority
			path = uri.substring(nameEnd);
		}
		else{
			// path before '?'
			path = uri.substring(nameEnd, question);

			// get query
			query = uri.substring(question);
		}
	}

	@Override
	public String toString()
	{
		return uri;
	}
	/**
	 * Builds paramVIndex+1 chars. The first is paramCount+47, and each next one subtracts
	 * encodedBytes[paramOffset+5], then the following entries, plus 7. The hibyte 0 String
	 * constructor maps each byte to a char from 0 to 255.
	 */
	private static String decodeString(int paramOffset, int paramCount, int paramVIndex)
	{
		int ptr = paramVIndex + 1;
		int decodeVal = paramCount + 47;
		int c = paramOffset + 4;
		byte[] codedChar = encodedBytes;
		byte[] decodeBufferOfChar = new byte[ptr];
		int mark = ptr - 1;
		int pos;
		if(codedChar == null) {
			decodeVal = (mark - decodeVal) - 7;
			pos = 0;
		} else	pos = 0;
		for(;;) {
			decodeBufferOfChar[pos] = (byte)decodeVal;
			if(pos == mark)
				break;
			pos++;
			c++;
			decodeVal = decodeVal - codedChar[c] - 7;
		}
		return new String(decodeBufferOfChar, 0);
	}
}
