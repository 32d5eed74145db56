/*
 * Holds one badge parsed from a JSON object and renders it as an HTML fragment. The constructor
 * reads the fields in order and stops at the first missing key, which leaves the remaining fields
 * null. A GotDate key marks the badge as obtained. toHTML escapes each value through htmlText
 * before embedding it.
 */
package me.neo.boxbox.model;

import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class Badge {
	public String badge_id;
	public String badge_name;
	public String badge_type;
	public String badge_image_path;
	public String obtained_date_time;
	public boolean has_obtained;
	
	public Badge(JSONObject json) {
		try {
			badge_id = json.getString("BadgeId");
			badge_name = URLDecoder.decode(json.getString("BadgeName"));
			badge_type = json.getString("BadgeType");
			badge_image_path = json.getString("BadgeSrc");
			
			// Only the presence of the key counts, so an empty GotDate still marks the badge as
			// obtained.
			if (json.has("GotDate")) {
				obtained_date_time = json.getString("GotDate");
				has_obtained = true;
			} else
				has_obtained = false;
			
		} catch(Exception e) {
			// Exception at getting the badge info
		}
	}
	
	public void setObtained() {
		has_obtained = true;
	}
	
	public boolean isObtained() {
		return has_obtained;
	}
	
	public String toHTML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<div>");
		
		sb.append("<img src='");
		sb.append(htmlText(badge_image_path));
		sb.append("'/>");
		
		sb.append("<span class='badge_title'>");
		sb.append(htmlText(badge_name));
		sb.append("</span>");
		
		if (has_obtained) {
			sb.append("<span class='badge_date'>");
			sb.append(htmlText(obtained_date_time));
			sb.append("</span>");
		}
		
		sb.append("</div>");
		return sb.toString();
	}
	
	private static String htmlText(String value) {
		// String.valueOf turns a null field into the text null before escaping, so a missing value
		// shows as that word in the markup.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
