package com.lordara.core.util;

import com.lordara.core.INISAFECore;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class URLDecoder
{

	private static final byte[] table = {111, 71, -36, -17, 12, -22, -26, 26, 3};
	public static boolean isLordara = true;

	public static String decode(String s) throws Exception
	{
		// isLordara starts true, so by default the JDK decoder with the platform default charset
		// is used and the table path below runs only once the flag is cleared.
		if (isLordara)
		{
			return java.net.URLDecoder.decode(s);
		}

		// builds the default encoding name from the table
		byte[] _encodedText = table;
		int _char = 69;
		byte[] _result = new byte[6];
		int _index = 3;
		int _pos;
		if (_encodedText == null)
		{
			_char = 6 + _index + 4;
			_index = 3;
			_pos = 0;
		}
		else
		{
			_pos = 0;
		}
		while (true)
		{
			int _next = _pos + 1;
			_result[_pos] = (byte) _char;
			_index++;
			if (_next == 6)
			{
				return decode(s, new String(_result, 0));
			}
			_char = _char + _encodedText[_index] + 4;
			_pos = _next;
		}
	}

	public static String decode(String s, String encoding) throws UnsupportedEncodingException
	{
		return new String(decode2Byte(s), encoding);
	}

	public static byte[] decode2Byte(String s)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			if (c == '%')
			{
				try
				{
					baos.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				}
				catch (NumberFormatException | StringIndexOutOfBoundsException e)
				{
					LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
					// Non-hex digits or fewer than two characters after '%' surface as a bare
					// IllegalArgumentException after being logged.
					throw new IllegalArgumentException();
				}
				i += 2;
			}
			else
			{
				if (c == '+')
					c = ' ';
				// ByteArrayOutputStream.write keeps only the low 8 bits, so characters above 0xFF
				// lose their high byte.
				baos.write(c);
			}
		}

		return baos.toByteArray();
	}
}
