/*
 * Converts byte arrays to binary, hex or character text, turns hex strings into characters, and
 * converts between ints and 4-byte big-endian arrays. The separator ln is built once in the
 * constructor by decodeString and appended after every byte when a seperator flag is true.
 * intToByte pads a bit string with one decoded character and sets result bits where positions
 * match another.
 */
package com.lordara.core.util;

public class ByteViewer
{
    private static final byte[] szMyStrings = {0x40, 0x20, 0x21, (byte)0xc6};
    /**
     * Appended after each byte by the getBin, getChar and getHex overloads whose flag is true.
     */
    private String ln;

    public ByteViewer()
    {
        ln	=	decodeString(0, 0, 0);
    }

    private static String decodeString(int start, int shift, int length)
    {
    	int i = 58 - length;
        byte[] s = szMyStrings;
      
        // Ignores start, shift and the table; the one character's code is 58 - length, built with
        // the String(byte[], hibyte) constructor and hibyte 0.
        return new String(new byte[] {(byte)(s == null ? i + 0 : i)}, 0);
    }

    /**
     * Reads up to four bytes big-endian, with byte 0 the most significant. For example,
     * {0x01,0x02,0x03,0x04} gives 16909060, and {0x01} alone gives 16777216. Bytes past index 3
     * are ignored.
     */
    public int byteToInt(byte[] barr)
    {
        int length = barr.length;
        int i = 0;
        for(int c = 0; c < length; c++)
        {
            int ch = barr[c];
            if(ch < 0)
            {
                // For negative bytes this equals ch + 256, so -1 becomes 255.
                ch = (ch & 0x7f) + 128;
            }

            switch(c)
            {
                case 0:
                    // A top byte of 0x80 or more lands in the sign bit: {0xFF,0,0,0} gives
                    // -16777216.
                    i += ch << 24;
                    break;
                case 1:
                    i += ch * Math.pow(2D, 16D);
                    break;
                case 2:
                    i += ch * Math.pow(2D, 8D);
                    break;
                case 3:
                    i += ch;
                    break;
            }
        }
        return i;
    }

    /**
     * Turns each pair of hex digits into one character, high digit first: "4142" yields chars 0x41
     * and 0x42. An odd-length input returns null, and a non-hex digit makes parseInt throw
     * NumberFormatException.
     */
    public String convertHex(String src)
    {
        int len 			= 	src.length();
        int halfOfLen		=	len / 2;
        int mod				=	len % 2;	    
        StringBuffer sb 	= 	new StringBuffer();
        int cnt 			= 	0;
        if(mod != 0)
        { 
        	// 홀수이면
        	return null;
        }
        
        for(int i = 0; i < halfOfLen; i++)
        {
        	
            String sCnt = src.substring(cnt, cnt + 1);
           
            cnt++;
            String sFnt = src.substring(cnt, cnt + 1);
          
            cnt++;       	
            sb.append((char) (Integer.parseInt(sCnt, 16) << 4 | Integer.parseInt(sFnt, 16)));
          
        }
        return sb.toString();
    }

    public String getBin(byte[] src)
    {
        return (getBin(src, false));
    }

    public String getBin(byte[] src, boolean seperator)
    {
        int len = src.length;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < len; i++)
        {
            // Each byte becomes eight digits, most significant bit first; 0xA5 gives "10100101".
            sb.append(Integer.toString((src[i] & 0x80) >>> 7));
            sb.append(Integer.toString((src[i] & 0x40) >>> 6));
            sb.append(Integer.toString((src[i] & 0x20) >>> 5));
            sb.append(Integer.toString((src[i] & 0x10) >>> 4));
            sb.append(Integer.toString((src[i] & 0x08) >>> 3));
            sb.append(Integer.toString((src[i] & 0x04) >>> 2));
            sb.append(Integer.toString((src[i] & 0x02) >>> 1));
            sb.append(Integer.toString((src[i] & 0x01) >>> 0));
            if(seperator)
            {
                sb.append(ln);
            }
        }
        return sb.toString();
    }

    public String getChar(byte[] src)
    {
        return (getChar(src, false));
    }

    public String getChar(byte[] src, boolean seperator)
    {
        int len = src.length;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < len; i++)
        {
            // Masking maps each byte to a char from U+0000 to U+00FF, with no charset decoding.
            sb.append((char)(src[i] & 0xff));
            if(seperator)
            {
                sb.append(ln);
            }
        }
        return sb.toString();
    }

    public String getHex(byte[] src)
    {
        return (getHex(src, false));
    }

    public String getHex(byte[] src, boolean seperator)
    {
        int len = src.length;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < len; i++)
        {
            // Two lowercase hex digits per byte, high nibble first, keeping the leading zero: 0x0A
            // gives "0a".
            sb.append(Integer.toString((src[i] & 0xf0) >>> 4, 16));
            sb.append(Integer.toString(src[i] & 0x0f, 16));
            if(seperator)
            {
                sb.append(ln);
            }
        }
        return sb.toString();
    }

    public byte[] intToByte(int i)
    {
        byte[] result = new byte[4];
        // A negative int already gives 32 digits and skips the padding; shorter strings are padded
        // on the left to 32.
        String s = Integer.toBinaryString(i);
        int diff = 32 - s.length();
        for(int c = 0; c < diff; c++)
        {
            s = decodeString(0, 0, 10) + s;
        }
        int index;
        for(int count = 0; count < 4; count++)
        {
            for(int index1 = 0; index1 < 8; index1++)
            {
                index = count * 8 + index1;
                String sub = s.substring(index, index + 1);
                // Position index1 in byte count maps to bit 7 - index1, so the result is
                // big-endian.
                if(sub.equals(decodeString(0, 0, 9)))
                {
                    switch(index1)
                    {
                        case 0	:	result[count] |= 0x80;
                        			break;
                        case 1	:	result[count] |= 0x40;
                        			break;
                        case 2	:	result[count] |= 0x20;
        								break;
                        case 3	:	result[count] |= 0x10;
                        			break;
                        case 4	:	result[count] |= 0x08;
                        			break;
                        case 5	:	result[count] |= 0x04;
									break;
                        case 6	:	result[count] |= 0x02;
									break;
                        case 7	:	result[count] |= 0x01;
									break;
                    }
                }
            }
        }
        return result;
    }
}
