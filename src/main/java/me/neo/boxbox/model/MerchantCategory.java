package me.neo.boxbox.model;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 
 * The {@code me.neo.boxbox.model.MerchantCategory} class is a model for
 * merchant category information
 */
public class MerchantCategory {
	
	/**
	 * A pre-defined category id, always "0"
	 */
	public static final String ALL_CATEGORY_ID = "0";
	
	/**
	 * These fields are null until a constructor sets them; the JSON constructor leaves them null
	 * from the first missing key onward.
	 */
	public String merchant_category_id;
	public String merchant_category_name;
	public String merchant_category_image_path;
	
	/**
	 * Construct a new {@link MerchantCategory} object
	 * 	
	 * @param object 	A JSONObject contains merchant category information
	 */
	public MerchantCategory(JSONObject object){
		// A missing key is swallowed, so the fields read before it keep their values and the rest
		// stay null.
		try{
			merchant_category_id = object.getString("CategoryId");
			merchant_category_name = URLDecoder.decode(object.getString("CategoryName"));
			merchant_category_image_path = object.getString("ImgSrc");
		}catch (Exception e) {}
	}
	
	/**
	 * Construct a new {@link MerchantCategory} object
	 * 	
	 * @param cat_id 	Merchant Category ID
	 * @param cat_name 	Merchant Category Name
	 * @param image_path Merchant Category Image Path
	 */
	public MerchantCategory(String cat_id,String cat_name,String image_path){
		// Values are stored as given and are not URL-decoded, unlike the name read from JSON.
		merchant_category_id = cat_id;
		merchant_category_name = cat_name;
		merchant_category_image_path = image_path;
	}

}
