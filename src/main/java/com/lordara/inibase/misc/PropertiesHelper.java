/*
 * A Properties subclass that adds typed getters. Each getter has a strict form, which throws
 * IllegalArgumentException carrying the key, and a lenient form, which returns a given default.
 * getList splits a value on delim, a single character decoded in each constructor and changeable
 * through setDelim.
 */
package com.lordara.inibase.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertiesHelper
  extends Properties
{
  private static final long serialVersionUID = -5229529108853706102L;
  /**
   * decodeString adds each entry minus 22 to the previous byte. The entry at index 37 also serves
   * as a start offset in several calls.
   */
  private static final byte[] encodedBytes = { 
		  14, 113, -104, 83, 57, 22, 15, 24, 16, 33, 
          -54, 56, 67, 22, 19, 15, 18, 35, -56, 65, 
          48, 42, -67, 48, -4, 57, 22, 15, 24, 16, 
          33, -54, 63, 59, 28, 7, 24, 20, 35, -60, 
          65, 48, 42, -67, 48, -4
	  };
  public String delim;
  
  /**
   * Produces 22 - k * 21 bytes, so k = 0 gives 22 and k = 1 gives 1. The first byte is i * 29 +
   * 44, and later bytes read the table from j + 5. String(byte[], 0) maps each byte's low eight
   * bits to a char.
   */
  private static String decodeString(int i, int j, int k) {
      int length = 22 - k * 21;
      byte table[] = encodedBytes;
      int current = i * 29 + 44;
      int index = j + 4;
      byte bytes[] = new byte[length];
      int last = length - 1;
      int pos = 0;
      if (table == null) {
        current = index + last - 22;
        pos = 0;
      }
      do
      {
        bytes[pos] = (byte) current;
        if (pos == last) {
          return new String(bytes, 0);
        }
        pos++;
        index++;
        current = current + table[index] - 22;
      } while(true);
    }
  
  public PropertiesHelper() {
	    // With k = 1 the result is one character and no table entry is read.
	    delim = decodeString(0, encodedBytes[37], 1);
  }
  
  public PropertiesHelper(Properties properties) {
    super(properties);
    delim = decodeString(0, encodedBytes[37], 1);
  }
  



  public String get(String s) {
    return getProperty(s);
  }
  
  public String get(String s, String defaultValue) {
    return getProperty(s, defaultValue);
  }
  
  public boolean getBoolean(String s) {
	    try {
	      // new Boolean(String) gives true only for "true" in any case, and false otherwise,
	      // including for a missing key.
	      return (new Boolean(getProperty(s))).booleanValue();
	    }
	    catch (Exception exception) {
	      // The message is a 22-character decoded prefix followed by the key.
	      throw new IllegalArgumentException(decodeString(1,
					-1, 0) + s);
	    }
  }
  
  /**
   * A missing key yields flag.
   */
  public boolean getBoolean(String s, boolean flag) {
    try {
      // A missing key returns flag, but a present value other than "true" gives false, not flag.
      return getProperty(s) == null ? flag : (new Boolean(getProperty(s))).booleanValue();
    }
    catch (Exception exception) {
      return flag;
    }
  }
  
  public String getDelim() {
    return delim;
  }
  
  public int getInt(String s) {
    try {
      // A missing key passes null to parseInt, which throws, so a missing value and a malformed
      // one both end as IllegalArgumentException.
      return Integer.parseInt(getProperty(s));
    }
    catch (Exception exception) {
      throw new IllegalArgumentException(decodeString(1,
					encodedBytes[37], 0) + s);
    }
  }
  
  public int getInt(String s, int i) {
    try {
      return Integer.parseInt(getProperty(s));
    }
    catch (Exception exception) {
      return i;
    }
  }
  
  /**
   * Returns null for a missing or empty value. Adjacent delimiters yield no empty tokens, and
   * tokens are trimmed, so with delim ";" the value "a; b;;c" gives [a, b, c].
   */
  public List getList(String s) {
    String value = getString(s);
    if(value != null && value.length() > 0)
    {
      ArrayList arraylist = new ArrayList();
      StringTokenizer stringtokenizer = new StringTokenizer(value, delim);
      while(stringtokenizer.hasMoreTokens()) 
    	  arraylist.add(stringtokenizer.nextToken().trim());
      return arraylist;
    }
    return null;
  }
  
  public long getLong(String s) {
	    try {
	      return Long.parseLong(getProperty(s));
	    }
	    catch (Exception exception) {
	      throw new IllegalArgumentException(decodeString(1,
					encodedBytes[37], 0) + s);
	    }
  }
  
  public long getLong(String s, long l) {
    try {
      return Long.parseLong(getProperty(s));
    }
    catch (Exception exception) {
      return l;
    }
  }
  
  public String getString(String s) {
    return getProperty(s);
  }
  
  public String getString(String s, String defaultValue) {
    return getProperty(s, defaultValue);
  }
  
  public void setDelim(String s) {
    delim = s;
  }
}
