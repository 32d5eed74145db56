/*
 * Posts a message to the user's Facebook feed, then reports the share through DataManager and
 * closes. onCreate restores a saved token from a private preference file, reads the message, URL
 * and share key from the launching Intent, registers itself as the share delegate and calls share.
 * With a valid session share publishes at once; otherwise it starts authorization, and
 * onActivityResult hands the result to the SDK so FacebookLoginDialog can publish or finish.
 * publish appends a Bitly short link to the message, posts it, shows a toast for the outcome and
 * finishes the activity whether the post succeeded or threw.
 */
package me.neo.boxbox.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.data.BitlyManager;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

public class ShareOnFacebookActivity extends Activity implements DataManagerInterface {
	
	private Facebook		facebook_instance;
	private SharedPreferences	shared_preferences;
	/**
	 * Used only by constructMessageToShare to shorten the shared URL.
	 */
	private BitlyManager		bitly_instance = new BitlyManager(BoxboxEnum.Bitly.LOGIN, BoxboxEnum.Bitly.APIKEY);
	private final String		APP_ID = BoxboxEnum.Facebook.FacebookAppId;
	private final String[]		PERMISSION={"publish_stream"};
	private String			sharing_message;
	private String			sharing_url;
	/**
	 * Sent as "share_key" by shareData after a successful post; null if the Intent has no "key"
	 * extra.
	 */
	private String			sharing_key;
	
	private final String ACCESS_TOKEN ="access_token";
	private final String EXPIRES_IN ="access_expires";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebook_instance = new Facebook(APP_ID);
		shared_preferences = getSharedPreferences(BoxboxEnum.Facebook.CREDENTIALS, Context.MODE_PRIVATE);
		getSavedToken();

		String temp = getIntent().getStringExtra("message");
		// Without a "message" extra a fixed placeholder text is posted.
		if ( temp == null )
			temp = "This is test from Boxbox application";
		sharing_message = temp;
		sharing_url = getIntent().getStringExtra("url");
		sharing_key = getIntent().getStringExtra("key");
		
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.SHARE_ON_KEY, this);
		
		share();
	}

	/**
	 * A missing token loads as null and a missing expiry as 0, so isSessionValid then reports
	 * false and share goes through authorization.
	 */
	public boolean getSavedToken() {
		facebook_instance.setAccessToken(shared_preferences.getString(ACCESS_TOKEN, null));
		facebook_instance.setAccessExpires(shared_preferences.getLong(EXPIRES_IN, 0));
		return facebook_instance.isSessionValid();
	}

	public void share() { // PUBLISH
		
		if (facebook_instance.isSessionValid() == false) {
			loginAndPublish(); // Authorize if it's not yet done
		} else {
			publish();
		}
	}


	private void publish() {
		// DATA Post
		Bundle params = new Bundle();
		// The message sent is the text plus, when a URL was given, a space and its short link.
		params.putString("message", constructMessageToShare(sharing_message, sharing_url));
		params.putString("description", "boxbox_facebook_share");
		try {
			facebook_instance.request("me");
			String response = facebook_instance.request("me/feed", params, "POST");
			// An empty reply, an empty string or the literal "false" counts as a failed post;
			// anything else is treated as posted and triggers shareData.
			if (response == null || response.equals("") || response.equals("false"))
			{
				Util.put(this, getResources().getString(R.string.sharing_error), Toast.LENGTH_SHORT);
			}
			else 
			{
				Util.put(this, getResources().getString(R.string.sharing_status_posted), Toast.LENGTH_SHORT);
				shareData();
			}
			
			// The activity finishes after every attempt, so a failed post is not retried here.
			this.finish();
		} catch (Exception e) {
			Util.logError("Facebook", e);
			this.finish();
		}
	}
	
	private void shareData() {
		// The user id becomes the single path suffix of the share request.
		ArrayList<String> suffix = new ArrayList<String>(Arrays.asList(DataManager.UserId));
		HashMap<String, String> param = new HashMap<String, String>();
		
		param.put("AuthenticationKey", DataManager.AuthenticationKey);
		param.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
		param.put("type", BoxboxEnum.Facebook.FACEBOOK);
		param.put("share_key", sharing_key);
		
		DataManager.requestShareOnBoxbox(suffix, param);
	}
	
	@SuppressWarnings("deprecation")
	public class FacebookLoginDialog implements DialogListener {
		public FacebookLoginDialog() { super(); }
		@Override
		public void onComplete(Bundle values) {
			publish();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Util.put(ShareOnFacebookActivity.this.getApplicationContext(),"Authentication with Facebook is failed", Toast.LENGTH_SHORT);
			Util.logError("Facebook", e);
			ShareOnFacebookActivity.this.finish();
		}

		@Override
		public void onError(DialogError e) {
			Util.put(ShareOnFacebookActivity.this.getApplicationContext(),"Authentication with Facebook is failed", Toast.LENGTH_SHORT);
			Util.logError("Facebook", e);
			ShareOnFacebookActivity.this.finish();
		}

		@Override
		public void onCancel() {
			Util.put(ShareOnFacebookActivity.this.getApplicationContext(),"Authentication with Facebook is cancelled", Toast.LENGTH_SHORT);
			ShareOnFacebookActivity.this.finish();
		}
	}

	@SuppressWarnings("deprecation")
	public void loginAndPublish() {
		// The login result comes back through onActivityResult, which must forward it for these
		// callbacks to run.
		facebook_instance.authorize(this, PERMISSION, new FacebookLoginDialog());
	}

	
	/**
	 * Example: "Hi" with a URL gives "Hi " plus the short link; if shortening throws, the error is
	 * logged and plain "Hi" is returned.
	 */
	private String constructMessageToShare(String message_intend, String url) {
		String postToWallMessage = message_intend;
		if (url != null)
		try {
			postToWallMessage += " " + bitly_instance.getShortUrl(url);
		} catch (Exception e) {
			Util.logError("Bitly", e);
		}
		
		return postToWallMessage;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		facebook_instance.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	public ViewGroup getParentContainer() {
		// No container is offered to DataManager for this activity.
		return null;
	}

	@Override
	public Context getContext() {
		return getApplicationContext();
	}
}
