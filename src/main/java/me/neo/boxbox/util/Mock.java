/*
 * Each constant is a complete JSON answer with StatusCode "200" and an Items array, in the shape
 * of the matching endpoint's answer. Names and texts mostly carry "+" in place of spaces, as
 * URL-encoded text does, and every image path is empty.
 */
package me.neo.boxbox.util;

/** Sample answers that DataManager parses in place of the server's when DataManager.is_mock is set. */
public class Mock {

	/**
	 * Two merchant categories, each with an id, a name and an empty image path.
	 */
	public static final String MERCHANT_CATEGORIES = "{\"StatusCode\":\"200\",\"Items\":["
			+ "{\"CategoryId\":\"1\",\"CategoryName\":\"Food\",\"ImgSrc\":\"\"},"
			+ "{\"CategoryId\":\"2\",\"CategoryName\":\"Fashion\",\"ImgSrc\":\"\"}]}";

	/**
	 * Two merchants, whose ids match the MerchantId values in LOCATIONS.
	 */
	public static final String MERCHANTS = "{\"StatusCode\":\"200\",\"Items\":["
			+ "{\"MerchantId\":\"11\",\"MerchantName\":\"Coffee+House\",\"LogoSrc\":\"\"},"
			+ "{\"MerchantId\":\"12\",\"MerchantName\":\"Noodle+Bar\",\"LogoSrc\":\"\"}]}";

	/**
	 * One stamp card whose StartDate has a time and whose EndDate does not, so both StringHelper
	 * patterns get used. It has two Cards entries with 10 and 3 stamps against a Stamppercard of
	 * 10. RewardItem keeps a plain space, unlike the other texts.
	 */
	public static final String CARDS = "{\"StatusCode\":\"200\",\"Items\":[{\"CardType\":\"stamp\","
			+ "\"StartDate\":\"2013-01-01 09:00:00\",\"EndDate\":\"2013-12-31\","
			+ "\"CardData\":{\"MerchantName\":\"Coffee+House\",\"LogoSrc\":\"\",\"Card_img_top_path\":\"\","
			+ "\"Card_img_path\":\"\",\"StampSrc\":\"\",\"Stamppercard\":\"10\"},"
			+ "\"CampaignName\":\"Ten+cups\",\"CampaignPoint\":\"10\",\"CampaignId\":\"5\","
			+ "\"CampaignDescription\":\"Collect+ten+stamps\",\"CampaignCondition\":\"One+a+day\","
			+ "\"Rewards\":[{\"RewardAmount\":\"10\",\"RewardImagePath\":\"\",\"RewardItem\":\"Free cup\"}],"
			+ "\"Cards\":[{\"CardStampAmount\":\"10\",\"CardStampRedeem\":\"0\"},{\"CardStampAmount\":\"3\",\"CardStampRedeem\":\"0\"}]}]}";

	/**
	 * One badge item and one ads item. CreatedDate comes in both date forms, and one Share_URL
	 * lacks a scheme while the other has one.
	 */
	public static final String ACTIVITIES = "{\"StatusCode\":\"200\",\"Items\":["
			+ "{\"CreatedDate\":\"2013-05-20 14:30:00\",\"DataType\":\"badge\",\"Data\":{\"Share_Key\":\"b1\","
			+ "\"Share_Msg\":\"New+badge\",\"Share_URL\":\"boxbox.example/badge/1\",\"BadgeId\":\"1\","
			+ "\"BadgeMemberId\":\"7\",\"BadgeName\":\"Newbie\",\"BadgeSrc\":\"\"}},"
			+ "{\"CreatedDate\":\"2013-05-21\",\"DataType\":\"ads\",\"Data\":{\"Share_Key\":\"a1\","
			+ "\"Share_Msg\":\"Sale\",\"Share_URL\":\"http://boxbox.example/ads/1\",\"AdsSrc\":\"\"}}]}";

	/**
	 * Two branches, one with Card "yes" and one with "no", each with latitude and longitude given
	 * as strings.
	 */
	public static final String LOCATIONS = "{\"StatusCode\":\"200\",\"Items\":["
			+ "{\"MerchantName\":\"Coffee+House\",\"MerchantId\":\"11\",\"LogoSrc\":\"\",\"BranchName\":\"Silom\","
			+ "\"Card\":\"yes\",\"Location\":{\"Latitude\":\"13.7303\",\"Longitude\":\"100.4949\"}},"
			+ "{\"MerchantName\":\"Noodle+Bar\",\"MerchantId\":\"12\",\"LogoSrc\":\"\",\"BranchName\":\"no have main branch\","
			+ "\"Card\":\"no\",\"Location\":{\"Latitude\":\"13.7310\",\"Longitude\":\"100.4960\"}}]}";
}
