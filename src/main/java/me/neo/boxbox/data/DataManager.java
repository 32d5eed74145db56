/*
 * Central static hub for the app's REST traffic and the screens that wait on it. Each request
 * method looks up the screen registered in delegator_hash under a BoxboxEnum.DelegateKey, shows
 * one shared progress HUD for it, builds a GET URL or a form POST through Util, and hands the
 * request to a RestTask tagged with a BoxboxEnum.Action constant. Each receive method takes the
 * raw JSON reply text for one of those requests, reads its StatusCode, turns the items into model
 * objects or a string resource id, and calls back the delegate found under the same key. Login
 * results are kept in the static AuthenticationKey and UserId fields, and a 401 on most list
 * replies triggers autoLogin with the stored credentials. Delegates must be registered with
 * attachDelegateWithKey before a request is sent, because both halves fetch them from the map at
 * call time.
 */
package me.neo.boxbox.data;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import me.neo.boxbox.R;
import me.neo.boxbox.customview.FingertiPHUD;
import me.neo.boxbox.data.receiver.protocol.AuthenticationDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.BadgeDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.BoxboxActivityDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.BoxboxLocationDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.CardDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantCategoryDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.MerchantRequestReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.SignupDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.ValiditySignupDataReceiverInterface;
import me.neo.boxbox.http.RestTask;
import me.neo.boxbox.model.Badge;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.model.BoxboxBadgeActivity;
import me.neo.boxbox.model.BoxboxBoxmeActivity;
import me.neo.boxbox.model.BoxboxLocation;
import me.neo.boxbox.model.BoxboxTransactionActivity;
import me.neo.boxbox.model.Card;
import me.neo.boxbox.model.Merchant;
import me.neo.boxbox.model.MerchantCategory;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Mock;
import me.neo.boxbox.util.Util;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager 
{
	/**
	 * When true, the five list receivers (categories, merchants, cards, activities, locations)
	 * discard the reply text and parse the matching Mock string instead; the network request
	 * itself is still sent.
	 */
	public static boolean is_mock = false;
	
	/**
	 * Set only by receiveAuthentication on a "200" reply or by receiveFBAuthentication; a rejected
	 * login keeps the previous values, so the key from an earlier login stays in place. UserPhone
	 * is set only by the Facebook path.
	 */
	public static String AuthenticationKey = "";
	public static String UserPhone = ""; 
	public static String UserId = "";
	
	/**
	 * Credentials that autoLogin replays. Nothing in this class writes them, so unless they are
	 * set before a 401 reply arrives, the re-login sends empty strings.
	 */
	public static String login_phone = "";
	public static String login_password = "";
	
	/**
	 * LIFO stack of delegates: attachDelegate pushes and detachDelegate pops, so attach and detach
	 * calls must be paired in reverse order.
	 */
	public static Stack<DataManagerInterface> delegate_stack = new Stack<DataManagerInterface>();
	/**
	 * Maps a delegate key to the screen that both starts a request and receives its reply. A
	 * second put under the same key replaces the first, so only the most recent screen for a key
	 * is called back.
	 */
	public static HashMap<String, DataManagerInterface> delegator_hash = new HashMap<String, DataManagerInterface>();
	
	/**
	 * The one HUD shared by every request, non-null exactly while an overlay is shown. It is
	 * created only when null and reset to null by every hide, so with two overlapping requests the
	 * first reply hides the overlay while the second is still pending.
	 */
	private static FingertiPHUD hud = null;
	
	public static String debugdata="";
	public static void lock() 
	{
	}
	
	public static void unlock()
	{
	}
	
	public static void attachDelegate(DataManagerInterface object)
	{
		delegate_stack.push(object);
	}
	
	public static void detachDelegate()
	{
		// Popping an empty Stack throws EmptyStackException, so an unmatched detach is ignored.
		if(!delegate_stack.empty())
			delegate_stack.pop();
	}
	
	public static void attachDelegateWithKey(String key, DataManagerInterface object)
	{
		// The object must also implement the receiver interface that its key's receive method
		// casts to. The cast runs before each receiver's try block, so a mismatch throws
		// ClassCastException there and the finally that hides the HUD is never reached.
		delegator_hash.put(key, object);
	}
	
	/**
	 * Re-sends a login with the stored credentials; the list receivers call it on a 401. Only the
	 * login is repeated: the data request that got the 401 is not re-issued here, and its delegate
	 * gets no callback for that reply.
	 */
	public static void autoLogin()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ApplicationKey", "ApplicationKey");
		params.put("phone", login_phone);
		params.put("password", login_password);
		requestLogin(params);
	}
	
	public static void requestLogin(HashMap<String, String> params)
	{
		// A null map sends nothing, shows no HUD and gives no callback.
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
			// The HUD goes up before the request is built, so it is visible for the whole round
			// trip; receiveAuthentication clears it in its finally block.
			DataManager.showHUDForObject(object);
			// The URL is built with an empty parameter map, so params reach the server only
			// through formRequest below.
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.AuthenticationURL, new HashMap<String, String>());
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.DO_LOGIN);
			HttpPost request = formRequest(full_url, params);
			retrieval_task.execute(request);
		}
	}
	
	/* The parameters go as a form in the body, so that a password never stands in a URL */
	private static HttpPost formRequest(String full_url, HashMap<String, String> params)
	{
		// Each map entry becomes one name=value pair, encoded as UTF-8. HashMap iteration order is
		// unspecified, so field order in the body is not fixed; map keys are unique, so no field
		// name repeats.
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet())
			form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		HttpPost request = new HttpPost(full_url);
		request.setEntity(new UrlEncodedFormEntity(form, Charset.forName("UTF-8")));
		return request;
	}
	
	public static void requestFBLogin(HashMap<String, String> params)
	{
		// Unlike requestLogin, there is no null check, and params go into the query of a GET URL
		// rather than a form body.
		DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		DataManager.showHUDForObject(object);
		String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.FacebookAuthenticationURL, params);
		 
		RestTask retrieval_task = new RestTask(BoxboxEnum.Action.DO_FB_LOGIN);
		HttpGet request = new HttpGet(full_url);
		retrieval_task.execute(request);
	}
	
	public static void requestAllBadges(ArrayList<String> suffixes, HashMap<String, String> params)
	{
		// Pattern shared by the list requests below: null params send nothing and show no HUD;
		// otherwise the HUD is tied to the key's delegate, and suffixes plus params are built into
		// a GET URL.
		if(params != null)
		{
			// BADGE_KEY serves both badge requests, so all-badge and user-badge replies reach the
			// same delegate through two different callbacks.
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.BADGE_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.AllBadgeListURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_ALL_BADGES);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	public static void requestUserBadges(ArrayList<String> suffixes, HashMap<String, String> params)
	{
		if(params != null)
		{
			// Same key and HUD as requestAllBadges; only the URL path and the action constant
			// differ.
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.BADGE_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.UserBadgeListURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_USER_BADGES);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	public static void requestMerchantCategories(ArrayList<String> suffixes, HashMap<String, String> params) 
	{
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.MERCHANT_CATEGORY_LIST_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.MerchantCategoryURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_MERCHANT_CATEGORIES);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	public static void requestMerchants(ArrayList<String> suffixes,HashMap<String, String> params) {
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.MERCHANT_GRID_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.MerchantListURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_MERCHANTS);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	public static void requestCards(ArrayList<String> suffixes, HashMap<String, String> params) {
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.CARD_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.CardURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_CARDS);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	public static void requestBoxboxActivities(ArrayList<String> suffixes, HashMap<String, String> params) {
		if(params != null)
		{
			// Activities reply items are later split into subclasses by createBoxboxActivity.
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.ACTIVITY_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.ActivityListURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_BOXBOX_ACTIVITIES);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
		
	public static void requestLocations(ArrayList<String> suffixes, HashMap<String, String> params) {
		if(params != null)
		{
			// receiveLocations is the one list handler that answers a 401 with null instead of
			// calling autoLogin.
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LOCATION_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.LocationURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_LOCATIONS);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	/* input: email */
	public static void requestForgetPassword(ArrayList<String> suffixes, HashMap<String, String> params) {
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
			DataManager.showHUDForObject(object);
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.ForgetPasswordURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.DO_FORGET_PASSWORD);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	/* input: phone */
	public static void requestForgetPasswordPhone(ArrayList<String> suffixes, HashMap<String, String> params) {
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
			DataManager.showHUDForObject(object);
			// This phone flow uses GetOTPURL with a GET, so the phone number travels in the URL
			// query.
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.GetOTPURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.DO_FORGET_PASSWORD_PHONE);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
		}
	}
	
	/* input: phone */
	public static void requestChangePasswordPhone(ArrayList<String> suffixes, HashMap<String, String> params) {
		if(params != null)
		{
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
			DataManager.showHUDForObject(object);
			// As with login, the URL gets an empty map and the params travel only in the POST
			// body.
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.changepwdURL, suffixes, new HashMap<String, String>());
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.DO_SET_PASSWORD);
			HttpPost request = formRequest(full_url, params);
			retrieval_task.execute(request);
		}
	}
	
	public static void requestRegistration(ArrayList<String> suffixes, HashMap<String, String> params) {
			// params must not be null: formRequest iterates its entries, and by then the HUD has
			// already been shown.
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
			DataManager.showHUDForObject(object);
			
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.RegistrationURL, suffixes, new HashMap<String, String>());
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.DO_SIGN_UP);
			HttpPost request = formRequest(full_url, params);
			retrieval_task.execute(request);
	}
	
	public static void requestValidityChecking(ArrayList<String> suffixes, HashMap<String, String> params) {
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.SIGN_UP_KEY);
			DataManager.showHUDForObject(object);
			
			String action="", full_url="";
			// phone is tested first, so a map holding both phone and email is checked as a phone
			// only. With neither key, action and full_url keep their empty initial values, and
			// those are what the RestTask and HttpGet receive.
			if(params.containsKey("phone"))
			{
				action = BoxboxEnum.Action.DO_CHECK_PHONE;
				full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.PhoneCheckedURL, suffixes, params);
			}
			else if(params.containsKey("email"))
			{
				action = BoxboxEnum.Action.DO_CHECK_EMAIL;
				full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.EmailCheckedURL, suffixes, params);
			}
			
			RestTask retrieval_task = new RestTask(action);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
	}
	
	public static void requestMerchantRequest(ArrayList<String> suffixes, HashMap<String, String> params) {
			// The SUGGESTION_KEY and COMMENT_KEY delegates are both cast to
			// MerchantRequestReceiverInterface by their receivers, so one screen type can serve
			// either flow.
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.SUGGESTION_KEY);
			DataManager.showHUDForObject(object);

			// Passes an extra true to the URL builder, as requestCommentRequest does and the list
			// requests do not.
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.SuggestMerchantURL, suffixes, params, true);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_MERCHANT_REQUEST);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
	}
	
	public static void requestCommentRequest(ArrayList<String> suffixes, HashMap<String, String> params) {
			DataManagerInterface object = delegator_hash.get(BoxboxEnum.DelegateKey.COMMENT_KEY);
			DataManager.showHUDForObject(object);
			
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.CommentMerchantURL, suffixes, params, true);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_COMMENT_REQUEST);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
	}
	
	public static void requestShareOnBoxbox(ArrayList<String> suffixes, HashMap<String, String> params) {
			// No HUD and no delegate lookup: receiveShareResult only parses the status code and
			// logs when that fails.
			String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.URL.SharedURL, suffixes, params);
			 
			RestTask retrieval_task = new RestTask(BoxboxEnum.Action.REQUEST_SHARE);
			HttpGet request = new HttpGet(full_url);
			retrieval_task.execute(request);
	}
	
	public static void receiveAuthentication(String responded_data)
	{
		// The cast and the map lookup happen outside the try, so an unregistered or wrongly typed
		// delegate fails before any parsing.
		AuthenticationDataReceiverInterface delegator = (AuthenticationDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		try 
		{
			// The reply is parsed anew for each field read. The status is compared as a string, so
			// only an exact "200" counts as success.
			if(new JSONObject(responded_data).getString("StatusCode").equals("200"))
			{
				AuthenticationKey = new JSONObject(responded_data).getString("AuthenticationKey");
				UserId = new JSONObject(responded_data).getString("UserId");
				delegator.receiveAuthentication(AuthenticationKey,UserId);
			}
			else
			{
				// A non-200 status reports (null, null) and keeps the previous AuthenticationKey
				// and UserId.
				delegator.receiveAuthentication(null, null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for login");
			// A malformed reply or a missing StatusCode, AuthenticationKey or UserId lands here.
			// If only UserId was missing, AuthenticationKey has already been overwritten before
			// the delegate gets nulls.
			delegator.receiveAuthentication(null, null);
		}
		finally{
			// finally runs even if a delegate callback throws, so the login HUD is always cleared
			// here.
			DataManager.hideHUD();
		}
	}
	
	public static void receiveFBAuthentication(String responded_data)
	{
		AuthenticationDataReceiverInterface delegator = (AuthenticationDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		try 
		{
				// No StatusCode is checked: success means all three keys are present. The statics
				// are assigned in order, so a reply without Phone still overwrites
				// AuthenticationKey and UserId before the catch sends nulls. The raw reply goes to
				// the delegate on both paths.
				JSONObject json = new JSONObject(responded_data);
				
				AuthenticationKey = json.getString("AuthenticationKey");
				UserId = json.getString("UserId");
				UserPhone = json.getString("Phone");
				delegator.receiveFBAuthentication(AuthenticationKey,UserId, UserPhone, responded_data);
				
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for login");
			delegator.receiveFBAuthentication(null, null, null, responded_data);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	public static void receiveAllBadges(String responded_data)
	{
		BadgeDataReceiverInterface delegator = (BadgeDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.BADGE_KEY);
		try 
		{
			// Status routing shared by the list receivers: "200" parses Items, "401" re-logs in
			// through autoLogin without calling the delegate, and anything else reports null.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				JSONArray raw_badges = new JSONObject(responded_data).getJSONArray("Items");
				// An empty Items array yields a zero-length array, not null, so an empty list
				// reaches the delegate as length 0 while failures arrive as null. For example,
				// three items give badges[0..2], each built from its own JSON object.
				Badge[] badges = new Badge[raw_badges.length()]; 
				for(int i = 0; i < raw_badges.length(); i++)
				{
					badges[i] = new Badge(raw_badges.getJSONObject(i));
				}
				delegator.receiveAllBadges(badges);
			}
			else if(status_code.equals("401"))
			{
				// autoLogin runs before the finally block, so any HUD that requestLogin shows or
				// finds is cleared by hideHUD right after, and the re-login runs without an
				// overlay.
				DataManager.autoLogin();
			}
			else
			{
				delegator.receiveAllBadges(null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for all badges");
			delegator.receiveAllBadges(null);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	/**
	 * Identical parsing to receiveAllBadges; only the delegate callback differs, so both handlers
	 * must change together.
	 */
	public static void receiveUserBadges(String responded_data)
	{
		BadgeDataReceiverInterface delegator = (BadgeDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.BADGE_KEY);
		try 
		{
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				JSONArray raw_badges = new JSONObject(responded_data).getJSONArray("Items");
				Badge[] badges = new Badge[raw_badges.length()]; 
				for(int i = 0; i < raw_badges.length(); i++)
				{
					badges[i] = new Badge(raw_badges.getJSONObject(i));
				}
				delegator.receiveUserBadges(badges);
			}
			else if(status_code.equals("401"))
			{
				DataManager.autoLogin();
			}
			else
			{
				delegator.receiveUserBadges(null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for all badges");
			delegator.receiveUserBadges(null);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	public static void receiveMerchantCategories(String responded_data)
	{
		MerchantCategoryDataReceiverInterface delegator = (MerchantCategoryDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.MERCHANT_CATEGORY_LIST_KEY);
		
		// The substitution happens before parsing, so the real reply is ignored entirely,
		// including its status code.
		if(is_mock)
			responded_data = Mock.MERCHANT_CATEGORIES;
		
		try 
		{
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				JSONArray raw_merchant_categories = new JSONObject(responded_data).getJSONArray("Items");
				MerchantCategory[] merchant_categories = new MerchantCategory[raw_merchant_categories.length()]; 
				for(int i = 0; i < raw_merchant_categories.length(); i++)
				{ 					
					// A single item that fails to parse throws, and the whole reply is then
					// reported as null.
					merchant_categories[i] = new MerchantCategory(raw_merchant_categories.getJSONObject(i));
				}
				delegator.receiveMerchantCategories(merchant_categories);
			}
			else if(status_code.equals("401"))
			{
				DataManager.autoLogin();
			}
			else
			{
				delegator.receiveMerchantCategories(null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for merchant categories");
			delegator.receiveMerchantCategories(null);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	public static void receiveMerchants(String responded_data) {
		MerchantDataReceiverInterface delegator = (MerchantDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.MERCHANT_GRID_KEY);
		
		if(is_mock)
			responded_data = Mock.MERCHANTS;
		
		try 
		{
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				// Merchants follow the same 200/401/other routing; an empty Items array gives a
				// zero-length array, not null.
				JSONArray raw_merchants = new JSONObject(responded_data).getJSONArray("Items");
				Merchant[] merchants = new Merchant[raw_merchants.length()]; 
				for(int i = 0; i < raw_merchants.length(); i++)
				{ 					
					merchants[i] = new Merchant(raw_merchants.getJSONObject(i));
				}
				delegator.receiveMerchants(merchants);
			}
			else if(status_code.equals("401"))
			{
				DataManager.autoLogin();
			}
			else
			{
				delegator.receiveMerchants(null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for merchants");
			delegator.receiveMerchants(null);
		}
		finally{
			DataManager.hideHUD();
		}
		
	}
	
	public static void receiveCards(String responded_data) {
		 
		// Keeps the raw server reply, captured before any mock substitution, so it never holds
		// Mock.CARDS.
		debugdata = responded_data;
		CardDataReceiverInterface delegator = (CardDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.CARD_KEY);
		// Cards go into a growable list because one item can expand into several Card entries.
		ArrayList<Card> cards = new ArrayList<Card>();
		
		if(is_mock)
			responded_data = Mock.CARDS;
		
		  
		try 
		{   
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				// parse data
				JSONArray raw_cards = new JSONObject(responded_data).getJSONArray("Items");
				for(int i = 0; i < raw_cards.length(); i++)
				{ 					
					// Every item must carry a Cards array. A missing key throws, and the whole
					// reply reports null, dropping any cards already parsed.
					JSONArray raw_sub_cards = raw_cards.getJSONObject(i).getJSONArray("Cards");
					JSONObject current_card = raw_cards.getJSONObject(i);
					if(raw_sub_cards.length() > 1)//one Card entry per sub card
					{
						for(int j = 0; j < raw_sub_cards.length(); j++)
						{
							// Example: an item whose Cards holds 3 objects yields 3 Card entries,
							// each with NumberOfCard "3" and Card set to the j-th sub card. The
							// same item JSONObject is modified and reused for every entry.
							current_card.put("NumberOfCard", raw_sub_cards.length()+"");
							current_card.put("Card", raw_sub_cards.getJSONObject(j));
							cards.add(new Card(current_card));
						} 
					}
					else
					{
						// Zero or one sub card lands here. With an empty Cards array,
						// getJSONObject(0) throws JSONException, so the catch sends null for the
						// whole reply.
						current_card.put("NumberOfCard", "1");
						current_card.put("Card", raw_sub_cards.getJSONObject(0));
						cards.add(new Card(current_card));
					}
				}
				
				
				// Zero entries, for example from an empty Items array, report null rather than an
				// empty array, unlike the badge and merchant handlers.
				if(cards.size() != 0 )
				{ 
					delegator.receiveCards(cards.toArray(new Card[cards.size()]));
				}
				else
				{
					delegator.receiveCards(null);
				}
				 
			}
			else if(status_code.equals("401"))
			{
				DataManager.autoLogin();
			}
			else
			{
				delegator.receiveCards(null);
			}
		} 
		catch (Exception e) 
		{
			Util.logError("DataManager::ReceiveCards",e);
			delegator.receiveCards(null);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	public static void receiveBoxboxActivities(String responded_data) {
		BoxboxActivityDataReceiverInterface delegator = (BoxboxActivityDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.ACTIVITY_KEY);
		
		if(is_mock)
			responded_data = Mock.ACTIVITIES;
		
		try 
		{
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				JSONArray raw_boxbox_activities = new JSONObject(responded_data).getJSONArray("Items");
				BoxboxActivity[] boxbox_activities = new BoxboxActivity[raw_boxbox_activities.length()]; 
				for(int i = 0; i < raw_boxbox_activities.length(); i++)
				{ 					
					// Each item goes through createBoxboxActivity, so the array can mix subclasses
					// chosen by each item's type.
					boxbox_activities[i] = createBoxboxActivity(raw_boxbox_activities.getJSONObject(i));
				}
				delegator.receiveActivities(boxbox_activities);
			}
			else if(status_code.equals("401"))
			{
				DataManager.autoLogin();
			}
			else
			{
				delegator.receiveActivities(null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for boxbox_activities");
			delegator.receiveActivities(null);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	public static void receiveLocations(String responded_data) {

		BoxboxLocationDataReceiverInterface delegator = (BoxboxLocationDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LOCATION_KEY);
		
		if(is_mock)
			responded_data = Mock.LOCATIONS;
		
		try 
		{
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 
			if( status_code.equals("200") )
			{
				JSONArray raw_locations = new JSONObject(responded_data).getJSONArray("Items");
				BoxboxLocation[] boxbox_location_ary = new BoxboxLocation[raw_locations.length()]; 
				for(int i = 0; i < raw_locations.length(); i++)
				{ 					
					boxbox_location_ary[i] = new BoxboxLocation(raw_locations.getJSONObject(i));
				}
				delegator.receiveLocation(boxbox_location_ary);
			}
			else if(status_code.equals("401"))
			{
				// Unlike the other list receivers, a 401 does not call autoLogin here; it reports
				// null just like any other non-200 status.
				delegator.receiveLocation(null);
			}
			else
			{
				delegator.receiveLocation(null);
			}
		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for boxbox_location");
			delegator.receiveLocation(null);
		}
		finally{
			DataManager.hideHUD();
		}
	}
	
	public static void receiveSignup(String responded_data) {

		SignupDataReceiverInterface delegator = (SignupDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		try 
		{
			// Each known status pairs a string resource with the same number; for example "106"
			// gives api_wrong_phoneno_format with 106. An unknown status and a parse failure both
			// report api_unkown_error with 401, so 401 here never means the server actually sent
			// 401.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 

			if(status_code.equals("200") )
				delegator.receiveSignupResponse(R.string.api_success,  
						200,
							responded_data);

			else if(status_code.equals("111") )
				delegator.receiveSignupResponse(R.string.api_not_enough_param,  
						111,
						responded_data);

			else if(status_code.equals("105") )
				delegator.receiveSignupResponse(R.string.api_duplicate_phoneno, 
						105,
						responded_data);

			else if(status_code.equals("106") )
				delegator.receiveSignupResponse(R.string.api_wrong_phoneno_format,  
						106,
						responded_data);

			else if(status_code.equals("107") )
				delegator.receiveSignupResponse(R.string.api_duplicate_email,  
						107,
						responded_data);


			else if(status_code.equals("108") )
				delegator.receiveSignupResponse(R.string.api_wrong_email_format,  
						108,
						responded_data);

			else
				delegator.receiveSignupResponse(R.string.api_unkown_error,  
						401, 
						responded_data);

		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for sign_up");
			delegator.receiveSignupResponse(R.string.api_unkown_error,  
					401,
					responded_data);
		}
		finally{
			// Same effect as hideHUD: hide the overlay if one is shown, then drop the reference so
			// the next request can create a fresh one.
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	}
	
	
	public static void receiveForgetPasswordPhone(String responded_data) {

		SignupDataReceiverInterface delegator = (SignupDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		try 
		{
			// Here "401" maps to api_wrong_api and does not trigger autoLogin. Every branch passes
			// true as the last argument, where receiveForgetPassword passes false to the same
			// callback.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 

			if(status_code.equals("200") )
				delegator.receiveForgetPasswordResponse(R.string.forget_pwd_message_ok_phone,  
						responded_data, true);

			else if(status_code.equals("111") )
				delegator.receiveForgetPasswordResponse(R.string.api_not_enough_param,  
						responded_data, true);

			else if(status_code.equals("109") )
				delegator.receiveForgetPasswordResponse(R.string.api_not_existing_email, 
						responded_data, true);

			else if(status_code.equals("401") )
				delegator.receiveForgetPasswordResponse(R.string.api_wrong_api,  
						responded_data, true);

			else if(status_code.equals("402") )
				delegator.receiveForgetPasswordResponse(R.string.api_phoneno_insystem,  
						responded_data, true);

			else if(status_code.equals("501") )
				delegator.receiveForgetPasswordResponse(R.string.api_phoneno_smsnotpass, 
						responded_data, true);

			else
				delegator.receiveForgetPasswordResponse(R.string.api_unkown_error,  
						responded_data, true);

		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for forget_password");
			delegator.receiveForgetPasswordResponse(R.string.api_unkown_error, responded_data, true);
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	}
	
	public static void receiveSetPasswordPhone(String responded_data) {

		SignupDataReceiverInterface delegator = (SignupDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		try 
		{
			// "301" and "302" map to api_chpass_otpfail and api_chpass_userfail, and "500" maps to
			// api_chpass_other; all branches pass true as the last argument.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 

			if(status_code.equals("200") )
				delegator.receiveSetPasswordResponse(R.string.api_chpass_success,  
						responded_data, true);

			else if(status_code.equals("111") )
				delegator.receiveSetPasswordResponse(R.string.api_not_enough_param,  
						responded_data, true);

			else if(status_code.equals("401") )
				delegator.receiveSetPasswordResponse(R.string.api_wrong_api,  
						responded_data, true);

			else if(status_code.equals("301") )
				delegator.receiveSetPasswordResponse(R.string.api_chpass_otpfail,  
						responded_data, true);

			else if(status_code.equals("302") )
				delegator.receiveSetPasswordResponse(R.string.api_chpass_userfail,  
						responded_data, true);

			else if(status_code.equals("500") )
				delegator.receiveSetPasswordResponse(R.string.api_chpass_other,  
						responded_data, true);

			else
				delegator.receiveSetPasswordResponse(R.string.api_unkown_error,  
						responded_data, true);

		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for forget_password");
			delegator.receiveSetPasswordResponse(R.string.api_unkown_error, responded_data, true);
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	}
	
	public static void receiveForgetPassword(String responded_data) {

		SignupDataReceiverInterface delegator = (SignupDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY);
		try 
		{
			// Email variant: only 200, 111 and 109 are told apart; every other status and any
			// parse failure give api_unkown_error, and each call passes false.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 

			if(status_code.equals("200") )
				delegator.receiveForgetPasswordResponse(R.string.api_success,  
						responded_data, false);

			else if(status_code.equals("111") )
				delegator.receiveForgetPasswordResponse(R.string.api_not_enough_param,  
						responded_data, false);

			else if(status_code.equals("109") )
				delegator.receiveForgetPasswordResponse(R.string.api_not_existing_email, 
						responded_data, false);

			else
				delegator.receiveForgetPasswordResponse(R.string.api_unkown_error,  
						responded_data, false);

		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for forget_password");
			delegator.receiveForgetPasswordResponse(R.string.api_unkown_error, responded_data, false);
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	}
	
	public static void receivePhoneValidityChecking(String responded_data) {

		ValiditySignupDataReceiverInterface delegator = (ValiditySignupDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.SIGN_UP_KEY);
		try 
		{
			// Only a resource id reaches the delegate, never the reply text. The phone check knows
			// 105 and 106, the same codes receiveSignup uses for phone errors.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 

			if(status_code.equals("200") )
				delegator.receivePhoneValidityChecking(R.string.api_success);

			else if(status_code.equals("111") )
				delegator.receivePhoneValidityChecking(R.string.api_not_enough_param);

			else if(status_code.equals("105") )
				delegator.receivePhoneValidityChecking(R.string.api_duplicate_phoneno);


			else if(status_code.equals("106") )
				delegator.receivePhoneValidityChecking(R.string.api_wrong_phoneno_format);

			else
				delegator.receivePhoneValidityChecking(R.string.api_unkown_error);

		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for forget_password");
			delegator.receivePhoneValidityChecking(R.string.api_unkown_error);
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	}
	
	public static void receiveEmailValidityChecking(String responded_data) {

		ValiditySignupDataReceiverInterface delegator = (ValiditySignupDataReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.SIGN_UP_KEY);
		try 
		{
			// Email check: 107 and 108 match receiveSignup's email codes; any other status reports
			// api_unkown_error.
			String status_code = new JSONObject(responded_data).getString("StatusCode"); 

			if(status_code.equals("200") )
				delegator.receiveEmailValidityChecking(R.string.api_success);

			else if(status_code.equals("111") )
				delegator.receiveEmailValidityChecking(R.string.api_not_enough_param);

			else if(status_code.equals("107") )
				delegator.receiveEmailValidityChecking(R.string.api_duplicate_email);


			else if(status_code.equals("108") )
				delegator.receiveEmailValidityChecking(R.string.api_wrong_email_format);

			else
				delegator.receiveEmailValidityChecking(R.string.api_unkown_error);

		} 
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for forget_password");
			delegator.receiveEmailValidityChecking(R.string.api_unkown_error);
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	} 
	
	public static void receiveCommentRequest(String responded_data) {
		MerchantRequestReceiverInterface delegator = (MerchantRequestReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.COMMENT_KEY);
		try 
		{
			// None once the comment screen is destroyed: its answer is dropped, the HUD still hidden.
			if (delegator == null)
				return;
			JSONObject resdata = new JSONObject(responded_data);
			String status_code = resdata.getString("StatusCode");  
			// msg is required. A reply with a StatusCode but no msg throws, and the delegate then
			// gets api_unkown_error with a fixed text instead of the server's message.
			String msg = resdata.getString("msg");
			if (status_code.equals("200")) 
			{
				delegator.receiveMerchantRequest(R.string.api_success, msg);
			}
			else if (status_code.equals("111")) 
			{
				delegator.receiveMerchantRequest(R.string.api_not_enough_param, msg);
			} 
			else if (status_code.equals("100")) 
			{
				delegator.receiveMerchantRequest(R.string.api_invalid_user, msg);
			}
			else if (status_code.equals("401")) 
			{
				delegator.receiveMerchantRequest(R.string.api_user_has_no_right, msg);
			} 
			else 
			{
				delegator.receiveMerchantRequest(R.string.api_unkown_error, msg);
			} 
			 
		}  
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for receive merchant request");
			delegator.receiveMerchantRequest(R.string.api_unkown_error, "Error while trying to parse json for receive merchant request");		
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	}
	
	public static void receiveMerchantRequest(String responded_data) {
		MerchantRequestReceiverInterface delegator = (MerchantRequestReceiverInterface) delegator_hash.get(BoxboxEnum.DelegateKey.SUGGESTION_KEY);
		try 
		{
			// Same status mapping as receiveCommentRequest, but the server's message is never
			// read, and an empty string is passed on success and error alike.
			JSONObject resdata = new JSONObject(responded_data);
			String status_code = resdata.getString("StatusCode");  
			if (status_code.equals("200")) 
			{
				delegator.receiveMerchantRequest(R.string.api_success, "");
			}
			else if (status_code.equals("111")) 
			{
				delegator.receiveMerchantRequest(R.string.api_not_enough_param, "");
			} 
			else if (status_code.equals("100")) 
			{
				delegator.receiveMerchantRequest(R.string.api_invalid_user, "");
			}
			else if (status_code.equals("401")) 
			{
				delegator.receiveMerchantRequest(R.string.api_user_has_no_right, "");
			} 
			else 
			{
				delegator.receiveMerchantRequest(R.string.api_unkown_error, "");
			} 
			 
		}  
		catch (Exception e) 
		{
			Log.d("JSON ERROR", "Error while trying to parse json for receive merchant request");
			delegator.receiveMerchantRequest(R.string.api_unkown_error, "Error while trying to parse json for receive merchant request");		
		}
		finally{
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null;
		}
	} 

	public static void receiveShareResult(String responded_data) {

		// Starts empty so the log call in catch has a value even when parsing failed before the
		// status was read. On success the code is read but not acted on.
		String status_code = "";
		try {
			status_code = new JSONObject(responded_data).getString("StatusCode");
			
			
		} catch ( Exception e) {
			Util.logError("receiveShareResult", e, "code = ", status_code );
		}
	}
	

	// Utility functions	
	static public BoxboxActivity createBoxboxActivity(JSONObject json_object) {
		
		// The base object is built first only to read the type. A known type is then rebuilt from
		// the same JSON as its subclass, and any other type keeps the base BoxboxActivity. For
		// example, a Badge-type item is constructed twice and ends as a BoxboxBadgeActivity.
		BoxboxActivity activity = new BoxboxActivity(json_object);
		String type = activity.getType();
		if( type.equals(BoxboxEnum.ActivityType.Transaction) )
		{
			activity = new BoxboxTransactionActivity(json_object);
		}
		else if( type.equals(BoxboxEnum.ActivityType.Boxme) )
		{
			activity = new BoxboxBoxmeActivity(json_object);
		}
		else if( type.equals(BoxboxEnum.ActivityType.Badge) )
		{
			activity = new BoxboxBadgeActivity(json_object);
		}
		
		return activity;
		
	}
	
	//Manager HUD
		public static void showHUDForObject(DataManagerInterface object)
		{
			 // An overlay is shown only when the delegate has a parent container and no HUD is
			 // already up; otherwise the new request shares the existing one. A null object throws
			 // NullPointerException here, and since callers show the HUD first, no request is
			 // sent.
			 if(object.getParentContainer()!=null && hud==null)
			 {
				hud=new FingertiPHUD(object.getParentContainer(),object.getContext()); 
				 hud.show();
			 }
		}
		
		public static void hideHUD()
		{
			// Idempotent: a second call finds hud null and only reassigns null.
			if ( hud != null) {
			     hud.hide();
		   }
		   hud = null; 
		}

}
