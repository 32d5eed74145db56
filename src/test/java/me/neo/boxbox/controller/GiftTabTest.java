/*
 * Checks the gift tab, GiftLocationActivity under RootActivity, both logged out and logged in. It
 * covers the list of gifts near the point with their status, expiry and code texts, and the boxme
 * flow that shows a code dialog and marks the gift used. giftTab waits for the list,
 * boxmeFirstGift opens gift 0 on the flipper's detail page and taps boxme, and dialogCode reads
 * the code back from the latest dialog. The shown code must equal entry 1 of what StandInServer
 * kept under giftuse.
 */
package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import boxbox.standin.StandInServer;
import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class GiftTabTest extends BoxboxTestCase {

	private static TextView rowText(ListView list, int row, int id) {
		// Builds a fresh row for the position, so its texts reflect the adapter's current data.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
	}

	/** RootActivity's first tab, once its list holds the gifts near the point. */
	private static GiftLocationActivity giftTab(ActivityController<RootActivity> root) {
		// The gift activity is fetched by the gift string as its tab id.
		GiftLocationActivity tab = (GiftLocationActivity) root.get().getLocalActivityManager().getActivity(context().getString(R.string.gift));
		waitFor(() -> tab.findViewById(R.id.listView1) != null && ((ListView) tab.findViewById(R.id.listView1)).getCount() > 0);
		return tab;
	}

	/** Opens the list's first gift and taps boxme. */
	private static void boxmeFirstGift(GiftLocationActivity tab) {
		ListView list = tab.findViewById(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ViewFlipper vf = tab.findViewById(R.id.vf);
		// Page 1 of the flipper is the gift detail page.
		waitFor(() -> vf.getDisplayedChild() == 1);
		assertEquals("Coffee House", ((TextView) tab.findViewById(R.id.txtMHead)).getText().toString());
		tab.findViewById(R.id.btn_boxme).performClick();
	}

	/** The code that the code dialog shows, once it shows. */
	private static Matcher dialogCode() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtcshow) != null);
		// The code is shown as three groups of four digits joined by dashes. Joined without
		// dashes, the groups give the twelve digits the server stored.
		Matcher code = Pattern.compile("(\\d{4})-(\\d{4})-(\\d{4})")
				.matcher(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtcshow)).getText());
		assertTrue(code.find());
		return code;
	}

	@Test
	public void loggedOutListShowsTheGiftsNearThePoint() {
		ListView list = giftTab(Robolectric.buildActivity(RootActivity.class).setup()).findViewById(R.id.listView1);
		// Logged out, there are four gifts. Row 0 has no status, row 1 shows gift_empty in red,
		// and row 2 shows no code.
		assertEquals(4, list.getCount());
		assertEquals("Coffee House", rowText(list, 0, R.id.tvName).getText().toString());
		assertEquals("Free cookie with any coffee", rowText(list, 0, R.id.tvDesc).getText().toString());
		assertEquals("expire 31 ธ.ค. 2030", rowText(list, 0, R.id.tvExpire).getText().toString());
		assertEquals("", rowText(list, 0, R.id.tvstatus).getText().toString());
		TextView empty = rowText(list, 1, R.id.tvstatus);
		assertEquals(context().getString(R.string.gift_empty), empty.getText().toString());
		assertEquals(Color.RED, empty.getCurrentTextColor());
		assertEquals("Free foot massage", rowText(list, 2, R.id.tvDesc).getText().toString());
		assertEquals("", rowText(list, 2, R.id.tvCode).getText().toString());
	}

	@Test
	public void loggedInBoxmeShowsTheCodeAndTheListThenShowsTheGiftUsed() throws Exception {
		login();
		GiftLocationActivity tab = giftTab(Robolectric.buildActivity(RootActivity.class).setup());
		ListView list = tab.findViewById(R.id.listView1);
		// Logged in, row 2 is already used and shows its code after "Code : ".
		assertEquals(context().getString(R.string.gift_used_txt), rowText(list, 2, R.id.tvstatus).getText().toString());
		assertEquals("Code : 4829-1357-0164", rowText(list, 2, R.id.tvCode).getText().toString());

		boxmeFirstGift(tab);
		Matcher code = dialogCode();
		assertEquals(StandInServer.kept("giftuse").get(1).get("code"), code.group(1) + code.group(2) + code.group(3));

		// OK closes the dialog. The flipper must return to page 0, and row 0 must then read as
		// used with the dashed code.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		ViewFlipper vf = tab.findViewById(R.id.vf);
		waitFor(() -> vf.getDisplayedChild() == 0
				&& rowText(list, 0, R.id.tvstatus).getText().toString().equals(context().getString(R.string.gift_used_txt)));
		assertEquals("Code : " + code.group(), rowText(list, 0, R.id.tvCode).getText().toString());
		// A used gift hides its next arrow as INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.nextview).getVisibility());
	}

	@Test
	public void loggedOutBoxmeLogsInThenShowsTheMembersCode() {
		ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class).setup();
		GiftLocationActivity tab = giftTab(root);
		boxmeFirstGift(tab);
		// Logged out, boxme starts LoginActivity for a result instead of showing a code.
		ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		// Pausing and stopping the root puts it in the state it has while the login screen covers
		// it.
		root.pause().stop();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		// Setting the calling activity makes the login result go to the gift tab.
		shadowOf(login).setCallingActivity(tab.getComponentName());
		((EditText) login.findViewById(R.id.login_tel)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login_login_button).performClick();
		waitFor(login::isFinishing);

		// Restart, deliver the result, then resume: the order a real return follows, with the
		// result arriving before the resume.
		root.restart();
		shadowOf(tab).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		root.resume();
		Matcher code = dialogCode();
		assertEquals(StandInServer.kept("giftuse").get(1).get("code"), code.group(1) + code.group(2) + code.group(3));
	}
}
