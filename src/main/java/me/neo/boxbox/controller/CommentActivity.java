/*
 * Opens the tab on the comment fragment, with no analytics calls unlike the other tab screens.
 */
package me.neo.boxbox.controller;

import android.os.Bundle;

import me.neo.boxbox.controller.fragment.CommentFragment;

public class CommentActivity extends ActivityInTab{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigateTo(new CommentFragment());
	}
}
