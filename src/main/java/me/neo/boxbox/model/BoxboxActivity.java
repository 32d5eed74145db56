/*
 * Base class for feed activities parsed from JSON. It reads the date, the DataType and the nested
 * Data object, then the share key, message and URL from Data. Subclasses read their own fields
 * from json_data after this constructor returns. A failure at any step is logged and leaves the
 * later fields at their defaults.
 */
package me.neo.boxbox.model;

import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONObject;

public class BoxboxActivity {
	public static String TRANSACTION = "transaction";
	public static String BOXME = "boxme";
	public static String BADGE = "badge";
	public static String ADS = "ads";
	public String created_date = "";
	public String activity_type = "";
	public JSONObject json_data;
	
	// info for sharing
	public String shared_key = "";
	public String shared_msg = "";
	public String shared_url = "";
	
	public BoxboxActivity(JSONObject p_json) {
		try {
			created_date = p_json.getString("CreatedDate");
			activity_type = p_json.getString("DataType");
			// If this throws, json_data stays null and extractCommon is skipped. Subclass
			// extraction then fails on json_data and logs.
			json_data = p_json.getJSONObject("Data");
			
			extractCommon();
		} catch(Exception e) {
			Log.e("Exception in BoxboxActivity::BoxboxActivity(JSONObject object)", e.getMessage());
		}
	}
	
	private void extractCommon() {
		try {
			shared_key = json_data.getString("Share_Key");
			shared_msg = URLDecoder.decode(json_data.getString("Share_Msg"));
			shared_url = json_data.getString("Share_URL");
			
			// In case, there is no http:// in the shared_url string
			if (shared_url.startsWith("http://") == false)
				shared_url = "http://" + shared_url;
		} catch(Exception e) {
			Log.e("Exception in BoxboxActivity::getSharedValues()", e.getMessage());
		}
	}
	
	public String getType() {
		return activity_type;
	}
}
