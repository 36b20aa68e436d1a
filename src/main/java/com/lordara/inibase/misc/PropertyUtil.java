/*
 * Provides static helpers that read one typed value from a Properties object, returning the
 * caller's default when the key is absent. Matching words, hex prefixes, duration suffixes and the
 * array delimiter are all rebuilt by decodeString from encodedBytes and seed. parseDuration and
 * parseStringArray can also be called on raw strings.
 */
package com.lordara.inibase.misc;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyUtil {
	
	   /**
	    * Besides feeding decodeString, entries 6 and 13 (9 and 2) are used in argument arithmetic
	    * in getInt, parseDuration and parseStringArray.
	    */
	   private static final byte[] encodedBytes = {
		            33, 58, -46, -28, 46, 30, 9, -46, 40, 28, 
		            30, 21, 29, 2, 24, 27, 20, 38, 28, 23, 
		            42, 19, 20, 29
		    };
	  /**
	   * This value is masked for decodeString arguments: 246 & 15 = 6, 246 & 13 = 4, 246 & 344 =
	   * 80.
	   */
	  private static int seed = 246;
	  
	  /**
	   * Produces 5 - k bytes, the first being j + 35. Each later byte subtracts the entry from i +
	   * 4 onward from the previous byte and adds 26.
	   */
	  private static String decodeString(int i, int j, int k) {
	        int length = 5 - k;
	        int current = j + 35;
	        int index = i + 4;
	        byte table[] = encodedBytes;
	        byte bytes[] = new byte[length];
	        int last = length - 1;
	        int pos = 0;
	        if (table == null) {
	          current = (last - index) + 26;
	          index++;
	          pos = 0;
	        }
	        do {
	          bytes[pos] = (byte) current;
	          if (pos == last) {
	            return new String(bytes, 0);
	          }
	          pos++;
	          current = (current - table[index]) + 26;
	          index++;
	        } while (true);
	    }
	  
	  
	  public PropertyUtil() {
	  }
	  
	  public static boolean getBoolean(Properties properties, String s, boolean flag) {
	    String value = properties.getProperty(s, null);
	    if(value == null) {
	      return flag;
	    } else {
	      // Only the decoded word, ignoring case, gives true. Any other present value gives false
	      // rather than flag.
	      return decodeString(14, 81, 1).equalsIgnoreCase(value);
	    }
	  }
	  
	  public static int getDuration(Properties properties, String s, int i) {
	    String value = properties.getProperty(s, null);
	    // A present value goes to parseDuration, whose NumberFormatException is not caught here.
	    if(value == null)
	      return i;
	    else
	      return parseDuration(value);
	  }
	  
	  public static File getFile(Properties properties, String s, File file) {
	    String value = properties.getProperty(s, null);
	    if(value != null)
	      return new File(value);
	    else
	      return file;
	  }
	  

	  
	  public static int getInt(Properties properties, String s, int i) {
	    String value = properties.getProperty(s, null);
	    if(value != null) {
	      try {
	        // (3, 13, 3) decodes a two-character prefix and (3, 0, 4) a one-character one,
	        // matching substring(2) and substring(1). The longer prefix is tested first. Bad hex
	        // digits, or values beyond the int range, return i.
	        if(value.startsWith(decodeString(encodedBytes[13] + 1, 13, 3)))
	          return Integer.valueOf(value.substring(2), 16).intValue();
	        int shortPrefixStart = encodedBytes[13] + 1;
	        int shortPrefixSeed = shortPrefixStart - 3;
	        if(value.startsWith(decodeString(shortPrefixStart, shortPrefixSeed, shortPrefixSeed + 4)))
	          return Integer.valueOf(value.substring(1), 16).intValue();
	        else
	          return Integer.valueOf(value).intValue();
	      }
	      catch(NumberFormatException numberformatexception) {
	        return i;
	      }
	    } else {
	      return i;
	    }
	  }
	  
	  public static String getString(Properties properties, String s, String defaultValue) {
	    String value = properties.getProperty(s, null);
	    if(value != null)
	      return value;
	    else
	      return defaultValue;
	  }
	  
	  public static String[] getStringArray(Properties properties, String s, String[] defaultValues) {
	    String value = properties.getProperty(s, null);
	    if(value == null)
	      return defaultValues;
	    else
	      return parseStringArray(value);
	  }
	  
	  public static int parseDuration(String s) {
	    StringTokenizer stringtokenizer = new StringTokenizer(s);
	    int i;
	    int j;
	    // Each whitespace-separated token is a number with an optional suffix attached directly.
	    // The number times the multiplier is added to the total, so tokens 2 with the third suffix
	    // and 30 plain give 2 * 86400 + 30 = 172830. A token that does not parse throws
	    // NumberFormatException, the sum wraps on int overflow, and empty input gives 0.
	    for (j = 0; stringtokenizer.hasMoreTokens(); j += Integer.parseInt(s, 10) * i) {
	      s = stringtokenizer.nextToken();
	      i = 1;
	      // Suffixes are tried in order and the first match wins. Each substring cut (4, 5, 3, 4,
	      // 3, 3) equals the suffix length from k = 1, 0, 2, 1, 2, 2. The last suffix is only
	      // stripped, and its multiplier stays at 1.
	      if (s.endsWith(decodeString(0, 86, encodedBytes[13] - 1)))
	      {
	        i = 31536000;
	        s = s.substring(0, s.length() - 4);
	      } else {
	        int unitStart = encodedBytes[6] + 1;
	        if (s.endsWith(decodeString(unitStart, unitStart | 0x40, 0)))
	        {
	          i = 2592000;
	          s = s.substring(0, s.length() - 5);
	        } else if (s.endsWith(decodeString(encodedBytes[6] - 1, 65, encodedBytes[13])))
	        {
	          i = 86400;
	          s = s.substring(0, s.length() - 3);
	        } else if (s.endsWith(decodeString(17, 69, 1)))
	        {
	          i = 3600;
	          s = s.substring(0, s.length() - 4);
	        } else if (s.endsWith(decodeString(seed & 15, 74, encodedBytes[13])))
	        {
	          i = 60;
	          s = s.substring(0, s.length() - 3);
	        } else if (s.endsWith(decodeString(seed & 13, seed & 344, encodedBytes[13])))
	          s = s.substring(0, s.length() - 3);
	      }
	    }

	    return j;
	  }
	  
	  public static String[] parseStringArray(String s) {
	    int i = encodedBytes[6] - 1;
	    // i is 8 and i | 0x51 is 89, and with k = 4 the delimiter set is a single character.
	    StringTokenizer stringtokenizer = new StringTokenizer(s, decodeString(i, i | 0x51, seed & 13));
	    // An empty input gives an empty array. Adjacent delimiters give no empty entries, and
	    // tokens are not trimmed.
	    int j = stringtokenizer.countTokens();
	    String result[] = new String[j];
	    for(int k = 0; k < j; k++)
	      result[k] = stringtokenizer.nextToken();
	
	    return result;
	  }
	}
