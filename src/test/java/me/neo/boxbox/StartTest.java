/*
 * Launches whatever activity the manifest names as the launcher, waits until RootActivity's tab
 * host shows a view and the gift tab's list is shown with at least one row, then collects every
 * shown, non-empty text in the window. The texts are printed and then checked. The first text must
 * be the app name, the current tab must be index 4, every tab widget child must be GONE, and more
 * than one text must have been collected. Because the launch goes through the package manager, the
 * test follows the manifest rather than a class named in code.
 */
package me.neo.boxbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.neo.boxbox.controller.GiftLocationActivity;
import me.neo.boxbox.controller.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): launches the manifest's launcher activity against the stand-in
 * server and prints what the screen shows.
 */
public class StartTest extends BoxboxTestCase {

	@Test
	public void launcherShowsTitleAndGiftTabLoggedOut() throws Exception {
		// The launcher is taken from the manifest, so the later cast to RootActivity fails if the
		// manifest names a different launcher.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity root = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The gift activity is looked up by the gift string as its tab id only after the tab host
		// has a current view.
		waitFor(() -> RootActivity.tab_host.getCurrentView() != null);
		GiftLocationActivity gift = (GiftLocationActivity) ((RootActivity) root).getLocalActivityManager()
				.getActivity(context().getString(R.string.gift));
		// The list must be both shown and filled, since the text walk skips views that are not
		// shown and the size check needs row texts beyond the title.
		waitFor(() -> gift.gift_location_fragment.getView().findViewById(R.id.listView1).isShown()
				&& ((ViewGroup) gift.gift_location_fragment.getView().findViewById(R.id.listView1)).getChildCount() > 0);

		List<String> texts = new ArrayList<String>();
		collectShownTexts(root.getWindow().getDecorView(), texts);
		System.out.println("Screen of " + root.getClass().getSimpleName() + ":");
		for (String text : texts) System.out.println("  " + text);

		// This relies on pre-order, child-order traversal: the first shown, non-empty text in the
		// decor tree must be the app name.
		assertEquals(context().getString(R.string.app_name), texts.get(0));
		// Logged out, the root shows tab 4 with every tab widget child hidden.
		assertEquals(4, RootActivity.tab_host.getCurrentTab());
		for (int i = 0; i < RootActivity.tab_host.getTabWidget().getChildCount(); i++)
			assertEquals(View.GONE, RootActivity.tab_host.getTabWidget().getChildAt(i).getVisibility());
		assertTrue(texts.size() > 1);
	}

	/**
	 * This is a depth-first, pre-order walk. A view that is not shown is skipped together with its
	 * whole subtree, and empty texts are dropped, so a blank label never becomes an entry.
	 */
	private static void collectShownTexts(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectShownTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
