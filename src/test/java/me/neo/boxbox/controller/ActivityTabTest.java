/*
 * Drives the logged-in activity feed tab of RootActivity against StandInServer. It checks which
 * row layout each feed item gets and what that row shows, that reused rows reset their views, that
 * JSON without dates still builds models, that pull-to-refresh works, and the badge row's Twitter,
 * Facebook and Google+ buttons. Most tests call open() first, which fills tab and pull. badgeRow()
 * also sets badge, whose shared_key and shared_msg shareKept and tweetKept compare with the
 * requests StandInServer kept.
 */
package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import boxbox.standin.StandInServer;
import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;
import me.neo.boxbox.customview.BoxboxActivityRowLayout;
import me.neo.boxbox.customview.BoxboxBoxmeActivityRowLayout;
import me.neo.boxbox.customview.BoxboxTransactionActivityRowLayout;
import me.neo.boxbox.model.BoxboxActivity;
import me.neo.boxbox.model.BoxboxAdsActivity;
import me.neo.boxbox.model.BoxboxBadgeActivity;
import me.neo.boxbox.model.BoxboxBoxmeActivity;
import me.neo.boxbox.model.BoxboxTransactionActivity;
import me.neo.boxbox.util.BoxboxEnum;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ActivityTabTest extends BoxboxTestCase {

	/**
	 * Every short link in a tweet or post must start with this prefix, followed by b and digits.
	 */
	private static final String SHORT = BoxboxEnum.URL.RootPath + "/s/";

	/**
	 * This field and pull are null until open() runs; tests and helpers read them afterwards.
	 */
	private ActionListActivity tab;
	private PullToRefreshListView pull;
	/**
	 * Holds the item that badgeRow() last returned a row for.
	 */
	private BoxboxActivity badge;

	/** Logs in, opens the activity tab and waits for the feed. */
	private ListAdapter open() throws Exception {
		// Logs in before RootActivity is built, so the activity tab starts in the logged-in state.
		login();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		// Child 1 of the tab widget is the activity tab. Clicking it starts the tab activity,
		// which is then fetched by the boxboxactivity string as its id.
		RootActivity.tab_host.getTabWidget().getChildAt(1).performClick();
		tab = (ActionListActivity) root.getLocalActivityManager().getActivity(context().getString(R.string.boxboxactivity));
		// Waits until the list exists and has an adapter, which only happens once the feed has
		// been bound.
		waitFor(() -> tab.findViewById(R.id.pull_to_refresh_listview) != null
				&& ((PullToRefreshListView) tab.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView().getAdapter() != null);
		pull = (PullToRefreshListView) tab.findViewById(R.id.pull_to_refresh_listview);
		return pull.getRefreshableView().getAdapter();
	}

	/** The first badge row of the feed. */
	private View badgeRow() throws Exception {
		ListAdapter adapter = open();
		// The loop has no upper bound; it assumes the feed holds at least one item whose
		// activity_type is badge.
		for (int i = 0; ; i++) {
			badge = (BoxboxActivity) adapter.getItem(i);
			// Matching is on activity_type rather than on the class; the first badge item wins and
			// stays in badge.
			if (badge.activity_type.equals("badge"))
				return adapter.getView(i, null, pull.getRefreshableView());
		}
	}

	private void shareKept(String type) {
		// The share report arrives after the click, so this waits until StandInServer holds one.
		waitFor(() -> !StandInServer.kept("share").isEmpty());
		Map<String, String> share = StandInServer.kept("share").get(0);
		// Type and key are compared as one string, so a failure shows both. For example, twitter
		// with key K must equal a stored type of twitter and a share_key of K.
		assertEquals(type + " " + badge.shared_key, share.get("type") + " " + share.get("share_key"));
	}

	private String tweetKept() {
		// The tweet must be the badge message, a space, the short-link prefix, b, digits, then "
		// via @boxboxme". The \Q...\E quoting makes any regex characters in the message match
		// literally.
		String text = StandInServer.kept("status").get(0).get("text");
		assertTrue(text, text.matches("\\Q" + badge.shared_msg + " " + SHORT + "\\Eb\\d+ via @boxboxme"));
		// Returns the token the tweet was sent with, so callers can check which credentials were
		// used.
		return StandInServer.kept("status").get(0).get("token");
	}

	/** The activity the intent resolves to by the manifest, built on a copy of the intent. */
	private static <T extends Activity> ActivityController<T> resolved(Class<T> type, Intent intent) {
		// Fails early if the manifest routes the intent to a class other than the one expected.
		assertEquals(type.getName(), context().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// Builds on a copy, so the new activity does not share the Intent instance held by the
		// caller's started-activity record.
		return Robolectric.buildActivity(type, new Intent(intent));
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// A view that is not VISIBLE reads as "-", so a row key records visibility as well as
		// text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	@Test
	public void feedShowsARowOfEachTypeWithStampAndOtpOnlyWhereTheyApply() throws Exception {
		ListAdapter adapter = open();
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, pull.getRefreshableView());
			String name = row.getClass().getSimpleName();
			// Each row class is told apart by its content: transaction rows append the amount, and
			// boxme rows append the OTP then the amount. A pending boxme row, for example, gives
			// OTP = 4821 followed by "-" for its hidden amount.
			if (name.contains("Transaction"))
				name += text(row, R.id.transaction_activity_row_amount);
			else if (name.contains("Boxme"))
				name += text(row, R.id.boxme_activity_row_otp) + text(row, R.id.boxme_activity_row_amount);
			// Using a set means duplicate rows collapse and feed order does not matter; the six
			// keys cover stamp and plain transactions, pending and used boxme items, badges and
			// ads.
			rows.add(name);
		}
		assertEquals(new HashSet<String>(Arrays.asList("BoxboxTransactionActivityRowLayout120 THB = 2 x ",
				"BoxboxTransactionActivityRowLayout-", "BoxboxBoxmeActivityRowLayoutOTP = 4821-",
				"BoxboxBoxmeActivityRowLayout-Used 10 x ", "BoxboxBadgeActivityRowLayout", "BoxboxAdsActivityRowLayout")), rows);
	}

	/** "+" or "-" for each view, as it is shown or not. */
	private static String shown(View row, int... ids) {
		String shown = "";
		// Both INVISIBLE and GONE count as "-"; for example, visible, gone, visible gives "+-+".
		for (int id : ids)
			shown += row.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		return shown;
	}

	@Test
	public void aRowBoundAgainShowsOnlyTheViewsOfItsNewActivity() throws Exception {
		ListAdapter adapter = open();
		// These two rows are reused across all items, so each bind must undo whatever the previous
		// item showed.
		BoxboxActivityRowLayout transaction = new BoxboxTransactionActivityRowLayout(tab);
		BoxboxActivityRowLayout boxme = new BoxboxBoxmeActivityRowLayout(tab);
		// Going through the feed twice ensures every row is bound after items of other kinds and
		// subtypes, not only when fresh.
		for (int i = 0; i < 2 * adapter.getCount(); i++) {
			BoxboxActivity item = (BoxboxActivity) adapter.getItem(i % adapter.getCount());
			if (item instanceof BoxboxTransactionActivity) {
				transaction.setActivity(item);
				// A stamp transaction shows both its amount and its stamp image; any other
				// sub_type shows neither.
				assertEquals(((BoxboxTransactionActivity) item).sub_type.equals("stamp") ? "++" : "--",
						shown(transaction, R.id.transaction_activity_row_amount, R.id.transaction_activity_row_stamp_image));
			} else if (item instanceof BoxboxBoxmeActivity) {
				boxme.setActivity(item);
				// A pending boxme shows only the OTP; any other status hides the OTP and shows the
				// amount and the stamp image.
				assertEquals(((BoxboxBoxmeActivity) item).status.equals("pending") ? "+--" : "-++",
						shown(boxme, R.id.boxme_activity_row_otp, R.id.boxme_activity_row_amount, R.id.boxme_activity_row_stamp_image));
			}
		}
	}

	@Test
	public void aRowDeclaredInXmlKeepsItsAttributes() {
		// The 7px padding attribute must reach getPaddingLeft, so the two-argument constructor has
		// to pass attrs on to the view.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.paddingLeft, "7px").build();
		assertEquals(7, new BoxboxTransactionActivityRowLayout(context(), attrs).getPaddingLeft());
	}

	@Test
	public void activitiesWithoutCreatedDateKeepTheirEmptyFields() throws Exception {
		// This JSON has no created date. Each model must still build and leave its own field as an
		// empty string, not null.
		JSONObject json = new JSONObject("{DataType:'badge',Data:{BadgeName:'Newbie'}}");
		assertEquals("", new BoxboxBadgeActivity(json).badge_name);
		assertEquals("", new BoxboxAdsActivity(json).ads_src);
		assertEquals("", new BoxboxTransactionActivity(json).sub_type);
		assertEquals("", new BoxboxBoxmeActivity(json).status);
	}

	@Test
	public void pullingDownAsksAgainAndEndsRefreshing() throws Exception {
		ListAdapter first = open();
		// Touch goes down at y 10, moves to y 300 and lifts at 300, all at x 50 and time 0. That
		// is a 290-pixel pull.
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, touch[1], 0));
		// Refreshing must already be on when the touch ends, before any waiting.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());
		// A finished refresh installs a new adapter, which shows the feed was requested again.
		assertNotSame(first, pull.getRefreshableView().getAdapter());
	}

	@Test
	public void twitterWithSavedTokenTweetsAndReportsTheShare() throws Exception {
		// A token already saved under prefs lets the Twitter button tweet at once, with no sign-in
		// screen.
		context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("oauth_token", "saved-token")
				.putString("oauth_token_secret", "saved-secret").commit();
		badgeRow().findViewById(R.id.badge_twitter_button).performClick();
		shareKept("twitter");
		assertEquals("saved-token", tweetKept());
	}

	@Test
	public void twitterWithoutTokenSignsInThroughTheBrowserThenTweetsAndSavesTheToken() throws Exception {
		badgeRow().findViewById(R.id.badge_twitter_button).performClick();
		// Without a saved token, the click starts sign-in for a result, and the intent carries the
		// authorize URL in its url extra.
		IntentForResult sign_in = shadowOf(tab).getNextStartedActivityForResult();
		BrowserActivity browser = resolved(BrowserActivity.class, sign_in.intent).setup().get();
		// The authorize URL is requested without following redirects, so the Location header
		// yields the callback URL the web view would be sent to.
		HttpURLConnection authorize = (HttpURLConnection) new URL(sign_in.intent.getStringExtra("url")).openConnection();
		authorize.setInstanceFollowRedirects(false);
		String callback = authorize.getHeaderField("Location");
		WebView web_view = (WebView) browser.findViewById(R.id.browser_activity_webview);
		// The client must not override the callback, so the web view loads it itself. Starting
		// that page is what must finish the browser.
		assertFalse(shadowOf(web_view).getWebViewClient().shouldOverrideUrlLoading(web_view, callback));
		shadowOf(web_view).getWebViewClient().onPageStarted(web_view, callback, null);
		assertTrue(browser.isFinishing());
		// The browser's result is handed back to the tab by hand, which resumes the share.
		shadowOf(tab).receiveResult(sign_in.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		shareKept("twitter");
		String token = tweetKept();
		// The token the tweet used must now be saved in prefs, so later shares skip sign-in.
		assertEquals(token, context().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("oauth_token", null));
	}

	@Test
	public void facebookPostsTheMessageWithItsShortLinkAndReportsTheShare() throws Exception {
		// Sets the user the Facebook class answers with, so the share path sees a signed-in
		// account.
		Facebook.setTestUser(new JSONObject("{\"id\":\"1001\",\"name\":\"Somchai\"}"));
		badgeRow().findViewById(R.id.badge_facebook_button).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		// Only create() is run on the share activity; that must be enough for it to post and
		// finish.
		Activity share = resolved(ShareOnFacebookActivity.class, intent).create().get();
		shareKept("facebook");
		// With no " via" suffix, the post must end right after the short link's digits.
		assertTrue(Facebook.posts().get(0), Facebook.posts().get(0).matches("\\Q" + badge.shared_msg + " " + SHORT + "\\Eb\\d+"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void googlePlusWithoutItsAppShowsNotFoundThenTheSharingError() throws Exception {
		badgeRow().findViewById(R.id.badge_googleplus_button).performClick();
		// With no Google+ app, the not-found toast appears and the sharing error is the latest
		// toast, and no share is reported.
		assertTrue(ShadowToast.showedToast(context().getString(R.string.sharing_not_found)));
		assertEquals(context().getString(R.string.sharing_error), ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.kept("share").isEmpty());
	}
}
