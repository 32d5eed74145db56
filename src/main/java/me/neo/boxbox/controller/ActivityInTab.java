/*
 * Hosts one fragment at a time in the content_activity_in_tab container; navigateTo swaps
 * fragments and records each swap on the back stack, and onBackPressed pops that stack until only
 * the first entry remains, then finishes the activity.
 */
package me.neo.boxbox.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.neo.boxbox.R;

public class ActivityInTab extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_tab_layout);

	}

	public void navigateTo(Fragment new_fragment){
		FragmentManager manager;
		FragmentTransaction ft;

		manager = getSupportFragmentManager();
		ft = manager.beginTransaction();
		ft.replace(R.id.content_activity_in_tab, new_fragment);
		// Every swap is recorded, the first one included, which is why the first fragment counts
		// as entry 1 in onBackPressed and is never popped into an empty container.
		ft.addToBackStack(null);
		ft.commit();
	}
	public void actionTo(Fragment new_fragment){
		FragmentManager manager;
		FragmentTransaction ft;
		manager = getSupportFragmentManager();
		ft = manager.beginTransaction();
		ft.addToBackStack(null);
		ft.commit();
	}
	
	@Override
	public void onBackPressed() {
		FragmentManager manager = getSupportFragmentManager();
    	if(manager.getBackStackEntryCount() > 1){
    		super.onBackPressed();
    	}
    	else{
    		finish();
    	}
	}
}
