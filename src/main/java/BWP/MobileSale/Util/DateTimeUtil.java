/*
 * Converts dates to and from the yyyy-MM-dd text the screens show and send, and trims times off
 * dates.
 */
package BWP.MobileSale.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * A null date gives empty text, so list binders can pass a missing value straight through.
	 */
	public static String FormatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static String FormatDate(Calendar calendar) {
		return FormatDate(calendar.getTime());
	}

	public static Date ParseDate(String text) throws ParseException {
		return new SimpleDateFormat(DATE_FORMAT).parse(text);
	}

	public static Date RemoveTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Text that is not a date gives today.
	 */
	public static Calendar SafeParseCalendar(String text) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(ParseDate(text));
		} catch (ParseException e) {
		}
		return calendar;
	}
}
