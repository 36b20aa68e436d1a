/*
 * Parses a query string of name=value pairs joined by '&' into an ordered list, decoding each
 * value first as URL text in the given charset (utf-8 when null) and then as Base64, keeping the
 * URL-decoded text's bytes when Base64 decoding throws. Lookups scan the list from the start:
 * single-value getters return the first pair with a matching name, getValues collects every
 * non-null match. Values are held as bytes and turned back into text with the parser's charset
 * only when requested.
 */
package com.lordara.ismail;

import com.lordara.pki.util.Base64Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Vector;

public class MailContentQueryParser {
	String charset = null;
	
	// 리스트 
	private final Vector values = new Vector();

    public MailContentQueryParser(String query, String charset) throws UnsupportedEncodingException 
    {
        if (query == null) 
        {
            // A null query leaves the list empty and the charset null, so getNames returns null
            // and every lookup returns its default.
            return;
        }
        
        if (charset == null) 
        {
            this.charset = "utf-8";
        } 
        else 
        {
        	this.charset = charset;
        }

        String[] pairs = query.split("&");

        if (pairs == null) 
        {
        	pairs = new String[0];
        }

        for (int i=0; i<pairs.length; i++) 
        {
        	String tPair = pairs[i];

        	int posEq = tPair.indexOf('=');

        	// A segment without '=' is kept as a name with a null value; an empty segment, as
        	// between the two '&' in a&&b, is dropped.
        	if (posEq < 0) 
        	{
	        	if (tPair.length() > 0)
	        	{
	        		values.add(new NameValuePair(tPair, null));
	        	}
        	}
        	else
        	{
        		String strVal = tPair.substring(posEq + 1);
        		// URL decoding turns '+' into a space and %xx escapes into bytes read in the
        		// chosen charset.
        		strVal = URLDecoder.decode(strVal, this.charset);
        		
        		byte[] bytesVal;
        		
        		// values that are not Base64 are kept as raw bytes
        		try
        		{
        			// Only when Base64Util.decode throws IOException is the text kept as typed;
        			// otherwise the stored bytes are the decoded ones, so getValue returns those
        			// bytes as text rather than the original value.
        			bytesVal = Base64Util.decode(strVal.getBytes());
        		}
        		catch(IOException e)
        		{
        			bytesVal = strVal.getBytes();
        		}
        		
				// The name part is stored as it appears, without URL decoding.
				values.add(new NameValuePair(tPair.substring(0, posEq)
											,bytesVal
										));						        	
        	}
        }        
    }

    public static void main(String argv[]) throws Exception
    {
    	MailContentQueryParser msqp = new MailContentQueryParser("a=1234&b=5678&c=uiop", "euc-kr");
    	String[] names = msqp.getNames();
    	
    	System.out.println(names.length);
    	
    	for(int i=0; i<names.length; i++)
    	{
    		System.out.println(names[i]);
    	}
    }
    
    public NameValuePair[] getNameValuePairs()
    {
        return (NameValuePair[]) values.toArray(new NameValuePair[values.size()]);
    }
    
    public String[] getNames()
    {
    	NameValuePair[] pairs = getNameValuePairs();
    	
    	int size = pairs.length;
    	
    	String[] retArr = new String[size];
    	
    	for(int i=0; i<size; i++)
    	{
    		retArr[i] = pairs[i].getName();
    	}
    	    	
    	// No pairs gives null rather than an empty array.
    	return size > 0 ? retArr : null;  
    }

    public String getValue(String name) 
    {
        return getValue(name, null);
    }

    /**
     * Only the first pair with this name is used, so if that pair has no value the default is
     * returned even when a later duplicate has one.
     */
    public String getValue(String name, String defaultValue) 
    {
    	for (int i=0; i<values.size(); i++)
    	{
    		NameValuePair tPair = (NameValuePair) values.get(i);
    		
    		if(tPair.getName().equals(name))
    		{
    			String val = tPair.getValue();
    			
    	        return val != null ? val : defaultValue;
    		}
    	}
    	    	
        return defaultValue;
    }

    public byte[] getBytesValue(String name)
    {
        return getBytesValue(name, null);
    }
    
    public byte[] getBytesValue(String name, byte[] defaultValue)
    {
    	for (int i=0; i<values.size(); i++)
    	{
    		NameValuePair tPair = (NameValuePair) values.get(i);
    		
    		if(tPair.getName().equals(name))
    		{
    			byte[] val = tPair.getBytesValue();
    			
    	        return val != null ? val : defaultValue;
    		}
    	}
    	    	
        return defaultValue;    	
    }
    
    public String[] getValues(String name)
    {
    	return getValues(name, null);
    }
    
    /**
     * Pairs with a null value are skipped; the default comes back only when no match carries a
     * value.
     */
    public String[] getValues(String name, String[] defaultValue)
    {
    	Vector list = new Vector();
    	
    	for (int i=0; i<values.size(); i++)
    	{
    		NameValuePair tPair = (NameValuePair) values.get(i);
    		
    		if(tPair.getName().equals(name))
    		{
    			String val = tPair.getValue();
    			if(val != null)
    			{
    				list.add(val);
    			}
    		}
    	}
    	
    	if(list.size() > 0)
    	{
    		return (String[]) list.toArray(new String[list.size()]);
    	}
    	
        return defaultValue;    	
    }
    
    /**
     * An inner class, so getValue reads the enclosing parser's charset, which is always set
     * whenever any pair exists.
     */
    class NameValuePair 
    {
        NameValuePair(String name, byte[] value) 
        {
            this.name = name;
            this.value = value;            
        }
        
        String getName() 
        {
            return name;
        }

        String getValue() 
        {
        	if (value == null)
        	{
        		return null;
        	}
        	try
        	{
        		return new String(value, charset);
        	}
        	catch(Exception e)
        	{
        		// If the charset is unsupported, the platform default charset is used instead.
        		return new String(value);
        	}
            
        }
        
        byte[] getBytesValue()
        {
        	return value;
        }

        String name = null;
        
        byte[] value = null;
    }	
}
