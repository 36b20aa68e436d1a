/*
 * Static date helpers built on eight-character year-month-day strings, which parseCalendar reads
 * as year, month and day at local midnight. Format patterns come from decodeString. Comparison and
 * interval methods compare milliseconds from two parsed calendars. The change* methods keep the
 * last value seen in static fields shared by all callers, so each returns true on its first call
 * and then only when the formatted current time differs from the previous call.
 */
package com.lordara.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeUtil 
{
    /**
     * The last* fields start null, which makes the first change* call return true.
     */
    private static String lastDate, currentDate;
    private static String lastHour, currentHour;
	private static String lastTenMinute, currentTenMinute;
        
    private static final byte[] szMyStrings = 
	{
    		55,-12,-24,-74,-10,-11,-10,-47,-10,-16,-10,-10,-10,-10,34,-10,
    		-33,-10,18,-10,-47,-10,-16,-10,-10,-10,-10,34,-10,-10,-10,-10,
    		34,-10,-33,-10,18,-10,-10,-10,-10,66,-42,-10,-10,-10,-10,34,
    		-10,-33,-10,-10,-10,-10,34,-10,-33,-10,18,-10,-47,-10,-10,-10,
    		-10,-10,-10,66,-42,-10,22,-65,-10
    };
    private static int nOffset = 169;

    /**
     * Match the cases in getAccountsDate(int, int): 0 adds years, 1 months, 2 days.
     */
    public static int TYPE_YEAR, TYPE_MONTH, TYPE_DAY;

    static 
    {
        TYPE_YEAR 	=	0;
        TYPE_MONTH 	=	1;
        TYPE_DAY 	=	2;
    }

    /**
     * Builds 14 - endIndex bytes: the first is nIndex + 45, and each next one subtracts the table
     * entry at nOffset + 4 onward, plus 10, from the previous. For example, endIndex 4 gives 10
     * bytes from 9 entries. The parameter nOffset hides the static field, and the hibyte
     * constructor turns each byte b into char (b & 0xff).
     */
    private static String decodeString(int nIndex, int nOffset, int endIndex)
    {
        byte[] s = szMyStrings;
        int size = 14 - endIndex;
        int ch = nIndex + 45;
        int pos = nOffset + 4;
        byte[] strbuf = new byte[size];
        int last = size - 1;
        int k = 0;
                    
        if(s == null)
        {
            pos++;
            ch = ch - last - 10;
        }

        do
        {
            strbuf[k] = (byte)ch;
            if(k++ == last)
            {
                return new String(strbuf, 0);
            }
            ch = ch - s[pos] - 10;
            pos++;
        } while(true);
    }
	
    private static GregorianCalendar parseCalendar(String datePattern)
    {
        // Needs at least eight leading digits; a shorter string throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
        int year = Integer.parseInt(datePattern.substring(0, 4));

        // Calendar months count from 0, so "05" becomes 4. The calendar is lenient, so month "13"
        // rolls over into January of the next year.
        int month = Integer.parseInt(datePattern.substring(4, 6)) - 1;

        int day = Integer.parseInt(datePattern.substring(6, 8));

        return new GregorianCalendar(year, month, day, 0, 0, 0);
    }

    public static void main(String[] args)
    {
    	// Computes one value and discards it.
    	DateTimeUtil.getLastDate();
    }
    
    //	10분 마다 바뀌었는지의 상태를 알려준다.
    public static boolean change10Minute() 
	{
    	  // Formats the current time with a decoded pattern and reports whether the text differs
    	  // from the previous call.
    	  currentTenMinute = new SimpleDateFormat(decodeString(76, -szMyStrings[7], -szMyStrings[7] & 3)).format(new Date());
 
          if(!currentTenMinute.equals(lastTenMinute)) 
          {
        	  lastTenMinute = currentTenMinute;
        	  return true;
          } 
          else 
          {
              return false;
          }
	}

    /**
     * 날자가 변경되었는지의 상태를 보여준다.
     *
     * @return 이전에 확인한 날자와 다르면 true 같으면 false를 반환한다.
     */
    public static boolean changeDate() 
    {
        // Uses getDate's pattern, so the state flips when that text changes.
        currentDate = getDate();

        if(!currentDate.equals(lastDate)) 
        {            
        	lastDate = currentDate;
        	return true;
        } 
        else 
        {
            return false;
        }
    }

    /**
     * 시간이 변경되었는지의 상태를 보여준다.
     *
     * @return 이전에 확인한 시간과 다르면 true 같으면 false를 반환한다.
     */
    public static boolean changeHour() 
    {
        currentHour = new SimpleDateFormat(decodeString(76, 25, 4)).format(new Date());

        if(!currentHour.equals(lastHour)) 
        {
        	lastHour = currentHour;
        	return true;
        } 
        else 
        {
            return false;
        }
    }

    public static boolean compareDateInWeek(String compareDate)
    {
        GregorianCalendar compare = parseCalendar(compareDate);

        // getDate's output goes straight to parseCalendar here and in several other methods, so
        // getDate's pattern must put the year, month and day digits in the first eight characters.
        GregorianCalendar today = parseCalendar(getDate());
        
        today.add(Calendar.DATE, -7);

        long compareTime	=	compare.getTime().getTime();
        
        long todayTime		=	today.getTime().getTime();

        // Strictly later than today minus seven days: with today 20010510 the threshold is
        // 20010503, so 20010503 gives false and 20010504 gives true.
        return compareTime > todayTime;
    }

    public static boolean compareDuring(String startDate, String endDate, String compareDate)
    {
        GregorianCalendar start 		= 	parseCalendar(startDate);
       
        GregorianCalendar end 			= 	parseCalendar(endDate);
       
        GregorianCalendar compare 	= 	parseCalendar(compareDate);

        
        long startTime		=	start.getTime().getTime();
        
        long endTime		=	end.getTime().getTime();
        
        long compareTime	=	compare.getTime().getTime();
        
        
        // Inclusive at both ends.
        return (startTime <= compareTime && compareTime <= endTime); 
    }

    /**
     * 해당 기간 사이의 날자를 구한다.(sdt가 edt보다 과거에 있어야 된다.)
     */
    public static long duringDate(String sdt, String edt) 
    {
        GregorianCalendar start = parseCalendar(sdt);
        
        GregorianCalendar end 	= parseCalendar(edt);
        
        long startTime			= start.getTime().getTime();
        
        long endTime			= end.getTime().getTime();
        
        // Counts days inclusively: 20010501 to 20010503 is a 2-day gap plus 1, giving 3. Rounding
        // the floating division absorbs 23- or 25-hour days at clock changes. Reversed dates give
        // a count of 0 or below.
        long dateCount = Math.round((endTime - startTime) / (3600.0 * 24 * 1000)) + 1;

        return dateCount;
    }
    
    /**
     * 첫 번째 날짜가 두 번째 날짜와 같거나 이후이면 true를 반환한다.
     */
    public static boolean equalSmallCompareDate(String smallDt, String compareDt) 
    {
        GregorianCalendar compare = parseCalendar(smallDt);
        GregorianCalendar c = parseCalendar(compareDt);

        long smallTime		=	compare.getTime().getTime();
        
        long compareTime	=	c.getTime().getTime();
        
        // Equal dates give true here, unlike smallCompareDate.
        return smallTime >= compareTime;
    }

    /**
     * 오늘 날자에서 년, 월, 일 단위로 더한 날자를 반환한다.
     */
    public static String getAccountsDate(int cType, int nCnt) 
    {
        GregorianCalendar calendar = parseCalendar(getDate());

        // Any other cType leaves today unchanged. Adding months or years clamps the day, so
        // January 31 plus one month falls on the last day of February.
        switch(cType) 
        {
            case 0:
                calendar.add(Calendar.YEAR, nCnt);
                break;
            case 1:
                calendar.add(Calendar.MONTH, nCnt);
                break;
            case 2:
                calendar.add(Calendar.DATE, nCnt);
                break;
        }

        // Formatted with getCalendarDate's pattern, not getDate's.
        return getCalendarDate(calendar);
    }

    /**
     * 20010501 형태의 날자를 nCnt로 전달한 값만큼 증가시킨 후 스트링으로 다시 반환한다.
     *
     * @param str 년월일을 표시하는 스트링 값이 입력된다.
     * @param nCnt 증가시키고자 하는 날자값이 입력된다.
     *
     * @return 년월일을 표시하는 년월일 값이 반환된다.
     */
    public static String getAccountsDate(String str, int nCnt) 
    {
        GregorianCalendar calendar = parseCalendar(str);
        // A negative nCnt moves backwards, and month and year boundaries roll over.
        calendar.add(Calendar.DATE, nCnt);

        return getDate(calendar);
    }

    /**
     * 20010501 형태의 날자를 nCnt로 전달한 값만큼 증가시킨 후 정해진 형식의 숫자로 반환한다.
     *
     * @param str 년월일을 표시하는 스트링 값이 입력된다.
     * @param nCnt 증가시키고자 하는 날자값이 입력된다.
     */
    public static int getAccountsDay(String str, int nCnt) 
    {
        GregorianCalendar c = parseCalendar(str);
        c.add(Calendar.DATE, nCnt);
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(szMyStrings[0], 0, -szMyStrings[1]));

        // The decoded pattern must format to digits only, or parseInt throws
        // NumberFormatException.
        return Integer.parseInt(sdf.format(c.getTime()));
    }

    /**
     * 20010501 형태의 날자를 nCnt로 전달한 값만큼 증가시킨 후 정해진 형식의 스트링으로 반환한다.
     *
     * @param str 년월일을 표시하는 스트링 값이 입력된다.
     * @param nCnt 증가시키고자 하는 날자값이 입력된다.
     */
    public static String getAccountsDayString(String str, int nCnt) 
    {
        GregorianCalendar c = parseCalendar(str);
        c.add(Calendar.DATE, nCnt);
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(szMyStrings[0], 0, -szMyStrings[1]));

        return sdf.format(c.getTime()).toString();
    }

    
    
    /**
     * 현재 날자를 정해진 형식의 스트링값으로 반환한다.
     */
    public static String getCalendarDate() 
    {
        // Same pattern as getCalendarDate(Calendar).
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, 60, 4));

        return sdf.format(new Date()).toString();
    }

    /**
     * Calendar의 날자를 정해진 형식의 스트링값으로 반환한다.
     *
     * @param type 형식화할 날자 값
     */
    public static String getCalendarDate(Calendar type) 
    {
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, 60, 4));
        
        return sdf.format(type.getTime()).toString();
    }

    /**
     * 날자 정보를 반환한다.
     */
    public static String getDate() 
	{
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, nOffset & 126, 6));

        return sdf.format(new Date()).toString();
    }

    public static String getDate(String format, String type) 
    {
    	if(format == null) 
    	{
    		// A null date yields an empty string instead of an exception.
    		return "";
        } 
    	else 
        {
            // type is a SimpleDateFormat pattern; an invalid one throws IllegalArgumentException.
            SimpleDateFormat sdf = new SimpleDateFormat(type);

            return sdf.format(parseCalendar(format).getTime()).toString();
        }
    }

    /**
     * Calendar의 날자를 날자 형식의 스트링값으로 반환한다.
     */
    public static String getDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, nOffset  & 126, 6));

        return sdf.format(calendar.getTime()).toString();
    }

    /**
     * java.util.Date를 날자 형식의 스트링값으로 반환한다.
     */
    public static String getDate(Date date) 
    {
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, nOffset  & 126, 6));

        return sdf.format(date).toString();
    }

    public static String getDate(Date format, String type) 
    {
    	if(format == null) 
        {            
    		// Same null rule as the String overload.
    		return "";
        } 
    	else 
        {
    		
    		SimpleDateFormat sdf = new SimpleDateFormat(type);

    		return sdf.format(format).toString();
        }
    }

    public static String getDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat(decodeString(76, 7, 0));
        return formatter.format(new Date());
    }

    /**
     * java.util.Date를 날자 시간 형식의 스트링값으로 반환한다.
     */
    public static String getDateTime(Date date) 
    {
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, 7, 0));

        return sdf.format(date).toString();
    }

    public static String getLastDate() 
    {
        // The result is the current date formatted with one pattern, then a decoded separator,
        // then the number of days in the current month.
        SimpleDateFormat sdfo = new SimpleDateFormat(decodeString(76, szMyStrings[14], 7));

        String sDate 	= 	sdfo.format(new Date());

        sDate += decodeString(0, 20, 13);

        GregorianCalendar calendar = parseCalendar(getDate());
               
        // getActualMaximum gives 28 to 31 and follows leap years: February 2004 yields 29.
        sDate += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);   
        
        return sDate;
    }

    public static String getMonth() 
	{
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, 20, nOffset & 30));

        return sdf.format(new Date()).toString();
    }

    public static String getStartDate() 
    {
        SimpleDateFormat sdfo = new SimpleDateFormat(decodeString(76, szMyStrings[14], 7));

        String sDate 	= 	sdfo.format(new Date());
        
        sDate += decodeString(0, 20, 13);
        // Same prefix as getLastDate, with a decoded suffix in place of the month's length.
        sDate += decodeString(3, 1, -szMyStrings[1]);

        return sDate;
    }
   
    public static String getTime() 
    {
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(27, 2, 8));

        return sdf.format(new Date()).toString();
    }

     
    public static int getWeek(String Date) 
    {
    	GregorianCalendar calendar = parseCalendar(Date);
        
    	// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; 20010501, a Tuesday,
    	// gives 3.
    	int WeekDay =  calendar.get(Calendar.DAY_OF_WEEK);
        
    	return WeekDay;
    }

    public static String getYear() 
	{
        SimpleDateFormat sdf = new SimpleDateFormat(decodeString(76, 57, -szMyStrings[4]));

        return sdf.format(new Date()).toString();
    }

    public static boolean smallCompareDate(String smallDt, String compareDt) 
    {
        GregorianCalendar compare = parseCalendar(smallDt);
        GregorianCalendar c = parseCalendar(compareDt);
        
        long smallTime		=	compare.getTime().getTime();
        
        long compareTime	=	c.getTime().getTime();

        // Strictly after: equal dates give false.
        return smallTime > compareTime;
    }
}
