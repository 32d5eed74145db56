/*
 * Drives LoginActivity under Robolectric through login, sign-up, Facebook login, forgotten
 * password and logout, checking the dialogs shown, the stored phone and the RootActivity started
 * afterwards. Each test starts from a fresh activity set up by openLanding, and type and click act
 * on its views by id. waitForMessage blocks until a new alert with a given string resource is
 * showing and then dismisses it, and signUp fills the whole sign-up form, the birthday dialog
 * included. assertRootShowsTabs follows the next started intent into RootActivity and checks every
 * tab through its static tab_host.
 */
package me.neo.boxbox.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.facebook.android.Facebook;

import boxbox.standin.StandInServer;
import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends BoxboxTestCase {

	private LoginActivity activity;

	@Before
	public void openLanding() {
		activity = Robolectric.setupActivity(LoginActivity.class);
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until a dialog other than the one given shows the message, then closes it. */
	private AlertDialog waitForMessage(AlertDialog before, int message) {
		String text = context().getString(message);
		// Comparing by reference with before lets a test wait for a second dialog with the same
		// text as an earlier one, as takenPhoneIsReportedOnFocusLossAndOnOk does; passing null
		// accepts any dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// It is dismissed before returning, so the caller carries on with the form, and it can
		// still pass this dialog as before to a later wait.
		shown.dismiss();
		return shown;
	}

	private void signUp(String phone, String password, String email) {
		type(R.id.signup_tel, phone);
		type(R.id.signup_password, password);
		type(R.id.signup_password_confirmation, password);
		type(R.id.signup_email, email);
		click(R.id.signup_pick_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so this is 17 May 1990, the same date
		// okIsEnabledOnlyWhileTheWholeFormIsFilled types as 1990-05-17.
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button queued, so the chosen date
		// reaches the form before the remaining clicks.
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.signup_gender_female);
		click(R.id.signup_accept_tos);
		click(R.id.signup_ok);
	}

	private void assertRootShowsTabs(boolean shown) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
		// RootActivity is built from the very intent LoginActivity started, so whatever
		// LoginActivity put in it reaches RootActivity as it would in the app.
		Robolectric.buildActivity(RootActivity.class, next).setup();
		// Every tab must match, so true means all tabs are visible and false means all are hidden;
		// an empty tab widget passes either way.
		for (int i = 0; i < RootActivity.tab_host.getTabWidget().getChildCount(); i++)
			assertEquals(shown, RootActivity.tab_host.getTabWidget().getChildAt(i).getVisibility() == View.VISIBLE);
	}

	@Test
	public void wrongPasswordShowsFailure() {
		type(R.id.login_tel, PHONE);
		type(R.id.login_password, "wrong");
		click(R.id.login_login_button);
		waitForMessage(null, R.string.dialog_authentication_failed);
		// The login form is still shown, so a failed login leaves the user on LoginActivity.
		assertTrue(activity.findViewById(R.id.login_tel).isShown());
	}

	@Test
	public void takenPhoneIsReportedOnFocusLossAndOnOk() {
		click(R.id.login_signup_button);
		type(R.id.signup_tel, PHONE);
		// Moving focus from the phone field to the e-mail field is what triggers the check on
		// focus loss, before anything is submitted.
		activity.findViewById(R.id.signup_tel).requestFocus();
		activity.findViewById(R.id.signup_email).requestFocus();
		AlertDialog first = waitForMessage(null, R.string.api_duplicate_phoneno);
		signUp(PHONE, "secret12", "new@example.com");
		// Passing the first dialog makes this wait for a new one, so it proves that pressing OK
		// reports the duplicate again rather than matching the dialog from focus loss.
		waitForMessage(first, R.string.api_duplicate_phoneno);
	}

	@Test
	public void okIsEnabledOnlyWhileTheWholeFormIsFilled() {
		click(R.id.login_signup_button);
		click(R.id.signup_accept_tos);
		click(R.id.signup_gender_female);
		// The fields are filled out of screen order and end with the confirmation, so OK must turn
		// on only once every field holds a matching value.
		type(R.id.signup_birthday, "1990-05-17"); // as the date dialog sets it
		type(R.id.signup_tel, "0833333333");
		type(R.id.signup_password, "secret12");
		type(R.id.signup_email, "new@example.com");
		type(R.id.signup_password_confirmation, "secret12");
		assertTrue(activity.findViewById(R.id.signup_ok).isEnabled());
		// Changing the password alone makes it differ from its confirmation, and that must turn OK
		// off again.
		type(R.id.signup_password, "secret13");
		assertFalse(activity.findViewById(R.id.signup_ok).isEnabled());
	}

	@Test
	public void newMemberSignsUpThenLogsIn() {
		click(R.id.login_signup_button);
		signUp("0833333333", "secret12", "new@example.com");
		waitForMessage(null, R.string.signup_success);
		type(R.id.login_tel, "0833333333");
		type(R.id.login_password, "secret12");
		click(R.id.login_login_button);
		waitFor(() -> activity.isFinishing());
		// After a successful login, SaveSharedPreference keeps the phone the user logged in with.
		assertEquals("0833333333", SaveSharedPreference.getPhone(activity));
		// StandInServer keeps each request's URI under "request", so this asserts the password
		// never travelled in a query string; request bodies are not recorded there.
		assertFalse(StandInServer.kept("request").toString().contains("secret12"));
		assertRootShowsTabs(true);
	}

	@Test
	public void facebookFillsTheSignupFormForANewUserAndLogsAKnownOneIn() throws Exception {
		// A Facebook user the server does not know leads to the sign-up form, filled in from that
		// user's e-mail and gender instead of a login.
		Facebook.setTestUser(new JSONObject("{\"id\":\"9009\",\"name\":\"Dao\",\"email\":\"dao@example.com\",\"gender\":\"female\"}"));
		click(R.id.login_faebook_button);
		// The null check covers the time before the sign-up views exist in the activity.
		waitFor(() -> activity.findViewById(R.id.signup_email) != null
				&& ((EditText) activity.findViewById(R.id.signup_email)).getText().toString().equals("dao@example.com"));
		assertTrue(((RadioButton) activity.findViewById(R.id.signup_gender_female)).isChecked());

		// This second Facebook id must belong to the member whose phone is PHONE, so the sign-up
		// screen's Facebook button logs that member straight in.
		Facebook.setTestUser(new JSONObject("{\"id\":\"1001\",\"name\":\"Somchai\",\"email\":\"somchai@example.com\"}"));
		click(R.id.signup_faebook_button);
		waitFor(() -> activity.isFinishing());
		assertEquals(PHONE, SaveSharedPreference.getPhone(activity));
		assertRootShowsTabs(true);
	}

	@Test
	public void forgottenPasswordAnswersUnknownAndKnownEmail() {
		click(R.id.login_forget_password_button);
		type(R.id.forget_password_email, "nobody@example.com");
		click(R.id.forget_password_ok);
		AlertDialog unknown = waitForMessage(null, R.string.api_not_existing_email);
		type(R.id.forget_password_email, "somchai@example.com");
		click(R.id.forget_password_ok);
		waitForMessage(unknown, R.string.forget_pwd_message_ok);
	}

	@Test
	public void logoutReturnsToLoggedOutRoot() throws Exception {
		login();
		// The logout flag is stored before a new LoginActivity is created, so that activity opens
		// on the screen holding logout_ok_button.
		SaveSharedPreference.setLogout(context());
		activity = Robolectric.setupActivity(LoginActivity.class);
		click(R.id.logout_ok_button);
		// Logging out leaves the stored phone as the empty string, and RootActivity then hides
		// every tab.
		assertEquals("", SaveSharedPreference.getPhone(activity));
		assertRootShowsTabs(false);
	}
}
