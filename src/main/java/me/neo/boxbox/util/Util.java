/*
 * Collects static helpers: a query-URL builder used for the server and bit.ly requests, two Log.e
 * wrappers, a toast helper, and conversions between degrees and integer micro-degrees.
 */
package me.neo.boxbox.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Util {

	/** base, then "/?" and the parameters: base/?key=value&key=value */
	public static String getParameterURLWithURLPath(String url, HashMap<String, String> params) {
		// Delegates with no suffixes and no encoding, so values go in exactly as given.
		return getParameterURLWithURLPath(url, new ArrayList<String>(), params, false);
	}

	/** base, the suffixes joined by "/", then "/?" and the parameters: base/s1/s2/?key=value&key=value */
	public static String getParameterURLWithURLPath(String url, ArrayList<String> suffixes, HashMap<String, String> params) {
		return getParameterURLWithURLPath(url, suffixes, params, false);
	}

	/** As above; with encode set the values are URL-encoded (free text such as suggestions and comments). */
	public static String getParameterURLWithURLPath(String url, ArrayList<String> suffixes, HashMap<String, String> params, boolean encode) {
		StringBuilder full_url = new StringBuilder(url);
		for (String suffix : suffixes) {
			full_url.append("/").append(suffix);
		}
		// "/?" is added even with no parameters, so an empty map gives base plus "/?".
		full_url.append("/?");
		String separator = "";
		// HashMap iteration order is unspecified, so the parameters come out in no fixed order.
		for (Map.Entry<String, String> param : params.entrySet()) {
			// String.valueOf turns a null value into the text "null".
			String value = String.valueOf(param.getValue());
			if (encode) {
				try {
					// If encoding fails the error is only logged and the value goes in unencoded;
					// UTF-8 is always supported, so this does not happen in practice.
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					logError("Util", e);
				}
			}
			full_url.append(separator).append(param.getKey()).append("=").append(value);
			separator = "&";
		}
		return full_url.toString();
	}

	public static void logError(String tag, Throwable e) {
		// String.valueOf logs "null" for an exception without a message.
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}

	public static void logError(String tag, Throwable e, String message, String value) {
		// message and value are joined with no separator.
		Log.e(tag, message + value, e);
	}

	public static void put(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static int degreeToMicroDegree(double degree) {
		// Scales by a million and rounds to nearest, so 1.5 gives 1500000; any value within ±180
		// fits in an int.
		return (int) Math.round(degree * 1E6);
	}

	public static double microDegreeToDegree(int micro_degree) {
		// The reverse, so 1500000 gives 1.5, without rounding.
		return micro_degree / 1E6;
	}
}
