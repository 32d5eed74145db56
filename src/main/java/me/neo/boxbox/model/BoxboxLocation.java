package me.neo.boxbox.model;

import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.net.URLDecoder;

import me.neo.boxbox.util.Util;

import org.json.JSONObject;

/**
 * Boxbox Location Data
 */
public class BoxboxLocation {
	public String merchant_name;
	public String merchant_id;
	public String logo_image_path;
	public String branch_name;
	private OverlayItem overlay_item;
	public GeoPoint geo_location;
	public boolean has_card;
	
	/**
	 * Constructor function, taking in a JSON object to extract data from
	 * @param json_object A JSON object containing all data about the branch
	 */
	public BoxboxLocation(JSONObject json_object) {
		try {
			// get merchant information
			merchant_name = URLDecoder.decode(json_object.getString("MerchantName"));
			merchant_id = json_object.getString("MerchantId");
			logo_image_path = json_object.getString("LogoSrc");
			branch_name = json_object.getString("BranchName");

			// determine if this merchant has a card 
			if (json_object.getString("Card").equals("yes"))
				has_card = true;
			else
				has_card = false;
			
			// get the location
			JSONObject json_location = json_object.getJSONObject("Location");
			// Coordinates arrive as strings in degrees, and a non-numeric value throws into the
			// catch below; GeoPoint takes whole microdegrees.
			float location_lat = Float.parseFloat(json_location.getString("Latitude"));
			float location_lon = Float.parseFloat(json_location.getString("Longitude"));
			geo_location = new GeoPoint(Util.degreeToMicroDegree(location_lat), Util.degreeToMicroDegree(location_lon));
			
			// create the map overlay
			overlay_item = new OverlayItem(geo_location, merchant_name, branch_name);
			
		} catch(Exception exception) {
			Log.d("Exception in BoxBoxLocation", exception.getMessage());
		}
	}
	
	public OverlayItem getOverlayItem() {
		return overlay_item;
	}
}
