package me.neo.boxbox.model;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 
 * The {@code me.neo.boxbox.model.Merchant} class is a model for merchant 
 * information 
 */
public class Merchant {
	/**
	 * Sentinel id for a merchant that is not found. It is a String, so compare it with equals
	 * against merchant_id.
	 */
	public static final String NOT_FOUND_ID = "-1";
	
	public String merchant_id;
	public String merchant_name;
	public String merchant_image_path;
	
	/**
	 * Construct a new {@link Merchant} object
	 * 	
	 * @param object 	A JSONObject contains information of a merchant
	 */
	public Merchant(JSONObject object) {
		// A missing key leaves that field and every later one null; fields set before it keep
		// their values.
		try{
			merchant_id = object.getString("MerchantId");
			merchant_name = URLDecoder.decode(object.getString("MerchantName"));
			merchant_image_path = object.getString("LogoSrc");
		}catch (Exception e) {}
	}
	
	/**
	 * Construct a new {@link Merchant} object
	 * 	
	 * @param merchant_id 	Merchant ID
	 * @param merchant_name 	Merchant Name
	 * @param merchant_image_path	Merchant Image Path
	 */
	public Merchant(String merchant_id,String merchant_name,String merchant_image_path){
		// Values are stored as given and are not URL-decoded, unlike in the JSON constructor.
		this.merchant_id = merchant_id;
		this.merchant_name = merchant_name;
		this.merchant_image_path = merchant_image_path;
	}
}
