/*
 * Feed activity for a Boxme entry. Merchant data comes from MerchantData on the outer JSON, and
 * content comes from the base class's json_data. extractData branches on Status: pending entries
 * carry an OTP, while approved ones carry a Type plus reward and used amount. Stamp-type approvals
 * also carry a stamp id and image. Any other status fills only the id, campaign and status.
 */
package me.neo.boxbox.model;

import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxboxBoxmeActivity extends BoxboxActivity {
	public static String BOXME_PENDING = "pending";
	public static String BOXME_APPROVED = "approved";
	public static String BOXME_STAMP = "stamp";
	public static String BOXME_PRICE = "price";
	
	// common field
	private String sub_type = "";
	
	// merchant info
	public String merchant_id = "";
	public String merchant_name = "";
	public String merchant_logo_src = "";
	public String merchant_branch_id = "";
	public String merchant_branch_name = "";
	
	// boxme content
	public String boxme_id = "";
	public String campaign_name = "";
	public String status = "";
	public String OTP = "";
	public String reward_id = "";
	public String reward_src = "";
	
	// stamp data
	public String stamp_id = "";
	public String stamp_logo_src = "";
	public String used_amount = "";
	
	public BoxboxBoxmeActivity(JSONObject p_json) {
		super(p_json);
		
		// extract merchant info
		extractMerchant(p_json);
		
		// for the content
		extractData();
	}
	
	private void extractMerchant(JSONObject json_object) {
		try {
			// Only JSONException is caught here. The first missing key leaves the remaining
			// merchant fields empty.
			JSONObject json_merchant = json_object.getJSONObject("MerchantData");

			merchant_id = json_merchant.getString("MerchantId");
			merchant_name = URLDecoder.decode(json_merchant.getString("MerchantName"));
			merchant_logo_src = json_merchant.getString("LogoSrc");
			merchant_branch_id = json_merchant.getString("BranchId");
			merchant_branch_name = URLDecoder.decode(json_merchant.getString("BranchName"));
			
		} catch(JSONException e) {
			Log.e("Exception in BoxboxTransactionActivity::extractMerchant()", e.getMessage());
		}
	}
	
	/**
	 * To extract data from the json object
	 */
	private void extractData() {
		try {
			boxme_id = json_data.getString("BoxmeId");
			campaign_name = URLDecoder.decode(json_data.getString("CampaignName"));
			status = json_data.getString("Status");
			
			if (status.equals(BOXME_PENDING)) {
				OTP = json_data.getString("OTP");
			} else if (status.equals(BOXME_APPROVED)) {
				// Set only for approved entries, and not exposed outside this class.
				sub_type = json_data.getString("Type");
				
				if (sub_type.equals(BOXME_STAMP)) {
					stamp_id = json_data.getString("StampId");
					stamp_logo_src = json_data.getString("StampSrc");
				}
				// Reward fields are read for every approved type. A stamp approval missing StampId
				// or StampSrc skips them, leaving them empty.
				reward_id = json_data.getString("RewardId");
				reward_src = json_data.getString("RewardSrc");
				used_amount = json_data.getString("UsedAmount");
			}
			
		} catch(Exception e) {
			Log.e("Exception in BoxboxBoxmeActivity::extractData()", e.getMessage());
		}
	}
}
