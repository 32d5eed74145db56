/*
 * Feed activity for a transaction. Merchant fields come from MerchantData on the outer JSON, then
 * content comes from json_data. Every transaction reads its id, Type, Amount and CampaignName. A
 * stamp type also reads the stamp id, image and count before Amount. getSubType exposes the Type
 * read from the data.
 */
package me.neo.boxbox.model;

import android.util.Log;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxboxTransactionActivity extends BoxboxActivity {
	public static String TRANSACTION_PRICE = "price";
	public static String TRANSACTION_STAMP = "stamp";
	
	// common field
	public String sub_type = "";
	
	// merchant info
	public String merchant_id = "";
	public String merchant_name = "";
	public String merchant_logo_src = "";
	public String merchant_branch_id = "";
	public String merchant_branch_name = "";
	
	// for the content: price transaction or stamp transaction
	public String transaction_id = "";
	public String amount = "";
	public String campaign_name = "";
	public String stamp_id = "";
	public String stamp_logo_src = "";
	public String stamp_amount = "";
	
	public BoxboxTransactionActivity(JSONObject p_json) {
		super(p_json);
		
		// extract merchant info
		extractMerchant(p_json);
		
		// for the content
		extractData();
	}
	
	private void extractMerchant(JSONObject json_object) {
		try {
			// Merchant fields are read in order, and the first missing key leaves the rest empty.
			// Only JSONException is caught.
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
			transaction_id = json_data.getString("TransactionId");
			sub_type = json_data.getString("Type");
			
			// If a stamp transaction is missing one of these keys, the jump to the catch also
			// skips Amount and CampaignName, which stay empty.
			if (sub_type.equals(TRANSACTION_STAMP)) {
				stamp_id = json_data.getString("StampId");
				stamp_logo_src = json_data.getString("StampSrc");
				stamp_amount = json_data.getString("StampAmount");
			}
			
			// Read for both price and stamp types, and only after the stamp fields succeed.
			amount = json_data.getString("Amount");
			campaign_name = URLDecoder.decode(json_data.getString("CampaignName"));
		} catch(Exception e) {
			Log.e("Exception in BoxboxTransactionActivity::extractData()", e.getMessage());
		}
	}
	
	public String getSubType() {
		// Empty until extractData reads Type, and stays empty if TransactionId was missing.
		return sub_type;
	}
}
