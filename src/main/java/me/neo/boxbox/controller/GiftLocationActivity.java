/*
 * Tab activity that opens a GiftLocationFragment on creation, calls RootActivity.showads on each
 * resume when getads returns false, and routes back presses to the fragment's list view before
 * finishing.
 */
package me.neo.boxbox.controller;

import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import me.neo.boxbox.controller.fragment.GiftLocationFragment;

public class GiftLocationActivity extends ActivityInTab{
	private static final int GIFT_LIST_FLIPPER_VIEW = 0;
	public View layout;
	public boolean backpress = false;
	public GiftLocationFragment gift_location_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gift_location_fragment = new GiftLocationFragment();
		navigateTo(gift_location_fragment);
	}
	@Override
	public void onResume(){
		super.onResume();
		if(!RootActivity.getads()){
			RootActivity.showads();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the back-stack logic of ActivityInTab: at flipper child 0 the activity
		// finishes, otherwise the fragment is switched back through toListview.
		if(gift_location_fragment.getDisplayChild() == GIFT_LIST_FLIPPER_VIEW)
			finish();
		else{
			gift_location_fragment.toListview();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
