package me.neo.boxbox.model;

import android.util.Log;

import org.json.JSONObject;

public class BoxboxAdsActivity extends BoxboxActivity {
	public String ads_src = "";
	
	public BoxboxAdsActivity(JSONObject p_json) {
		// The superclass constructor has to run first because it sets json_data, which extractData
		// reads.
		super(p_json);
		
		// for the content
		extractData();
	}
	
	/**
	 * To extract data from the json object
	 */
	private void extractData() {
		try {
			ads_src = json_data.getString("AdsSrc");
		} catch(Exception e) {
			Log.e("Exception in BoxboxBadgeActivity::extractData()", e.getMessage());
		}
	}
}
