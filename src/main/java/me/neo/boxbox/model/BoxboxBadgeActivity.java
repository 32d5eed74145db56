/*
 * Feed activity for a badge. After the base constructor fills json_data, it reads the id, member
 * id, name and source from it, stopping at the first missing key and leaving the rest empty.
 */
package me.neo.boxbox.model;

import android.util.Log;

import org.json.JSONObject;

public class BoxboxBadgeActivity extends BoxboxActivity {
	// for the content: badge
	public String badge_id = "";
	public String badge_member_id = "";
	public String badge_name = "";
	public String badge_src = "";
	
	public BoxboxBadgeActivity(JSONObject p_json) {
		super(p_json);
		
		// for the content
		extractData();
	}
	
	/**
	 * To extract data from the json object
	 */
	private void extractData() {
		try {
			badge_id = json_data.getString("BadgeId");
			badge_member_id = json_data.getString("BadgeMemberId");
			badge_name = json_data.getString("BadgeName");
			badge_src = json_data.getString("BadgeSrc");
		} catch(Exception e) {
			Log.e("Exception in BoxboxBadgeActivity::extractData()", e.getMessage());
		}
	}
}
