/*
 * Parses a URL string into protocol, host, optional port and file, and rebuilds it. The
 * constructor walks the string once: protocol up to the first scheme separator, then the authority
 * mark, then host up to a port separator or the file mark, each separator being a string from
 * decodeText. Every rejected input is logged at ERROR through INISAFECore.CoreLogger and thrown as
 * IllegalArgumentException.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class URLData
{
	private String protocol;
	private String host;
	/**
	 * -1 means no port was given; getURL and toString then leave the port out.
	 */
	private int port = -1;
	/**
	 * Stays empty when no file mark follows the host; otherwise holds the mark and everything
	 * after it.
	 */
	private String file = "";
	private String spec;

	/**
	 * decodeText returns length+1 characters, so fileMark and schemeSeparator are one character
	 * and authorityMark is two, which the index steps below rely on.
	 */
	private String fileMark = decodeText(14, 65, 0);
	private String authorityMark = decodeText(23, 65, 1);
	private String schemeSeparator = decodeText(14, -encodedChars[9], 0);

//*************************************************************************
//	constructor
//*************************************************************************
	public URLData()
	{
	}

	public URLData(String spec) throws Exception
	{
		this.spec = spec;
		if (spec == null)
		{
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
			throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
		}
		int len = spec.length();

		//***************************
		// parse protocol
		//***************************
		int first = 0;
		int index = spec.indexOf(schemeSeparator, first);
		// A separator at position 0 would mean an empty protocol, so it is rejected like a missing
		// one.
		if (index == -1 || index == first)
		{
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
			throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
		}
		else
		{
			protocol = spec.substring(first, index);
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeText(0, 0, encodedChars[44]) + protocol + decodeText(21, 19, 0));
		}

		//***************************
		// parse host & file
		//***************************
		index = spec.indexOf(authorityMark, index);
		if (index == -1)
		{
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
			throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
		}
		else
		{
			// Skips the two-character authority mark so index points at the first host character.
			index += 2;
		}

		// nothing follows the authority mark
		if (index == len)
		{
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
			throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
		}

		// extract authority-port-file
		int authorIndex = index;
		// The file starts at the first file mark after the authority and keeps the mark; a mark
		// right at the host start means an empty host.
		int fileIndex = spec.indexOf(fileMark, authorIndex);

		if (fileIndex != -1)
		{
			if (authorIndex == fileIndex)
			{
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
				throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);

			}
			file = spec.substring(fileIndex, len);
		}
		else
		{
			fileIndex = len;
		}

		// A port separator counts only before the file start: with the host starting at 7, a
		// separator at 11 and the file mark at 14, host is characters 7 to 10 and the port is
		// parsed from 12 to 13.
		int portIndex = spec.indexOf(schemeSeparator, authorIndex);
		if (portIndex == -1 || portIndex >= fileIndex)
		{
			host = spec.substring(authorIndex, fileIndex);
		}
		else
		{
			if (authorIndex == portIndex || portIndex + 1 == len)
			{
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
				throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
			}
			host = spec.substring(authorIndex, portIndex);
			try
			{
				// An empty or non-numeric port throws NumberFormatException, caught below.
				port = Integer.parseInt(spec.substring(portIndex + 1, fileIndex));
				if (port < 0 || port > 65535)
				{
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(4, 0, 20) + port);
					throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
				}
			}
			catch (Exception nfe)
			{
				// The range check's IllegalArgumentException is also caught here, so an
				// out-of-range port is logged twice before being thrown again.
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(14, 3, 14) + spec);
				throw new IllegalArgumentException(decodeText(14, 3, 14) + spec);
			}
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeText(21, encodedChars[44], encodedChars[44] - 4) + host + decodeText(21, 19, 0));

		}

	}

	//*************************************************************************
	//	getter
	//	*************************************************************************
	public String getFile()
	{
		return file;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getRelativeFile()
	{
		// Drops the leading file mark; a file that is only the mark comes back unchanged.
		if (file.length() > 1)
		{
			return file.substring(1);
		}
		return file;
	}

	/**
	 * Rebuilds protocol, separator, authority, host and port but leaves the file out.
	 */
	public String getURL()
	{
		StringBuffer url = new StringBuffer();
		url.append(protocol);
		url.append(schemeSeparator);
		url.append(authorityMark);
		url.append(host);
		if (port != -1)
		{
			url.append(schemeSeparator);
			url.append(port);
		}
		return url.toString();
	}

	@Override
	public String toString()
	{
		StringBuffer url = new StringBuffer();
		url.append(protocol);
		url.append(schemeSeparator);
		url.append(authorityMark);
		url.append(host);
		if (port != -1)
		{
			url.append(schemeSeparator);
			url.append(port);
		}
		if (file.length() != 0)
		{
			url.append(fileMark);
			// file already begins with fileMark, so this appends the mark followed by the rest of
			// file.
			url.append(file.substring(fileMark.length()));
		}
		return url.toString();
	}

	private static final short[] encodedChars = {104, 101, 102, 42, -44, -39, -47, -37, -30, -54, -39, -25,
											-41, -45, -44, 21578, -21578, 14430, 3251, 1657, -4570,
											745, 4035, -70, -19822, -34, -122, -41, -45, -44, 16,
											-16, -30, -53, -36, -51, -45, -37, -34, -41, 26, -127,
											-39, -36, 8, -16, -49, -46, -43, -17, -42};

	/**
	 * Builds length+1 characters: the first is 112-base, and each next subtracts the table entry
	 * and 42 from the previous code, reading from index 2*key+4.
	 */
	private static String decodeText(int key, int base, int length){
		short[] _encodedText = encodedChars;
		int _index=0;
		key = key*2;
		key += 4;
		base = 112-base;
		int _length = length+1;
		char[] _toChars = new char[_length];
		length=_length-1;
		if(_encodedText == null){
			key++;
			base += -length-42;
			_index = 0;
		}
		while(true){
			_toChars[_index] = (char)base;
			if(_index == length){
				break;
			}
			_index++;
			base += -_encodedText[key]-42;
			key++;
		}
		return new String(_toChars);
	}

}
