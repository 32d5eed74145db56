/*
 * Gathers the server endpoints in URL, request names in Action, the keys screens register under in
 * DataManager in DelegateKey, the feed and card type values, and the settings used for bit.ly,
 * Twitter, Facebook and Google+. Everything is static and final, so all values are fixed when each
 * nested class is first loaded.
 */
package me.neo.boxbox.util;

/**
 * Constants shared by the whole app. Every server address is built on the system property
 * "boxbox.server" (the root of the Boxbox API, which also answers the bit.ly and Twitter calls),
 * but the gift images' host, which the system property "boxbox.giftimages" gives.
 */
public class BoxboxEnum {

	public static class URL {
		/**
		 * Read once when URL is loaded; setting the property after the first use of any URL
		 * constant changes nothing.
		 */
		public static final String RootPath = System.getProperty("boxbox.server", "http://localhost:8088");
		/**
		 * Read once at class load like RootPath, and the only address here not built on it.
		 */
		public static final String GiftImagePath = System.getProperty("boxbox.giftimages", "http://img.giftshop.example");
		/**
		 * Sent as "ApplicationKey" with the login, sign-up and password requests.
		 */
		public static final String ApplicationKey = "boxbox-android";
		/**
		 * Every endpoint below is RootPath plus "/api/" plus a name; Util then appends "/?" and
		 * the parameters, giving for example AuthenticationURL followed by
		 * "/?ApplicationKey=...&phone=...".
		 */
		private static final String API = RootPath + "/api/";

		public static final String AuthenticationURL = API + "login";
		public static final String FacebookAuthenticationURL = API + "fblogin";
		public static final String RegistrationURL = API + "register";
		public static final String PhoneCheckedURL = API + "checkphone";
		public static final String EmailCheckedURL = API + "checkemail";
		public static final String ForgetPasswordURL = API + "forgetpassword";
		public static final String GetOTPURL = API + "getotp";
		public static final String changepwdURL = API + "changepwd";
		public static final String MerchantCategoryURL = API + "categories";
		public static final String MerchantListURL = API + "merchants";
		public static final String CardURL = API + "cards";
		public static final String ActivityListURL = API + "activities";
		public static final String AllBadgeListURL = API + "badges";
		public static final String UserBadgeListURL = API + "userbadges";
		public static final String LocationURL = API + "locations";
		/**
		 * Unlike the others this one ends with a slash.
		 */
		public static final String MerchantPageURL = API + "merchantpage/";
		public static final String SuggestMerchantURL = API + "suggest";
		public static final String CommentMerchantURL = API + "comment";
		public static final String SharedURL = API + "share";
	}

	/**
	 * One name per request kind; all values differ, so requests can be told apart by name.
	 */
	public static class Action {
		public static final String DO_LOGIN = "do_login";
		public static final String DO_FB_LOGIN = "do_fb_login";
		public static final String DO_SIGN_UP = "do_sign_up";
		public static final String DO_CHECK_PHONE = "do_check_phone";
		public static final String DO_CHECK_EMAIL = "do_check_email";
		public static final String DO_FORGET_PASSWORD = "do_forget_password";
		public static final String DO_FORGET_PASSWORD_PHONE = "do_forget_password_phone";
		public static final String DO_SET_PASSWORD = "do_set_password";
		public static final String REQUEST_ALL_BADGES = "request_all_badges";
		public static final String REQUEST_USER_BADGES = "request_user_badges";
		public static final String REQUEST_MERCHANT_CATEGORIES = "request_merchant_categories";
		public static final String REQUEST_MERCHANTS = "request_merchants";
		public static final String REQUEST_CARDS = "request_cards";
		public static final String REQUEST_BOXBOX_ACTIVITIES = "request_boxbox_activities";
		public static final String REQUEST_LOCATIONS = "request_locations";
		public static final String REQUEST_MERCHANT_REQUEST = "request_merchant_request";
		public static final String REQUEST_COMMENT_REQUEST = "request_comment_request";
		public static final String REQUEST_SHARE = "request_share";
	}

	/**
	 * Keys passed to DataManager.attachDelegateWithKey, as LoginActivity does with
	 * LANDING_PAGE_KEY and SIGN_UP_KEY.
	 */
	public static class DelegateKey {
		public static final String LANDING_PAGE_KEY = "landing_page";
		public static final String SIGN_UP_KEY = "sign_up";
		public static final String BADGE_KEY = "badge";
		public static final String MERCHANT_CATEGORY_LIST_KEY = "merchant_category_list";
		public static final String MERCHANT_GRID_KEY = "merchant_grid";
		public static final String CARD_KEY = "card";
		public static final String ACTIVITY_KEY = "activity";
		public static final String LOCATION_KEY = "location";
		public static final String SUGGESTION_KEY = "suggestion";
		public static final String COMMENT_KEY = "comment";
		public static final String SHARE_ON_KEY = "share_on";
	}

	/** The DataType values of the activity feed. */
	public static class ActivityType {
		public static final String Transaction = "transaction";
		public static final String Boxme = "boxme";
		public static final String Badge = "badge";
		public static final String Ads = "ads";
	}

	/** The CardType values of the card list. */
	public static class CardType {
		public static final String VIP = "vip";
		public static final String STAMP = "stamp";
		public static final String POINT = "point";
		public static final String PRICE = "price";
	}

	public static class Bitly {
		/**
		 * Login name that BitlyManager receives as its login.
		 */
		public static final String LOGIN = "boxboxme";
		public static final String APIKEY = "boxbox-bitly-key";
		/**
		 * Built on RootPath like the API endpoints; BitlyManager appends "/?" and its parameters
		 * through Util.
		 */
		public static final String ShortenURL = URL.RootPath + "/v3/shorten";
	}

	public static class Twitter {
		public static final String TWITTER = "twitter";
		public static final String CONSUMER_KEY = "boxbox-consumer-key";
		public static final String CONSUMER_SECRET = "boxbox-consumer-secret";
		/**
		 * The three OAuth endpoints are also built on RootPath.
		 */
		public static final String REQUEST_TOKEN_URL = URL.RootPath + "/oauth/request_token";
		public static final String ACCESS_TOKEN_URL = URL.RootPath + "/oauth/access_token";
		public static final String AUTHORIZE_URL = URL.RootPath + "/oauth/authorize";
		/**
		 * Uses the app's own scheme rather than an address on RootPath.
		 */
		public static final String CALL_BACK_URL = "boxbox://twitter";
		public static final String VIA_BOXBOX_ME = "via @boxboxme";
	}

	public static class Facebook {
		public static final String FACEBOOK = "facebook";
		/**
		 * Passed to new Facebook in LoginActivity.onCreate.
		 */
		public static final String FacebookAppId = "boxbox-facebook-app";
		public static final String CREDENTIALS = "facebook-credentials";
	}

	public static class GooglePlus {
		public static final String GOOGLE = "googleplus";
		/**
		 * Package name of the Google+ app.
		 */
		public static final String PACKAGE = "com.google.android.apps.plus";
	}
}
