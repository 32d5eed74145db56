/*
 * Opens the tab on the suggestion fragment, with no analytics calls unlike the other tab screens.
 */
package me.neo.boxbox.controller;

import android.os.Bundle;

import me.neo.boxbox.controller.fragment.SuggestionFragment;

public class SuggestionActivity extends ActivityInTab{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigateTo(new SuggestionFragment());
	}
}
