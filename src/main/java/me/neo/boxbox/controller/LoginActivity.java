/*
 * Swaps whole screens with setContentView (landing, sign-up, forgotten password, logout), and each
 * button builds a parameter map and hands it to a DataManager request. DataManager answers through
 * the receive methods, because onCreate registers this activity under two delegate keys. Phone and
 * Facebook logins both end in loggedIn, which saves the session and fills DataManager's static
 * user fields. For Facebook, authorize leads to FacebookLoginDialog, which stores the token and
 * asks for "me". FacebookMeListener then sends requestFBLogin, and an unknown user lands on a
 * sign-up form prefilled from that answer. login_phone, login_password and signup_view carry state
 * between a click and its later callback.
 */
package me.neo.boxbox.controller;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.fragment.AlertDialogFragment;
import me.neo.boxbox.customview.ForgetPasswordView;
import me.neo.boxbox.customview.SignupView;
import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.data.receiver.protocol.AuthenticationDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.data.receiver.protocol.SignupDataReceiverInterface;
import me.neo.boxbox.data.receiver.protocol.ValiditySignupDataReceiverInterface;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

import org.json.JSONObject;

/**
 * Landing page: log in (by phone or Facebook), sign up, forgotten password, and log out when a
 * logged-in user comes here from RootActivity's login action. Started for a result (the gift tab),
 * a login ends with RESULT_OK and the keys as extras; otherwise it goes back to RootActivity.
 */
public class LoginActivity extends FragmentActivity implements AuthenticationDataReceiverInterface,
		SignupDataReceiverInterface, ValiditySignupDataReceiverInterface, DataManagerInterface {

	/**
	 * Handled in onCreateDialog, whose picker writes into signup_view.birthday, so signup_view
	 * must already be built when this dialog is shown.
	 */
	private static final int BIRTHDAY_DIALOG_ID = 0;
	/**
	 * Id of the alert opened by showValidityMessage; its text is put in by onPrepareDialog from
	 * the args bundle.
	 */
	public static final int MESSAGE_DIALOG_ID = 6;

	// read by SignupView when it is built
	public String facebook_access_token = null;
	/**
	 * Set together with facebook_access_token in FacebookLoginDialog.onComplete; 0 until a
	 * Facebook sign-in has completed.
	 */
	public long facebook_expires = 0;
	/**
	 * Parsed "me" answer, set in FacebookMeListener before requestFBLogin is sent, so
	 * receiveFBAuthentication can prefill the sign-up form with it.
	 */
	public JSONObject facebook_user_object = null;

	/**
	 * Built in onCreate; authorize only completes because onActivityResult forwards every result
	 * to it.
	 */
	private Facebook facebook;
	/**
	 * Null until showSignup runs and replaced on every call; the date picker and the Facebook
	 * callback write into whichever form is current.
	 */
	private SignupView signup_view;
	/**
	 * Captured on the login click and read back in receiveAuthentication, which receives only the
	 * token and user id.
	 */
	private String login_phone;
	private String login_password;

	/** The Facebook sign-in of the landing page's and the sign-up form's Facebook buttons. */
	private final View.OnClickListener facebook_login = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for the "email" permission; success or failure arrives in a new
			// FacebookLoginDialog.
			facebook.authorize(LoginActivity.this, new String[] { "email" }, new FacebookLoginDialog());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under both keys, so login, sign-up, validity and password answers all come
		// back to the receive methods below.
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.LANDING_PAGE_KEY, this);
		DataManager.attachDelegateWithKey(BoxboxEnum.DelegateKey.SIGN_UP_KEY, this);
		facebook = new Facebook(BoxboxEnum.Facebook.FacebookAppId);

		// The logout screen appears only when a phone is saved and the logout flag is set; a saved
		// login without the flag still gets the landing page.
		if (SaveSharedPreference.getPhone(this).length() != 0 && SaveSharedPreference.getLogout(this)) {
			showLogout();
		} else {
			showLanding();
		}
	}

	private void showLanding() {
		setContentView(R.layout.login_layout);
		try {
			// Any failure here is only logged, and the version label keeps whatever the layout
			// gives it.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.appversion)).setText(getString(R.string.app_version, version));
		} catch (Exception e) {
			Util.logError("LoginActivity", e);
		}

		findViewById(R.id.login_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login_phone = ((EditText) findViewById(R.id.login_tel)).getText().toString();
				login_password = ((EditText) findViewById(R.id.login_password)).getText().toString();
				// An empty phone or password stops here with a dialog, and no request is sent.
				if (login_phone.length() == 0 || login_password.length() == 0) {
					showMessage(R.string.dialog_title_invalid, R.string.api_not_enough_param);
					return;
				}
				// The answer to this request arrives in receiveAuthentication.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
				params.put("phone", login_phone);
				params.put("password", login_password);
				DataManager.requestLogin(params);
			}
		});

		findViewById(R.id.login_signup_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSignup();
			}
		});

		findViewById(R.id.login_forget_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForgetPassword();
			}
		});

		findViewById(R.id.login_faebook_button).setOnClickListener(facebook_login);
	}

	private void showSignup() {
		// A new form each time, so anything typed before returning to the landing page is lost.
		signup_view = new SignupView(this, this);
		signup_view.fb_button.setOnClickListener(facebook_login);
		signup_view.setPositiveButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
				params.put("phone", signup_view.getTelephoneNumber());
				params.put("password", signup_view.getPassword());
				params.put("email", signup_view.getEmail());
				params.put("birthday", signup_view.getBirthDate());
				params.put("gender", signup_view.getGender());
				// facebook_id is added only when the form holds one, as after an unknown Facebook
				// user was sent here from receiveFBAuthentication.
				if (signup_view.facebook_id != null) {
					params.put("facebook_id", signup_view.facebook_id);
				}
				// No extra path parts; the answer arrives in receiveSignupResponse.
				DataManager.requestRegistration(new ArrayList<String>(), params);
			}
		});
		signup_view.setNegativeButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanding();
			}
		});
		setContentView(signup_view);
	}

	private void showForgetPassword() {
		final ForgetPasswordView forget_password_view = new ForgetPasswordView(this);
		forget_password_view.setPositiveButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
				params.put("email", forget_password_view.getEmail());
				// The answer arrives in receiveForgetPasswordResponse, where a success on this
				// path returns to the landing page.
				DataManager.requestForgetPassword(new ArrayList<String>(), params);
			}
		});
		forget_password_view.setNegativeButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanding();
			}
		});
		setContentView(forget_password_view);
	}

	private void showLogout() {
		setContentView(R.layout.logout_layout);
		findViewById(R.id.logout_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved login and every DataManager static that identifies the user, so
				// RootActivity starts logged out.
				SaveSharedPreference.remove(LoginActivity.this);
				DataManager.AuthenticationKey = "";
				DataManager.UserId = "";
				DataManager.UserPhone = "";
				DataManager.login_phone = "";
				DataManager.login_password = "";
				startActivity(RootActivity.createIntent(LoginActivity.this));
				finish();
			}
		});
		findViewById(R.id.logout_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the login and only clears the logout flag, so the next start of this
				// activity shows the landing page instead of this screen.
				SaveSharedPreference.clearLogout(LoginActivity.this);
				startActivity(RootActivity.createIntent(LoginActivity.this));
				finish();
			}
		});
	}

	private void showMessage(int title, int message) {
		// Shown through the support fragment manager under the tag "dialog".
		AlertDialogFragment.instantiate(title, message, AlertDialogFragment.MODE.OK_DIALOG)
				.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Shared end of the phone and Facebook logins. It saves the session, sets DataManager's key,
	 * id and phone, then either returns the key and user id to a caller that asked for a result or
	 * opens RootActivity. finish runs in both cases.
	 */
	private void loggedIn(String phone, String token, String user_id) {
		SaveSharedPreference.setLogin(this, phone, token, user_id);
		DataManager.AuthenticationKey = token;
		DataManager.UserId = user_id;
		DataManager.UserPhone = phone;
		// getCallingActivity is non-null only when this activity was started with
		// startActivityForResult.
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("authenkey", token);
			data.putExtra("userid", user_id);
			setResult(RESULT_OK, data);
		} else {
			startActivity(RootActivity.createIntent(this));
		}
		finish();
	}

	@Override
	public void receiveAuthentication(String token, String user_id) {
		// A null token is the failure case and leaves the landing page as it is.
		if (token == null) {
			showMessage(R.string.dialog_title_invalid, R.string.dialog_authentication_failed);
		} else {
			// The typed credentials are kept in DataManager only after a successful login.
			DataManager.login_phone = login_phone;
			DataManager.login_password = login_password;
			loggedIn(login_phone, token, user_id);
		}
	}

	/** DataManager hands over the key, user id, phone and the raw answer; nulls for an unknown user. */
	@Override
	public void receiveFBAuthentication(String token, String user_id, String phone, String responded_data) {
		// No account for this Facebook user: the sign-up form opens prefilled from the parsed "me"
		// answer.
		if (token == null) {
			showSignup();
			signup_view.setFieldsWithFacebookUser(facebook_user_object);
		} else {
			loggedIn(phone, token, user_id);
		}
	}

	@Override
	public void receiveSignupResponse(int message_id, int status_code, String responded_data) {
		// Returning to the landing page before the dialog makes the success message appear over
		// the login form, with the sign-up form gone.
		if (message_id == R.string.api_success) {
			showLanding();
			showMessage(R.string.signup_dialog_title_success, R.string.signup_success);
		} else {
			showMessage(R.string.signup_dialog_title_fail, message_id);
		}
	}

	@Override
	public void receiveSetPasswordResponse(int message_id, String responded_data, boolean is_phone) {
		// Every answer, success or not, is shown the same way and the current screen stays.
		showMessage(R.string.forget_pwd_title, message_id);
	}

	/** is_phone is true for the phone (OTP) answers, false for the e-mail ones. */
	@Override
	public void receiveForgetPasswordResponse(int message_id, String responded_data, boolean is_phone) {
		// Only a successful e-mail reset leaves the form; phone answers and failures stay put and
		// show the server's message id.
		if (!is_phone && message_id == R.string.api_success) {
			showLanding();
			showMessage(R.string.forget_pwd_title, R.string.forget_pwd_message_ok);
		} else {
			showMessage(R.string.forget_pwd_title, message_id);
		}
	}

	@Override
	public void receiveEmailValidityChecking(int result) {
		showValidityMessage(result);
	}

	@Override
	public void receivePhoneValidityChecking(int result) {
		showValidityMessage(result);
	}

	private void showValidityMessage(int result) {
		// Success is silent; any other result is a string id whose text goes to the dialog through
		// the args bundle.
		if (result != R.string.api_success) {
			Bundle args = new Bundle();
			args.putString(getString(R.string.response), getString(result));
			// The args reach onPrepareDialog, which sets the message on each showing.
			showDialog(MESSAGE_DIALOG_ID, args);
		}
	}

	/**
	 * Used by the sign-up form; answers come back through the e-mail and phone validity callbacks
	 * above.
	 */
	public void requestValidityChecking(HashMap<String, String> params) {
		DataManager.requestValidityChecking(new ArrayList<String>(), params);
	}

	public void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard attached to v's window, with no flags.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Built without the arguments; onPrepareDialog puts the message in. */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case BIRTHDAY_DIALOG_ID:
				// The picker opens on today's date; months are zero-based, so onDateSet adds 1 and
				// month index 0 with day 7 gives "-01-07".
				Calendar today = Calendar.getInstance();
				return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						signup_view.birthday.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
					}
				}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			case MESSAGE_DIALOG_ID:
				AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.image_icon_alert_dialog)
						.setTitle(R.string.dialog_title_invalid).setNeutralButton(R.string.alert_ok, null).create();
				// built again for the next message
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						removeDialog(MESSAGE_DIALOG_ID);
					}
				});
				return dialog;
		}
		// Ids not handled here go to the framework's default.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		// args must be non-null and hold the text under the R.string.response key, as
		// showValidityMessage puts it.
		if (id == MESSAGE_DIALOG_ID) {
			((AlertDialog) dialog).setMessage(args.getString(getString(R.string.response)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook SDK finish authorize, which then calls FacebookLoginDialog.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Listener for facebook.authorize; errors show one dialog, and a cancel leaves the screen
	 * unchanged.
	 */
	private class FacebookLoginDialog implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// Token and expiry are stored before the "me" request, so SignupView can read them if
			// the user turns out to be new.
			facebook_access_token = facebook.getAccessToken();
			facebook_expires = facebook.getAccessExpires();
			// Fetches the user's profile without blocking; FacebookMeListener gets the answer.
			new AsyncFacebookRunner(facebook).request("me", new FacebookMeListener());
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Util.logError("Facebook", e);
			showMessage(R.string.dialog_title_invalid, R.string.dialog_facebook_authentication);
		}

		@Override
		public void onError(DialogError e) {
			Util.logError("Facebook", e);
			showMessage(R.string.dialog_title_invalid, R.string.dialog_facebook_authentication);
		}

		@Override
		public void onCancel() {
		}
	}

	/** Runs on the runner's thread; the request to the server is made on the UI thread. */
	private class FacebookMeListener implements RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			try {
				// Invalid JSON, a missing "id" (getString throws) or an encoding failure all end
				// in the catch, which reports a Facebook error.
				facebook_user_object = new JSONObject(response);
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
				params.put("facebook_id", facebook_user_object.getString("id"));
				// email and name are optional: optString gives an empty string when the field is
				// absent.
				params.put("email", facebook_user_object.optString("email"));
				// URLEncoder turns spaces into "+" and escapes other characters as UTF-8 bytes.
				params.put("name", URLEncoder.encode(facebook_user_object.optString("name"), "UTF-8"));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DataManager.requestFBLogin(params);
					}
				});
			} catch (Exception e) {
				onFacebookError(new FacebookError(e.getMessage()));
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			onFacebookError(new FacebookError(e.getMessage()));
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			onFacebookError(new FacebookError(e.getMessage()));
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			onFacebookError(new FacebookError(e.getMessage()));
		}

		@Override
		public void onFacebookError(final FacebookError e, Object state) {
			onFacebookError(e);
		}

		/**
		 * Every failure path funnels here: it logs on the runner's thread and posts the dialog to
		 * the UI thread, since fragments must be shown on the main thread.
		 */
		private void onFacebookError(final FacebookError e) {
			Util.logError("Facebook", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessage(R.string.dialog_title_invalid, R.string.dialog_facebook_authentication);
				}
			});
		}
	}

	@Override
	public ViewGroup getParentContainer() {
		// The content frame of whatever screen is set now, since screens are swapped with
		// setContentView.
		return (ViewGroup) findViewById(android.R.id.content);
	}

	@Override
	public Context getContext() {
		return this;
	}
}
