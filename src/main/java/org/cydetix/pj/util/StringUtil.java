/*
 * Null-safe helpers: blankNull maps null to an empty string, the elapsed-time methods report
 * millisecond gaps as seconds, and getDateFromString parses through EntryForm's formatter.
 */
package org.cydetix.pj.util;

import java.util.Date;

import org.cydetix.pj.EntryForm;

/**
 * Generic set of Java String manipulation methods.
 */
public class StringUtil {
	
	public static String blankNull(String p_str) {
		if (p_str == null) {
			return "";
		}
		return p_str;
	}
	
	/**
	 * A null date becomes now, so a 1500 ms gap yields "Seconds:1.5".
	 */
	public static String getTimeDifToNow(Date dateStarted,Date dateEnded) {
		if (dateEnded==null) {
			dateEnded = new Date();
		}
		if (dateStarted==null) {
			dateStarted = new Date();
		}
		long timeDif = dateEnded.getTime()-dateStarted.getTime();
		return "Seconds:"+Double.toString(timeDif/1000d);
	}	
	
	public static String getTimeDifToNow(Date dateStarted) {
		if (dateStarted==null) {
			dateStarted = new Date();
		}
		long timeDif = new Date().getTime()-dateStarted.getTime();
		return "Seconds:"+Double.toString(timeDif/1000d);
	}		

	/**
	 * Any exception thrown while parsing or casting yields the current date instead.
	 */
	public static Date getDateFromString(String date) {
		Date rtrn;
		String dateStr = StringUtil.blankNull(date);
		try {
			rtrn = (Date)EntryForm.formatter.parseObject(dateStr);
		} catch (Exception e)  {
			rtrn = new Date();
		}
		return rtrn;
	}
	
}
