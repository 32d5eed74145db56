/*
 * Turns the server's date text into display text, trying a date-time form and then a date-only
 * form, and passes anything else through.
 */
package me.neo.boxbox.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringHelper {

	/**
	 * The date text of cards and activity rows: "2013-05-20 14:30:00" gives "20 May 2013 14:30",
	 * "2013-05-20" gives "20 May 2013"; any other text comes back unchanged.
	 */
	public static String activityDate(String date) {
		// A null date gives an empty string rather than an exception.
		if (date == null) {
			return "";
		}
		// Each row holds a regex, the parse pattern and the output pattern. The date-time row is
		// tried first, and String.matches needs the whole text to match, so the date-only row
		// never claims a date-time string.
		String[][] forms = { { "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy HH:mm" },
				{ "\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd", "dd MMM yyyy" } };
		for (String[] form : forms) {
			if (date.matches(form[0])) {
				try {
					// Both formatters use Locale.ENGLISH, so month names are English whatever the
					// device's locale.
					return new SimpleDateFormat(form[2], Locale.ENGLISH)
							.format(new SimpleDateFormat(form[1], Locale.ENGLISH).parse(date));
				} catch (ParseException e) {
					return date;
				}
			}
		}
		return date;
	}
}
