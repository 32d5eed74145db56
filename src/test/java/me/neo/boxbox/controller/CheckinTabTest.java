/*
 * Covers LocationActivity's map and merchant page, CommentActivity's form and
 * SaveSharedPreference's check-in fields against StandInServer. The map tests query the server
 * directly at the tab's point and radius and expect the markers to match that answer in order.
 * Tapping a marker's info window flips the ViewFlipper to the merchant page. The comment tests
 * read what StandInServer kept under comment, and the lifecycle tests check the location listener
 * and the redirect to RootActivity when logged out.
 */
package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.Marker;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import boxbox.standin.StandInServer;
import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.util.BoxboxEnum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

public class CheckinTabTest extends BoxboxTestCase {

	private static int page(LocationActivity map) {
		// Page 0 is the map and page 1 is the merchant page.
		return ((ViewFlipper) map.findViewById(R.id.location_vf)).getDisplayedChild();
	}

	/** What the stand-in answers for the tab's point, asked directly. */
	private static JSONArray nearLocations() throws Exception {
		// Reads DataManager.UserId and AuthenticationKey, so it must run after login.
		return new JSONObject(get(BoxboxEnum.URL.LocationURL + "/" + DataManager.UserId + "/?ApplicationKey="
				+ BoxboxEnum.URL.ApplicationKey + "&AuthenticationKey=" + DataManager.AuthenticationKey
				+ "&Radius=100&Latitude=13.730313&Longitude=100.494937")).getJSONArray("Items");
	}

	/** Opens the check-in tab logged in, waits for the markers and taps the first one's info window. */
	private static LocationActivity openFirstMerchantPage() throws Exception {
		login();
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class).setup().get();
		waitFor(() -> !map.map_view.getMarkers().isEmpty());
		Marker marker = map.map_view.getMarkers().get(0);
		// Clicking a marker returns its info-window view, whose title must match the marker's.
		assertEquals(marker.getTitle(), ((TextView) map.map_view.clickMarker(marker).findViewById(R.id.title)).getText().toString());
		map.map_view.clickInfoWindow(marker);
		waitFor(() -> page(map) == 1);
		return map;
	}

	@Test
	public void mapHoldsNearLocationsAndInfoWindowOpensMerchantPage() throws Exception {
		LocationActivity map = openFirstMerchantPage();
		JSONArray items = nearLocations();
		List<String> expected = new ArrayList<String>(), titles = new ArrayList<String>();
		// Names are URL-decoded and the placeholder branch name becomes empty, so each key has the
		// form "Name|Branch", or "Name|" when there is no main branch.
		for (int i = 0; i < items.length(); i++)
			expected.add(URLDecoder.decode(items.getJSONObject(i).getString("MerchantName"), "UTF-8") + "|"
					+ items.getJSONObject(i).getString("BranchName").replace("no have main branch", ""));
		for (Marker marker : map.map_view.getMarkers()) titles.add(marker.getTitle() + "|" + marker.getSnippet());
		// At least two locations are required, so the order comparison means something.
		assertTrue(expected.size() > 1);
		assertEquals(expected, titles);
		// The merchant page's heading must be the first merchant's name, the part before "|".
		assertEquals(expected.get(0).split("\\|")[0], ((TextView) map.findViewById(R.id.lc_txtMHead)).getText().toString());

		// The first back press returns from the merchant page to the map; the second finishes the
		// activity.
		map.onBackPressed();
		assertEquals(0, page(map));
		map.onBackPressed();
		assertTrue(map.isFinishing());
	}

	@Test
	public void commentButtonSendsCommentOnShownMerchant() throws Exception {
		LocationActivity map = openFirstMerchantPage();
		String merchantId = nearLocations().getJSONObject(0).getString("MerchantId");
		map.findViewById(R.id.comment_btn).performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
		// The merchant id reaches the form through shared preferences, not through the intent.
		assertEquals(merchantId, SaveSharedPreference.getMerchantIDcomment(context()));

		CommentActivity form = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
		form.findViewById(R.id.suggestion_submit).performClick();
		// Submitting with no text shows this alert and nothing is sent.
		AlertDialog noText = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noText.isShowing());
		assertEquals("ไม่มีข้อความ", shadowOf(noText).getMessage().toString());
		noText.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		((EditText) form.findViewById(R.id.suggestion_recommendation_edit)).setText("Great coffee");
		// cmt_private selects the comment type that the server records as private.
		form.findViewById(R.id.cmt_private).performClick();
		form.findViewById(R.id.suggestion_submit).performClick();
		// The server's answer replaces the empty-text alert, so waiting for a different latest
		// dialog waits for that answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != noText);
		List<Map<String, String>> comments = StandInServer.kept("comment");
		assertEquals(1, comments.size());
		assertEquals(merchantId, comments.get(0).get("merchant_id"));
		assertEquals("private", comments.get(0).get("comment_type"));
		AlertDialog answer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.suggestion_success), shadowOf(answer).getMessage().toString());
		answer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Dismissing the success dialog finishes the form.
		waitFor(form::isFinishing);
	}

	@Test
	public void commentAnswerAfterTheFormIsClosedIsDropped() throws Exception {
		login();
		// Presets the merchant id, as the comment button would.
		SaveSharedPreference.setMerchantIDcomment(context(), "11");
		ActivityController<CommentActivity> form = Robolectric.buildActivity(CommentActivity.class).setup();
		// The HUD is shown in the comment delegate's parent container. Hiding it first and
		// counting the children gives the baseline the count must return to.
		ViewGroup layout = DataManager.delegator_hash.get(BoxboxEnum.DelegateKey.COMMENT_KEY).getParentContainer();
		DataManager.hideHUD();
		int children = layout.getChildCount();
		((EditText) form.get().findViewById(R.id.suggestion_recommendation_edit)).setText("Great coffee");
		form.get().findViewById(R.id.suggestion_submit).performClick();
		// The form is destroyed before the answer comes back. The answer must still be handled,
		// the HUD removed, and exactly one comment stored.
		form.pause().stop().destroy();
		// the previous test's map request may hide the HUD early: wait for the server too
		waitFor(() -> !StandInServer.kept("comment").isEmpty() && layout.getChildCount() == children);
		assertEquals(1, StandInServer.kept("comment").size());
	}

	@Test
	public void pausedMapStopsListeningToTheLocation() throws Exception {
		login();
		ActivityController<LocationActivity> map = Robolectric.buildActivity(LocationActivity.class).setup();
		ShadowLocationManager locations = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
		// The activity itself is the location listener: registered after setup, removed on pause
		// and registered again on resume.
		assertTrue(locations.getLocationUpdateListeners().contains(map.get()));
		map.pause();
		assertFalse(locations.getLocationUpdateListeners().contains(map.get()));
		map.resume();
		assertTrue(locations.getLocationUpdateListeners().contains(map.get()));
	}

	@Test
	public void clearingTheCheckinKeepsTheLogin() throws Exception {
		login();
		SaveSharedPreference.setCheckin(context(), "21");
		// Clearing leaves the check-in empty but keeps the phone saved by login.
		SaveSharedPreference.clearCheckin(context());
		assertEquals("", SaveSharedPreference.getCheckin(context()));
		assertEquals(PHONE, SaveSharedPreference.getPhone(context()));
	}

	@Test
	public void loggedOutGoesBackToRoot() {
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class).setup().get();
		// Without login, the map starts RootActivity and finishes itself.
		assertEquals(RootActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}
}
