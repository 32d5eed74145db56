/*
 * Hosts the app's five tabs in a TabHost, together with an action bar holding login and suggestion
 * buttons and an ad banner. The tab host, action bar, actions and banner are kept in static fields
 * so that other activities, such as LocationActivity, can switch tabs, show or hide them, or
 * toggle the banner through static methods. Those methods work only after onCreate has set the
 * fields. At start, checkOnLogin decides whether setLogin shows the tabs with the suggestion
 * button or setLogout hides them.
 */
package me.neo.boxbox.controller;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import me.neo.boxbox.R;
import me.neo.boxbox.customview.SuperRemoteImageView;

public class RootActivity extends TabActivity{
	
	/**
	 * These static fields are set in onCreate and used by every static method below, so calling
	 * those methods earlier fails.
	 */
	public static TabHost tab_host;
	public static ActionBar actionBar;
	public static SuggestAction suggest_action;
	public static LoginAction login_action;
	public static SuperRemoteImageView ads_banner;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.root_layout);
	     
	     /***** Clear the logout flag first *****/
	     SaveSharedPreference.clearLogout(RootActivity.this);
	     
	     /***** ActionBar *****/
	     actionBar = (ActionBar)findViewById(R.id.actionbar);
	     actionBar.setTitle(R.string.app_name);
	     
                 
                /* ads banner*/
                ads_banner = (SuperRemoteImageView) findViewById(R.id.ads);
                String urldisplay = "http://img.adhost.example/uploads/ads/480_70.jpg";
                ads_banner.setImageURL(urldisplay,R.drawable.ads480_70);
                
	     
	     /***** Tab Host *****/
	     tab_host = getTabHost();
                
	     
            /**** Add Tab ****/
	     TabInfo tab = new TabInfo(getResources().getString(R.string.card),getResources().getString(R.string.card), R.drawable.image_icon_card2x, new Intent(RootActivity.this, CardActivity.class));
	     // The order of addTab fixes the tab indices: card 0, activity 1, check-in map 2 (used by
	     // setMap), badges 3 and gift 4 (used by setLogin, setLogout and setNoNetwork).
	     addTab(tab);

	     tab = new TabInfo(getResources().getString(R.string.boxboxactivity),getResources().getString(R.string.boxboxactivity), R.drawable.image_icon_activity2x, new Intent(RootActivity.this, ActionListActivity.class));
	     addTab(tab);
	     
	     tab = new TabInfo(getResources().getString(R.string.checkin),getResources().getString(R.string.checkin), R.drawable.image_icon_location2x, new Intent(RootActivity.this, LocationActivity.class));
	     addTab(tab);
	     
	     tab = new TabInfo(getResources().getString(R.string.badges),getResources().getString(R.string.badges), R.drawable.image_icon_badge2x, new Intent(RootActivity.this, BadgeActivity.class));
	     addTab(tab);
	     
	     tab = new TabInfo(getResources().getString(R.string.gift),getResources().getString(R.string.gift), R.drawable.image_icon_gift2x, new Intent(RootActivity.this, GiftLocationActivity.class));
	     addTab(tab);

                     
	     /**** Add SuggestAction and Login ****/
	     suggest_action = new SuggestAction();
	     login_action = new LoginAction();
	     // The login action is added first, so one action means only login is shown and two means
	     // suggestion is shown too; setLogin and setLogout rely on this count.
	     actionBar.addAction(login_action);
	     if(checkOnLogin()){
	     	setLogin();}else{
	     	setLogout();}
	}
	
    /**
     * Returns true only with a connected or connecting network and a non-empty stored phone
     * number; with no network, it returns false without checking the phone.
     */
    public boolean checkOnLogin(){  
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(
    			Context.CONNECTIVITY_SERVICE);
		    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    	if (netInfo != null && netInfo.isConnectedOrConnecting() ) {
		    		if(SaveSharedPreference.getPhone(RootActivity.this).length() == 0){
		    			return false;
		    		}else{
		    			return true;
		    		}
		    	}else{
	    	return false;
    	}
    }  
    
    
    
    @Override
    public void onResume() {
            super.onResume();
    }

    public static void setNoNetwork(){
    	// Selects the gift tab and then hides every tab indicator.
    	tab_host.setCurrentTab(4);
    	RootActivity.hideTabs();
    }
    
        public static void hideads(){
            ads_banner.setVisibility(View.GONE);
        }
        
        public static void showads(){
            ads_banner.setVisibility(View.VISIBLE);
        }

        public static boolean getads(){
            // Reports whether the banner is currently VISIBLE; GONE and INVISIBLE both give false.
            return ads_banner.getVisibility() == View.VISIBLE;
        }
	    
    public static void setLogin(){
    	tab_host.setCurrentTab(4);
    	RootActivity.showTabs();
    	// This guard stops repeated setLogin calls from adding the suggestion button twice.
    	if(actionBar.getActionCount()<2){
    	actionBar.addAction(suggest_action);
    	}
    }
    public static void setMap(){
    	tab_host.setCurrentTab(2);
    	RootActivity.showTabs();
    }
    
    /***** LogOut ******/
    public static void setLogout(){
    	tab_host.setCurrentTab(4);
    	RootActivity.hideTabs();
    	// The suggestion button is removed only when it is present, i.e. when there are more than
    	// the single login action.
    	if(actionBar.getActionCount()>1){
    	actionBar.removeAction(suggest_action);
    	}
    }
    
    public static Intent createIntent(Context context){
    	Intent i = new Intent(context, RootActivity.class);
    	// CLEAR_TOP finishes any activities above an existing RootActivity in the task instead of
    	// stacking another instance.
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	return i;
    }
   
    /***** Add-hide Tabs *****/
    public void addTab(TabInfo tab){
    	// Create View
    	View v = LayoutInflater.from(RootActivity.this).inflate(R.layout.tab_indicator, tab_host.getTabWidget(), false);
    	// Create Title Tab
    	TextView title = (TextView)v.findViewById(R.id.tab_indicator_title);
    	title.setText(tab.title_indicator);
    	// Create Icon Tab
    	ImageView image = (ImageView)v.findViewById(R.id.tab_indicator_icon);
    	image.setImageResource(tab.resource);
    	
    	// Each tab gets a custom indicator view and launches its intent as the tab content.
    	tab_host.addTab(tab_host.newTabSpec(tab.tag)
    			.setIndicator(v)
    			.setContent(tab.intent));
    }
    
    public static void showTabs(){
    	// Toggles only the indicator views; the current tab's content stays visible either way.
    	for(int i=0; i<tab_host.getTabWidget().getChildCount(); i++){
    		tab_host.getTabWidget().getChildAt(i).setVisibility(View.VISIBLE);
    	}
    }
    
    public static void hideTabs(){
    	for(int i=0; i<tab_host.getTabWidget().getChildCount(); i++){
    		tab_host.getTabWidget().getChildAt(i).setVisibility(View.GONE);
    	}
    }
    
    /**** Create Suggestion Button ****/
    public class SuggestAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			return R.drawable.image_icon_suggest;
		}

		@Override
		public void performAction(View view) {
			Intent i = new Intent();
			i.setClass(RootActivity.this, SuggestionActivity.class);
			startActivity(i);
		}
    }
    
    /**** Create Login Button ****/
    public class LoginAction implements ActionBar.Action {

		@Override
		public int getDrawable() {
			 return R.drawable.login_a;
		}
		
		@Override
		public void performAction(View view) {
			// Sets the logout flag, opens LoginActivity and finishes this activity; the next
			// onCreate clears the flag again.
			SaveSharedPreference.setLogout(RootActivity.this);
			Intent i = new Intent();
			i.setClass(RootActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
	    }
    }
   
    /**** Card for Each Tab ****/
	private class TabInfo{
		
		private Intent intent;
		private String tag;
		private String title_indicator;
		private int resource;
		
		public TabInfo(String tag, String title_indicator, int resource, Intent intent){
			this.tag = tag;
			this.title_indicator = title_indicator;
			this.resource = resource;
			this.intent = intent;
		}
	}
}
