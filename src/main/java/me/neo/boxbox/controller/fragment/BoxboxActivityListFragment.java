/*
 * Shows a pull-to-refresh list of activities fetched through DataManager, and lets the user share
 * badge activities on Twitter, through a Facebook-sharing activity or through a Google+ send
 * intent. onCreate registers the fragment as a DataManager delegate and requests data;
 * receiveActivities then swaps in a fresh adapter and ends the refresh spinner. Each badge row's
 * share buttons copy that row's message, URL and key into the shared sharing_* fields before a
 * share starts. onActivityResult reads those same fields when an outside activity returns. Twitter
 * tokens are kept in the "prefs" SharedPreferences, so later tweets skip the browser login.
 */
package me.neo.boxbox.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.RootActivity;
import me.neo.boxbox.customview.BoxboxActivityRowLayout;
import me.neo.boxbox.customview.BoxboxAdsActivityRowLayout;
import me.neo.boxbox.customview.BoxboxBadgeActivityRowLayout;
import me.neo.boxbox.customview.BoxboxBoxmeActivityRowLayout;
import me.neo.boxbox.customview.BoxboxTransactionActivityRowLayout;
import me.neo.boxbox.data.BitlyManager;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.TwitterManager;
import me.neo.boxbox.data.receiver.protocol.BoxboxActivityDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Serves both as the receiver of activity arrays and as the DataManager delegate;
 * getParentContainer and getContext are its delegate hooks.
 */
public class BoxboxActivityListFragment extends ListFragment implements BoxboxActivityDataReceiverInterface,DataManagerInterface
{

	
    	/**
    	 * Created on first use in initializeTwitterVariables and used for the login URL, the token
    	 * exchange and reading the access token.
    	 */
    	private TwitterManager twitter_backend;
	/**
	 * Bound in initializeTwitterVariables during onCreate; the token helpers below depend on it,
	 * so they must not run before onCreate.
	 */
	SharedPreferences shared_pref;
	/**
	 * Passed to startActivityForResult by loginTwitter and matched again in onActivityResult.
	 */
	private static final int TWITTER_REQUEST = 1;

	
	/**
	 * Replaced by a new adapter on each non-null delivery, never updated in place.
	 */
	private BoxboxActivityListAdapter adapter;
	private ListView list_view;
	/**
	 * list_view is the ListView wrapped inside this widget; both are set in onCreateView.
	 */
	private PullToRefreshListView pull_to_refresh_list_view;
	private FrameLayout main_frame;
	
	//temporarily store things to be shared
	private String sharing_message = "";
	/**
	 * Every share-button click overwrites these; the Twitter login path reads them only after the
	 * browser returns.
	 */
	private String sharing_url = "";
	private String sharing_key = "";
	
	/**
	 * Shortens URLs both for tweets and for the Google+ text.
	 */
	private BitlyManager bitly_instance = new BitlyManager(BoxboxEnum.Bitly.LOGIN,BoxboxEnum.Bitly.APIKEY);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registered under ACTIVITY_KEY before the request below is issued.
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.ACTIVITY_KEY, this);
		
		// receiveActivities uses views created in onCreateView, so the reply to this request has
		// to be handled after that point.
		requestData();
		
		// Needs getActivity() for the preferences, which is available by onCreate.
		initializeTwitterVariables();

	}
	

        
        /**
         * Creates the TwitterManager only once and binds the private preference file that the
         * token helpers read and write.
         */
        private void initializeTwitterVariables()
        {
            if (twitter_backend==null)
            {
                twitter_backend = new TwitterManager();
            }
            // The Twitter token is kept under "oauth_token" and "oauth_token_secret".
            shared_pref = this.getActivity().getSharedPreferences("prefs",Context.MODE_PRIVATE);
        }
        
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		
		//only allow portrait mode
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
    				// The request is skipped when the device is already in portrait, so an upright
    				// device is left alone.
    				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		View layout = inflater.inflate(R.layout.boxbox_activitylist_layout, container, false);
		
		
		pull_to_refresh_list_view = (PullToRefreshListView)layout.findViewById(R.id.pull_to_refresh_listview);
		setOnRefreshListener();
		
		// Adapters go on this inner ListView, not on the pull-to-refresh wrapper.
		list_view = pull_to_refresh_list_view.getRefreshableView();
		
		// Returned by getParentContainer; it stays null until this view is inflated.
		main_frame = (FrameLayout)layout.findViewById(R.id.main_frame);
		
		return layout;
	}
	
	
	private void setOnRefreshListener()
	{
		// A pull-down stamps the label and refetches; the spinner ends only when receiveActivities
		// calls onRefreshComplete.
		pull_to_refresh_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		    			{

						@Override
						public void onRefresh()
						{
							// Shows the current date and time in abbreviated form, formatted for
							// the device locale.
							pull_to_refresh_list_view.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL));
							requestData();
						}
		    			});
	}

	
	
	//guard against sudden connection loss when these views are resumed
	@Override
	public void onResume()
	{
		// The network check runs on every resume, not only the first.
		super.onResume();
		//guard against losing connection while on this tab
		ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//user is not online
		NetworkInfo net_info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so both null and a
		// disconnected network count as offline.
		if (net_info==null || (!net_info.isConnectedOrConnecting()))
		{

			// When offline, starts RootActivity and finishes the host activity. getContext here is
			// the override below and only names the component.
			startActivity(new Intent(getContext(), RootActivity.class));
			getActivity().finish();	//finish the main activity
		}
		else
		{
			// The same portrait guard as in onCreateView, applied again when the network is
			// available.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	
	
	/**Handle Results from External Intents
	 * 
	 */
	private static final int GOOGLEPLUS_REQUEST = 2;
	/**
	 * A custom result code, not a framework one. The Google+ click passes it straight to
	 * onActivityResult when no matching app is installed.
	 */
	private static final int APP_NOT_FOUND = 99;
	@Override
	public void onActivityResult(int request_code, int result_code, Intent data)
	{
		
		// Stays false unless the tweet succeeds or the Google+ activity returns OK, so every other
		// path ends in the sharing_error toast.
		boolean share_result = false;
		
		//user has cancelled the process somehow
		if (result_code == Activity.RESULT_CANCELED)
		{
			Util.put(getActivity(), getResources().getString(R.string.sharing_authentication_failed),Toast.LENGTH_SHORT);
			// The early return means a cancel shows only the authentication-failed toast.
			return;
		}
		else if(result_code == APP_NOT_FOUND)
		{
			// There is no return here. With APP_NOT_FOUND no branch below matches, so share_result
			// stays false and a sharing_error toast follows this one.
			Util.put(getActivity(), getResources().getString(R.string.sharing_not_found),Toast.LENGTH_SHORT);
		}
		
		if (request_code == TWITTER_REQUEST && result_code == Activity.RESULT_OK)
		{
			// The browser activity returns the callback URI as data, and the oauth_token query
			// parameter is read from it.
			if (data != null && data.getData() != null)
			{
			    String oauth_token =  data.getData().getQueryParameter("oauth_token");
			    try
			    {
					twitter_backend.twitterInit(oauth_token);
				}
				catch (Exception e)
				{
					// A failure is only logged, and the flow still goes on to saveToken and the
					// tweet.
					Util.logError("Twitter", e);
				}
				 // Stores the token so tokenExists lets later shares skip the login.
				 saveToken();
				 share_result = sendBoxboxTweet(sharing_message,sharing_url);
				 // Reported to the API with type Twitter whatever sendBoxboxTweet returned.
				 postDataBackToBoxboxAPI(BoxboxEnum.Twitter.TWITTER);
			}
		}	
		else if (request_code == GOOGLEPLUS_REQUEST && result_code == Activity.RESULT_OK)
		{
			// Any OK result from the Google+ activity counts as a successful share.
			share_result = true;
			postDataBackToBoxboxAPI(BoxboxEnum.GooglePlus.GOOGLE);
		}
		
		
		if (share_result)
		{
			Util.put(getActivity(), getResources().getString(R.string.sharing_status_posted),Toast.LENGTH_LONG);
		}
		else
		{
			Util.put(getActivity(),getResources().getString(R.string.sharing_error), Toast.LENGTH_LONG);
		}
			
	}
	
	
	
	@Override
	public void receiveActivities(BoxboxActivity[] boxbox_activities)
	{
		// A null array leaves both the old adapter and the refresh spinner as they were.
		if(boxbox_activities != null)
		{
			adapter = new BoxboxActivityListAdapter(boxbox_activities);
			pull_to_refresh_list_view.onRefreshComplete();
			// setAdapter below is what makes the list read from the new adapter.
			adapter.notifyDataSetChanged();
			list_view.setAdapter(adapter);
		}
	}
	
	
	
	//fetch activities
	private void requestData ()
	{
	    	// One path suffix, the user id; the application and authentication keys go in as
	    	// parameters.
	    	ArrayList<String> suffixes = new ArrayList<String>();
	    	suffixes.add(DataManager.UserId);
	    	
	    	HashMap<String,String> params = new HashMap<String,String>();
	    	params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
	    	params.put("AuthenticationKey", DataManager.AuthenticationKey);
	    	
	    	DataManager.requestBoxboxActivities(suffixes, params);
	}
	
	
	public void postDataBackToBoxboxAPI(String type)
	{
	    	// Same shape as requestData, plus the share type and key.
	    	ArrayList<String> suffixes = new ArrayList<String>(
	    	    		Arrays.asList(DataManager.UserId)
	    	    		);
	    	
	    	HashMap<String,String> params = new HashMap<String,String>();
	    	params.put("AuthenticationKey", DataManager.AuthenticationKey);
	    	params.put("ApplicationKey",BoxboxEnum.URL.ApplicationKey);
	    	params.put("type", type);
	    	// The key stored by the most recently clicked share button.
	    	params.put("share_key",sharing_key);
	    		
	    	DataManager.requestShareOnBoxbox(suffixes, params);
	}
	
	
	
	@Override
	public ViewGroup getParentContainer()
	{
		return main_frame;
	}



	@Override
	public Context getContext()
	{
		// The application context, which outlives this fragment's activity.
		return getActivity().getApplicationContext();
	}
	
	
	
	/**
	 * Returns false only when building the login URL throws. On the saved-token path it returns
	 * true even if the tweet fails, and no success toast is shown because onActivityResult is not
	 * involved.
	 */
	private boolean initTwitterInstance ()
	{
		boolean result = true;
		// With saved tokens the tweet goes out at once; otherwise it goes out in onActivityResult
		// after the browser login.
		if (tokenExists())
		{
			twitter_backend.twitterInit(getSavedAccessToken());
			// The boolean result is not used here.
			sendBoxboxTweet(sharing_message,sharing_url);
			postDataBackToBoxboxAPI(BoxboxEnum.Twitter.TWITTER);
		}
		else //oauth tokens required
		{
		    	try
		    	{
			    	loginTwitter();
		    	}
		    	catch(Exception e)
		    	{
		    		Util.logError("Twitter", e);
		    		result = false;
		    	}
		}
		
		return result;

	}
	
	


	private void loginTwitter() throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException
	{
	     String authURL = twitter_backend.getAuthorizationURL();
	     // An implicit intent with action boxbox.browser that carries the authorization URL as the
	     // url extra; its result comes back under TWITTER_REQUEST.
	     Intent intent = new Intent("boxbox.browser");
	     intent.putExtra("url", authURL);
	     startActivityForResult(intent, TWITTER_REQUEST);
	}
	
	
	
	
	//returns false if empty message is supplied
	private boolean sendBoxboxTweet(String message, String url)
	{
		boolean result = false;
		
		// message must be non-null, because isEmpty runs outside the try.
		if (message.isEmpty())
		{
			result = false;
		}
		else
		{
		    	try
		    	{
		    		String short_url = bitly_instance.getShortUrl(url);
		    		// For message "Won" and short URL u, the tweet is "Won u " followed by
		    		// VIA_BOXBOX_ME.
		    		String tweet = message+" "+short_url+" "+BoxboxEnum.Twitter.VIA_BOXBOX_ME;
		    		
			    	// Posts through the static TwitterManager instance, not through
			    	// twitter_backend.
			    	TwitterManager.getTwitterInstance().updateStatus(tweet);
				result = true;
		    	}
		    	catch (TwitterException e)
		    	{
		    		Util.logError("Twitter", e);
		    		// When called from onActivityResult, this toast is followed by a second
		    		// sharing_error toast because the method returns false.
		    		Util.put(getActivity(),getResources().getString(R.string.sharing_error), Toast.LENGTH_LONG);
		    	}
		    	catch (Exception e)
		    	{
		    		// Shortening or other failures are only logged, and the method returns false.
		    		Util.logError("Bitly",e);
		    	}
		}
		
		return result;
	}
	
	
	
	private void saveToken()
	{
		// If this is null nothing is stored, tokenExists stays false, and the next share goes
		// through the login again.
		AccessToken access_token = twitter_backend.getAccessToken();
		
		if (access_token != null)
		{
			SharedPreferences.Editor editor = shared_pref.edit();
			
			editor.putString("oauth_token", access_token.getToken());
			editor.putString("oauth_token_secret",access_token.getTokenSecret());
			// commit writes synchronously before the tweet is attempted.
			editor.commit();
		}
	}
	
	
	private AccessToken getSavedAccessToken()
	{
		// Called only after tokenExists is true, so the null defaults are not expected to reach
		// AccessToken.
		String token = shared_pref.getString("oauth_token", null);
		String secret = shared_pref.getString("oauth_token_secret", null);
		
		return new AccessToken(token,secret);
	}
	
	
	
	private boolean tokenExists()
	{
		// Both keys must be present; one alone counts as no saved token.
		return (shared_pref.contains("oauth_token") && shared_pref.contains("oauth_token_secret"));
	}

	

	
	
	/**The adapter class which provides data for Layouts displayed
	 * 
	 */
	public class BoxboxActivityListAdapter extends BaseAdapter
	{
		/**
		 * Copied from the array passed to the constructor, so the adapter owns its list.
		 */
		ArrayList<BoxboxActivity> boxbox_activities;
		
		public BoxboxActivityListAdapter(BoxboxActivity[] activities)
		{
			boxbox_activities = new ArrayList<BoxboxActivity>();
			// Arrays.asList would throw on a null array; receiveActivities checks for null first.
			boxbox_activities.addAll(Arrays.asList(activities));
		}


		@Override
		public int getCount()
		{
			return boxbox_activities.size();
		}

		@Override
		public Object getItem(int position)
		{
			return boxbox_activities.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position is used as the id, so ids do not follow an activity across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			// The plain row is kept for any type that matches none of the four branches.
			// convertView is ignored, so every call builds a new row.
			BoxboxActivityRowLayout row = new BoxboxActivityRowLayout(getActivity());
			
			// A null activity_type would throw on the equals calls below.
			final String type = boxbox_activities.get(position).activity_type;
			//load layout according to activity type
			if (type.equals(BoxboxEnum.ActivityType.Badge))
			{
                                row = new BoxboxBadgeActivityRowLayout(getActivity());
                                row.setActivity(boxbox_activities.get(position));
				
                                //set onclick handlers for the button
                                ImageButton twitter_button = (ImageButton)row.findViewById(R.id.badge_twitter_button);
                                ImageButton facebook_button = (ImageButton)row.findViewById(R.id.badge_facebook_button);
                                ImageButton googleplus_button = (ImageButton)row.findViewById(R.id.badge_googleplus_button);

                                // Tags keyed by string resource ids carry this row's data on the
                                // button itself, so the click handler reads the data from the view
                                // rather than from position.
                                twitter_button.setTag(R.string.tag_shared_msg, boxbox_activities.get(position).shared_msg);
                                twitter_button.setTag(R.string.tag_shared_url, boxbox_activities.get(position).shared_url);
                                twitter_button.setTag(R.string.tag_shared_key, boxbox_activities.get(position).shared_key);
                                twitter_button.setOnClickListener(new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Copied into fragment fields because the Twitter login
                                        // path reads them later in onActivityResult.
                                        sharing_message = (String)v.getTag(R.string.tag_shared_msg);
                                        sharing_url =  (String)v.getTag(R.string.tag_shared_url);
                                        sharing_key =  (String)v.getTag(R.string.tag_shared_key);
                                        initTwitterInstance();
                                    }

                                });

                                facebook_button.setTag(R.string.tag_shared_msg, boxbox_activities.get(position).shared_msg);
                                facebook_button.setTag(R.string.tag_shared_url, boxbox_activities.get(position).shared_url);
                                facebook_button.setTag(R.string.tag_shared_key, boxbox_activities.get(position).shared_key);
                                facebook_button.setOnClickListener(new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        sharing_message = (String)v.getTag(R.string.tag_shared_msg);
                                        sharing_url =  (String)v.getTag(R.string.tag_shared_url);
                                        sharing_key =  (String)v.getTag(R.string.tag_shared_key);
                                        
                                        // Uses the custom action boxbox.shareonfacebook and starts
                                        // it without a result, so this path never calls
                                        // postDataBackToBoxboxAPI.
                                        Intent intent = new Intent("boxbox.shareonfacebook");
                                        intent.putExtra("message", sharing_message);
                                        intent.putExtra("url",sharing_url);
                                        intent.putExtra("key", sharing_key);
                                        startActivity(intent);
                                    }

                                });

                                googleplus_button.setTag(R.string.tag_shared_msg, boxbox_activities.get(position).shared_msg);
                                googleplus_button.setTag(R.string.tag_shared_url, boxbox_activities.get(position).shared_url);
                                googleplus_button.setTag(R.string.tag_shared_key, boxbox_activities.get(position).shared_key);
                                googleplus_button.setOnClickListener(new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        
                                        sharing_message = (String)v.getTag(R.string.tag_shared_msg);
                                        sharing_url =  (String)v.getTag(R.string.tag_shared_url);
                                        sharing_key =  (String)v.getTag(R.string.tag_shared_key);
                                        
                                        
                                        //shorten url here...
                                        String short_url = "";
                                        try
                                        {
                                        	short_url = bitly_instance.getShortUrl(sharing_url);
                                        }
                                        catch (Exception e)
                                        {
                                        	Util.logError("Bitly",e);
                                        }
                                        
                                        Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                                        sharing_intent.setType("text/plain");
                                        sharing_intent.putExtra(Intent.EXTRA_TEXT, sharing_message + " "+ short_url);

                                        // Lists the activities that can handle a text/plain send
                                        // intent as a default action.
                                        List<ResolveInfo> resInfo = getActivity()
                                                        .getPackageManager()
                                                        .queryIntentActivities(sharing_intent,
                                                                        PackageManager.MATCH_DEFAULT_ONLY);
                                        boolean found = false;
                                        for (ResolveInfo res : resInfo)
                                        {
                                                // The first activity whose class name starts with
                                                // PACKAGE pins the intent to its package, and the
                                                // loop stops there.
                                                if (res.activityInfo.name.startsWith(BoxboxEnum.GooglePlus.PACKAGE))
                                                {
                                                        sharing_intent.setPackage(res.activityInfo.packageName);
                                                        found = true;
                                                        break;
                                                }
                                        }

                                        if (found)
                                        {
                                                startActivityForResult(sharing_intent, GOOGLEPLUS_REQUEST);
                                        }
                                        else
                                        {
                                                // Calls onActivityResult directly, which shows the
                                                // not-found toast and then the sharing_error toast.
                                                onActivityResult(GOOGLEPLUS_REQUEST, APP_NOT_FOUND, null);
                                        }
                                    }

                                });
			}
			else if (type.equals(BoxboxEnum.ActivityType.Ads))
			{
				// Ads, transaction and boxme rows only bind their activity and have no share
				// buttons.
				row = new BoxboxAdsActivityRowLayout(getActivity());
				row.setActivity(boxbox_activities.get(position));
			}
			else if (type.equals(BoxboxEnum.ActivityType.Transaction))
			{
				row = new BoxboxTransactionActivityRowLayout(getActivity());
				row.setActivity(boxbox_activities.get(position));
			}
			else if (type.equals(BoxboxEnum.ActivityType.Boxme))
			{
				row = new BoxboxBoxmeActivityRowLayout(getActivity());
				row.setActivity(boxbox_activities.get(position));
			}
			
			return row;
		}
		
	}
	

	
}
