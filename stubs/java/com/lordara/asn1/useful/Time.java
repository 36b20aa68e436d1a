// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.Time, written from its
// callers' use: writes the Time CHOICE, UTCTime (yyMMddHHmmssZ, GMT) for the years 1950-2049, else GeneralizedTime.
package com.lordara.asn1.useful;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Time
{
	private Date time;

	public Time(Date time)
	{
		this.time = time;
	}

	public Date getTime()
	{
		return time;
	}

	/** Whole seconds only. */
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		Date t = new Date(time.getTime() - Math.floorMod(time.getTime(), 1000L));
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(t);
		int year = c.get(Calendar.YEAR);
		if (year >= 1950 && year <= 2049 && c.get(Calendar.ERA) == java.util.GregorianCalendar.AD)
			enc.encodeUTCTime(t);
		else
			enc.encodeGeneralizedTime(t);
	}
}
