package org.lornero.wifihk.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
	private static final String DateTimeFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Parses a date time of the form "yyyy-MM-dd HH:mm:ss", as the server's LastTableUpdate and
	 * the stored LastGetDataDateTime are written. Returns null when the text does not parse.
	 */
	public static Date getDateTimeFromString(String dateTime) {
		try {
			return new SimpleDateFormat(DateTimeFormat, Locale.US).parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}
}
