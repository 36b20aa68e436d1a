package com.lordara.cpv.util;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 프로퍼티 유틸리티<br>
 * <br>
 * 프로퍼티 객체로부터 설정값을 읽어 들이는 도구이다.<br>
 */
public class PropertyUtil
{

    /**
     * Read only by decodeString; some calls take their arguments from entries of this table.
     */
    private static final byte[] encodedData = 
    	{ 64, 32, 33, -58, -46, -30, -9, 46, -40, -28,

		-30, -21, -29, -2, -24, -27, -20, -38, -28,

		-23, -42, -19, -20, -29 };

	private static int    seed = 88;

	/**
	 * Builds length + 1 bytes: the first is offset + 35, and each next one adds data[index] + 26,
	 * reading from data[start + 4] on. The null branch never runs.
	 */
	private static String decodeString (int offset, int length, int start)
	{

		int decodeBufferSize = length + 1;
		int decodeMask = offset + 35;

		int index = start + 4;
		int temp = decodeMask;

		byte[] data = encodedData;
		byte [] decodeBuffer = new byte [decodeBufferSize];

		int last = decodeBufferSize - 1;

		int i;

		if(data == null)
		{
			temp = index++ + temp + 26;
			i = 0;
		}
		else
		{
			i = 0;
		}

		while(true)
		{
			decodeBuffer [i] = (byte) temp;

			if(i == last)
				return new String (decodeBuffer, 0);

			i++;
			temp = temp + data[index] + 26;
			index++;
		}
	}


	/**
	 * 불리안<br>
	 * <br>
	 * 프로퍼티 객체로부터 불리안 값을 읽어 들인다.<br>
	 * 키값에 해당하는 값이 존재하지 않으면 디폴트 값을 사용한다.
	 * 
	 * @param properties 프로퍼티 객체
	 * @param key 설정키
	 * @param def 값 기본값
	 * @return 설정값
	 */
	public static boolean getBoolean(Properties properties, String key, boolean def)
	{
		String value = properties.getProperty(key, null);

		if (value == null)
			return def;

		// A present value other than the accepted word, compared ignoring case, gives false, not
		// def.
		if ( decodeString(81, 3, 14).equalsIgnoreCase(value) == true )
			return true;

		return false;
	}


	/**
	 * 기간<br>
	 * <br>
	 * 프로퍼티 객체로부터 초단위 기간 값을 읽어 들인다.<br>
	 * 키값에 해당하는 값이 존재하지 않으면 디폴트 값을 사용한다.<br>
	 * 해석된 값은 항상 초 단위이다.<br>
	 * <br>
	 * 공백으로 기간 단위가 구별되며, 각 항목은 단위 접미사에 따라 초로 환산되어 합산된다.<br>
	 * 단위가 표시되지 않으면 second가 쓰인 것으로 간주한다.<br>
	 * 
	 * @param properties 프로퍼티 객체
	 * @param key 설정키
	 * @param def 값 기본값
	 * @return 설정값
	 */
	public static int getDuration(Properties properties, String key, int def)
	{
		String value = properties.getProperty(key, null);

		if (value == null)
			return def;

		// A present but empty value gives 0, not def.
		return parseDuration(value);
	}


	/**
	 * 파일<br>
	 * <br>
	 * 프로퍼티 객체로부터 파일 객체를 읽어 들인다.<br>
	 * 키값에 해당하는 값이 존재하지 않으면 디폴트 값을 사용한다.
	 * 
	 * @param properties 프로퍼티 객체
	 * @param key 설정키
	 * @param def 값 기본값
	 * @return 설정값
	 */
	public static File getFile(Properties properties, String key, File def)
	{
		String value = properties.getProperty(key, null);
		
		if (value != null)
			return new File(value);

		return def;
	}
	
	
	/**
	 * Integer<br>
	 * <br>
	 * 프로퍼티 객체로부터 정수값을 읽어 들인다.<br>
	 * 키값에 해당하는 값이 존재하지 않으면 디폴트 값을 사용한다.
	 * 
	 * @param properties 프로퍼티 객체
	 * @param key 설정키
	 * @param def 값 기본값
	 * @return 설정값
	 */
	public static int getInt(Properties properties, String key, int def)
	{
		String value = properties.getProperty(key, null);

		if (value != null)
		{
			// The two-character prefix is tested before the one-character one, and each is cut off
			// before parsing as base 16. Any NumberFormatException yields def.
			try
			{
				// 16진수
				if (value.startsWith(decodeString(13, 1, 3))) 
					return Integer.valueOf(value.substring(2), 16).intValue();
				// 16진수
				else if (value.startsWith(decodeString(0, 0, 3)))
					return Integer.valueOf(value.substring(1), 16).intValue();
				else
					return Integer.valueOf(value).intValue();
			}
			
			catch (NumberFormatException e) { }
		}

		return def;
	}


	/**
	 * 문자열<br>
	 * <br>
	 * 프로퍼티 객체로부터 문자열을 읽어 들인다.<br>
	 * 키값에 해당하는 값이 존재하지 않으면 디폴트 값을 사용한다.
	 * 
	 * @param properties 프로퍼티 객체
	 * @param key 설정키
	 * @param def 값 기본값
	 * @return 설정값
	 */
	public static String getString(Properties properties, String key, String def)
	{
		String value = properties.getProperty(key, null);

		if (value != null)
			return value;

		return def;
	}


	/**
	 * 문자열 배열<br>
	 * <br>
	 * 프로퍼티 객체로부터 문자열 배열을 읽어 들인다.<br>
	 * 키값에 해당하는 값이 존재하지 않으면 디폴트 값을 사용한다.<br>
	 * 
	 * @param properties 프로퍼티 객체
	 * @param key 설정키
	 * @param def 값 기본값
	 * @return 설정값
	 */
	public static String[] getStringArray(Properties properties, String key, String[] def)
	{
		String value = properties.getProperty(key, null);

		if (value == null)
			return def;

		// A present value that is empty or only delimiters gives an empty array, not def.
		return parseStringArray(value);
	}


	/**
	 * Sums whitespace-separated tokens. Each is a base-10 integer with an optional suffix that is
	 * cut off and scaled to seconds: 31,536,000, 2,592,000, 86,400, 3,600, 60 or 1. A 5 with the
	 * 60 suffix plus a bare 30 gives 330. An empty value gives 0; a token that does not parse
	 * throws NumberFormatException.
	 */
	public static int parseDuration(String value)
	{
		int totalSeconds = 0;

		StringTokenizer token = new StringTokenizer(value);

		while (token.hasMoreTokens())
		{
			value = token.nextToken();
			
			int multi;
			
			// Each cut length below must equal the suffix length, which is the length argument
			// plus one.
			if (value.endsWith(decodeString(seed - 2, 3, 0)))
			{
				multi = 60 * 60 * 24 * 365;
				value = value.substring(0, value.length() - 4);
			}
			
			else if (value.endsWith(decodeString(74, 4, 10)))
			{
				multi = 60 * 60 * 24 * 30;
				value = value.substring(0, value.length() - 5);
			}

			else if (value.endsWith(decodeString(encodedData[0] + 1, -encodedData[13], -encodedData[13] << 2)))
			{
				multi = 60 * 60 * 24;
				value = value.substring(0, value.length() - 3);
			}

			else if (value.endsWith(decodeString(69, 3, 17)))
			{
				multi = 60 * 60;
				value = value.substring(0, value.length() - 4);
			}

			else if (value.endsWith(decodeString(74, -encodedData[13], -encodedData[13] + 4)))
			{
				multi = 60;
				value = value.substring(0, value.length() - 3);
			}
			
			else if (value.endsWith(decodeString(seed & 0x1f4, -encodedData[13], -encodedData[13] + 2)))
			{
				multi = 1;
				value = value.substring(0, value.length() - 3);
			}

			else
				multi = 1;

			// Plain int arithmetic: 70 of the 31,536,000 unit is 2,207,520,000, past
			// Integer.MAX_VALUE, and wraps without error.
			int for_add = Integer.parseInt(value, 10) * multi;
						
			totalSeconds += for_add;
		}

		return totalSeconds;
	}


	public static String[] parseStringArray(String value)
	{
		StringTokenizer token	= new StringTokenizer(value, decodeString(seed + 1, 0, 8));
		// Sized by countTokens() before any token is read.
		String[]        array	= new String[token.countTokens()];

		for (int i = 0; i < array.length; i++)
			array[i] = token.nextToken();

		return array;
	}

}
