/*
 * Reads parts of the current date and time from the default Calendar and returns each one either
 * as an int or as a string. The string getters for day, month, hour, minute and second prefix
 * values below 10 with a short string decoded from a static byte table. Every getter takes its own
 * Calendar.getInstance() snapshot, so values from separate calls may come from different instants.
 * The private decoder also supplies the zone ID for the fixed-offset timestamp and the pattern for
 * the elapsed-time string, and one static helper formats any millisecond value with a pattern the
 * caller gives.
 */
package com.lordara.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

/**********************************************************************************************************
 * TimeDateUtil
 **********************************************************************************************************/
public class TimeDateUtil
{
    /**
     * Byte deltas read by decodeString, starting at table index offset + 5.
     */
    private static final byte encodedTable[] = 
    		new byte[]{0x10, 0x3e, 0x77, 0x12, 0x0d, (byte)0xda, 0x46, 0x0d, (byte)0xba,
    				0x40, 0x0d, 0x0d, 0x15, 0x0e};

    /**
     * Not final: getTimeStr masks it with 0x77 to form a decoder seed, so changing it changes that
     * zone ID.
     */
    private static int dlt=0xaa;

    // Decodes a string of (halfLength * 2 + 1) bytes from encodedTable
    private static String decodeString(int offset, int seed, int halfLength) {
        // The length is always odd, so halfLength 0 gives 1 byte and 4 gives 9 bytes.
        int length = halfLength * 2 + 1;
        // The index is incremented before each read, so the first delta comes from table[offset +
        // 5], and offset -1 starts at table[4].
        int index = offset + 4;
        int value = 109 - seed;
        byte table[] = encodedTable;
        byte decoded[] = new byte[length];
        int last = length - 1;
        int j = 0;

        if(table==null)
        {
            value = last + index - 13;
        }

        for(;;)
        {
            // The byte is stored before the exit check, so the last value is written before the
            // return.
            decoded[j] = (byte)value;
            index++;
            if(j==last)
            {
                // The hibyte-0 String constructor turns each byte into a char in 0..255 without
                // using a charset.
                return new String(decoded, 0);
            }
            j++;
            // Each next value adds table[index] - 13 in int arithmetic and is cut to a byte only
            // when stored.
            value += table[index] - 13;
        }
    }


    public String getDd()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.DATE);
        // Days 1 to 9 get the one-byte decoded prefix, and 10 and up come back as plain digits.
        if(i<10)return decodeString(7, encodedTable[1]-1, 0)+i;
        return String.valueOf(i);
    }

    /**
     * 
     * @return String/MIL;
     */
    public String getMilliSec()
    {
    	Calendar c = Calendar.getInstance();
    	// The value is in the range 0..999 and is not padded, so 5 ms gives "5".
    	return String.valueOf(c.get(Calendar.MILLISECOND));
    }
    
    public int getMilliSec_i()
    {
    	Calendar c = Calendar.getInstance();
    	return c.get(Calendar.MILLISECOND);
    }

    /**
     * 
     * @return String/mm
     */
     public String getMin()
     {
         Calendar workCal;
         workCal=Calendar.getInstance();
         int i= workCal.get(Calendar.MINUTE);
         if(i<10)return decodeString(7, encodedTable[1]-1, 0)+i;
         return String.valueOf(i);
     }

    /**
     * 
     * @return String/ss
     */
     public String getSec()
     {
         Calendar workCal;
         workCal=Calendar.getInstance();
         int i= workCal.get(Calendar.SECOND);
         if(i<10)return decodeString(7, encodedTable[1]-1, 0)+i;
         return String.valueOf(i);
     }
    /**
     * 
     * @return String/HH
     */
    public String getHr()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.HOUR_OF_DAY);
        if(i<10)return decodeString(7, encodedTable[1]-1, 0)+i;
        return String.valueOf(i);
    }
    /**
     * 
     * @return String/MM
     */
    public String getMo()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January gives 0 + 1 = 1, which is then padded.
        int i= workCal.get(Calendar.MONTH)+1;
        if(i<10)return decodeString(7, encodedTable[1]-1, 0)+i;
        return String.valueOf(i);
    }
    /**
     * 
     * @return String/yyyy
     */
    public String getYr()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        // The year is returned without padding.
        int i= workCal.get(Calendar.YEAR);
        return String.valueOf(i);
    }

    /**
     * 
     * @return int/dd
     */
    public int getDd_i()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.DATE);
        return i;
    }
    /**
     * 
     * @return int/mm
     */
    public int getMin_i()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.MINUTE);
        return i;
    }
    /**
     * 
     * @return int/ss
     */
     public int getSec_i()
     {
         Calendar workCal;
         workCal=Calendar.getInstance();
         int i= workCal.get(Calendar.SECOND);

         return i;
     }

    /**
     * 
     * @return int/HH
     */
    public int getHr_i()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.HOUR_OF_DAY);
        return i;
    }
    /**
     * 
     * @return int/MM
     */
    public int getMo_i()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.MONTH)+1;
        return i;
    }
    /**
     * 
     * @return int/yyyy
     */
    public int getYr_i()
    {
        Calendar workCal;
        workCal=Calendar.getInstance();
        int i= workCal.get(Calendar.YEAR);
        return i;
    }
    
    /**
     * 
     * @return current date and time, formatted in a fixed UTC+9 time zone
     */
    public String getTimeStr()
    {
        // Uses the default locale's date-time style.
        DateFormat dateformat1 = DateFormat.getDateTimeInstance();
        // 32400000 ms / 3600000 = 9 hours east of UTC; a SimpleTimeZone built from an offset and
        // an ID has no daylight-saving rule.
        dateformat1.setTimeZone(new SimpleTimeZone(32400000, decodeString(7, dlt&0x77, 1)));
        return dateformat1.format(new Date());
    }
    
    public static String getLocalDateTime(String reg, long time) 
    {
		// Builds a new formatter on each call, and a malformed pattern throws
		// IllegalArgumentException.
		SimpleDateFormat original = new SimpleDateFormat(reg);
		return original.format(new Date(time));
	}
    
    /**
     * 
     * @return the time elapsed between start and curTime, formatted
     */
    public String getElapseMin(long start, long curTime)
    {
    	// The difference is treated as milliseconds after the epoch and formatted with a
    	// nine-character decoded pattern in the default time zone, so a negative difference gives
    	// a date before the epoch.
    	return new SimpleDateFormat(decodeString(-1, 0, 4)).format(new Date(curTime-start));
    }
}
