/*
 * Opens the tab on the badge list fragment and reports this screen's start and stop to Google
 * Analytics through EasyTracker.
 */
package me.neo.boxbox.controller;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import me.neo.boxbox.controller.fragment.BadgeListFragment;

public class BadgeActivity extends ActivityInTab{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigateTo(new BadgeListFragment());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so EasyTracker sees each visible period of this
		// screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
