package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Map;

import boxbox.standin.StandInServer;
import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SuggestionTest extends BoxboxTestCase {

	/** Logged in, opens the form by RootActivity's suggestion action (the second in its action bar). */
	private static SuggestionActivity openForm() throws Exception {
		login();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// actionBar is a static field of RootActivity, set here by the activity just built; the
		// view id comes from the action bar library's own R class, not the app's.
		ViewGroup actions = RootActivity.actionBar.findViewById(com.markupartist.android.widget.actionbar.R.id.actionbar_actions);
		actions.getChildAt(1).performClick();
		// The intent the action started is handed to buildActivity, so the form gets whatever
		// RootActivity put in it.
		return Robolectric.buildActivity(SuggestionActivity.class, shadowOf((Activity) root).getNextStartedActivity()).setup().get();
	}

	private static void type(SuggestionActivity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyFormGivesTheDialogAndAFullOneIsKept() throws Exception {
		SuggestionActivity form = openForm();
		form.findViewById(R.id.suggestion_submit).performClick();
		assertEquals(context().getString(R.string.api_not_enough_param), dialogMessage());

		type(form, R.id.suggestion_merchant_name_edit, "Som Tam & Co");
		type(form, R.id.suggestion_merchant_location_edit, "Ari");
		type(form, R.id.suggestion_recommendation_edit, "Best papaya salad");
		// Nothing has been kept yet, so the single record awaited below can only come from the
		// submit that follows.
		assertTrue(StandInServer.kept("suggestion").isEmpty());
		form.findViewById(R.id.suggestion_submit).performClick();
		// Waiting for the activity to finish as well as for the record ties the later checks to
		// the whole submit, not just to the request.
		waitFor(() -> StandInServer.kept("suggestion").size() == 1 && form.isFinishing());

		Map<String, String> kept = StandInServer.kept("suggestion").get(0);
		assertEquals("1", kept.get("user"));
		assertEquals("Som Tam & Co", kept.get("MerchantName"));
		assertEquals("Ari", kept.get("MerchantArea"));
		assertEquals("Best papaya salad", kept.get("MerchantDescription"));
		// No Latitude is sent while the current-location box is unticked.
		assertEquals(null, kept.get("Latitude"));
		assertEquals(context().getString(R.string.suggestion_success), dialogMessage());
	}

	@Test
	public void tickedBoxNeedsNoLocationAndSendsTheLastKnownOne() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.75);
		here.setLongitude(100.5);
		// The simulated fix becomes the LocationManager's last known GPS location before the form
		// opens.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		SuggestionActivity form = openForm();
		type(form, R.id.suggestion_merchant_name_edit, "Noodle Cart");
		type(form, R.id.suggestion_recommendation_edit, "Open late");
		form.findViewById(R.id.suggestion_current_location_check).performClick();
		form.findViewById(R.id.suggestion_submit).performClick();
		waitFor(() -> StandInServer.kept("suggestion").size() == 1);

		Map<String, String> kept = StandInServer.kept("suggestion").get(0);
		// With the box ticked, the empty area field is sent as the text "(null)" rather than left
		// out, and the coordinates arrive as the decimal strings of the simulated fix.
		assertEquals("(null)", kept.get("MerchantArea"));
		assertEquals("13.75", kept.get("Latitude"));
		assertEquals("100.5", kept.get("Longitude"));
	}
}
