/*
 * Tells whether two dates fall on the same calendar day by comparing their formatted day strings.
 * Today and yesterday are checked against now and against now minus 24 hours.
 */
package ch.cynotro.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static boolean isToday(Date date)
	{
		return isSameDay(date,new Date(System.currentTimeMillis()));
	}

	public static boolean isYesterday(Date date)
	{
		return isSameDay(date,new Date(System.currentTimeMillis()-(24L*3600L*1000L)));
	}
	
	public static boolean isSameDay(Date date1, Date date2)
	{
		if (date1==null || date2==null)
			return false;
	    // Formatting uses the default time zone, so "same day" means the same local day.
	    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
	    String day1 = df.format(date1);
		String day2 = df.format(date2);
		return day1.equals(day2);
	}

}
