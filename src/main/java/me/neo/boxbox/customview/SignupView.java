/*
 * A sign-up form that inflates its layout, finds its inputs and enables the OK button only while
 * every field is filled, a gender is chosen and the terms are accepted. Text edits and checkbox or
 * radio changes all end in validateFields. Losing focus on the telephone or email field sends a
 * single validity request per value through the hosting LoginActivity, and validity_check
 * remembers which values were sent. Facebook profile data is read from the activity at
 * construction, and setFieldsWithFacebookUser copies it into the email, gender and facebook_id
 * fields on the UI thread.
 */
package me.neo.boxbox.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.HashMap;

import me.neo.boxbox.R;
import me.neo.boxbox.controller.LoginActivity;
import me.neo.boxbox.data.receiver.protocol.DataManagerInterface;
import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

import org.json.JSONObject;

public class SignupView extends FrameLayout implements View.OnFocusChangeListener, DataManagerInterface {

	public EditText telephone;
	public EditText password;
	public EditText password_confirmation;
	public EditText email;
	public EditText birthday;
	public Button positive_button;
	public Button negative_button;
	private LoginActivity owner_activity;
	private Activity parent;
	private Context class_context;
	public RadioButton gender_male;
	public RadioButton gender_female;
	public CheckBox accept_tos;
	public Button birthday_button;
	public ImageButton fb_button;	            
	public ScrollView scroller;
	/**
	 * Keys are the field value prefixed with "phone_" or "email_", mapped to true once a request
	 * for that value has been sent.
	 */
	private HashMap<String, Boolean> validity_check;
	/**
	 * Stays null until setFieldsWithFacebookUser finds an "id" in the profile object.
	 */
	public String facebook_id=null;
	private JSONObject facebook_user_object;
	private Facebook facebook;
	private AsyncFacebookRunner async_fb_runner;
	private String facebook_access_token;
	private long facebook_expires;
	
	/**
	 * The activity is cast to LoginActivity, so any other Activity throws ClassCastException here;
	 * it is also kept as parent for dialogs, keyboard hiding and validity requests.
	 */
	public SignupView(Activity activity, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		class_context = context;
		parent = activity;
		inflate(context, R.layout.signup_layout, this);
		LoginActivity login_activity = (LoginActivity) activity;
		facebook_access_token = login_activity.facebook_access_token;
		facebook_expires = login_activity.facebook_expires;
		facebook_user_object = login_activity.facebook_user_object;
		scroller = (ScrollView)findViewById(R.id.signup_scrollview);
		telephone = (EditText)findViewById(R.id.signup_tel);
		password = (EditText)findViewById(R.id.signup_password);
		password_confirmation = (EditText)findViewById(R.id.signup_password_confirmation);
		// The password watcher enables this field once the password is non-empty.
		password_confirmation.setEnabled(false);
		email = (EditText)findViewById(R.id.signup_email);
		birthday = (EditText)findViewById(R.id.signup_birthday);
		// Disabled, so typing cannot fill the birthday; only text set by code reaches it.
		birthday.setEnabled(false);
		birthday_button = (Button)findViewById(R.id.signup_pick_birthday);
		positive_button = (Button)findViewById(R.id.signup_ok);
		// Starts disabled because every field starts empty; validateFields turns it on.
		positive_button.setEnabled(false);
		negative_button = (Button)findViewById(R.id.signup_cancel);
		gender_male = (RadioButton)findViewById(R.id.signup_gender_male);
		gender_female = (RadioButton)findViewById(R.id.signup_gender_female);
		accept_tos = (CheckBox)findViewById(R.id.signup_accept_tos);
		fb_button = (ImageButton)findViewById(R.id.signup_faebook_button);
		// Must run after the lookups above, since it attaches listeners to those views.
		init();
	}

	public SignupView(Activity activity, Context context, AttributeSet attrs) {
		this(activity, context, attrs, 0);
	}

	public SignupView(Activity activity, Context context) {
		this(activity, context, null);
	}
	
	/**
	 * Each value is read in its own try block, so a profile without "email" still sets gender and
	 * id. For {"gender":"female","id":"42"}, female is checked, male is unchecked and facebook_id
	 * becomes "42". Any other gender string leaves both radios as they were.
	 */
	public void setFieldsWithFacebookUser(JSONObject user_object) {
		facebook_user_object = user_object;
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String user_email = SignupView.this.facebook_user_object.getString("email");
					if (email != null) {
						email.setText(user_email);
					}
				}catch (Exception e) {
					Util.logError("fb", e);
				}
				try {
					String user_gender = SignupView.this.facebook_user_object.getString("gender");
					if (user_gender.equals("male")) {
						gender_male.setChecked(true);
						gender_female.setChecked(false);
					} else if(user_gender.equals("female")) {
						gender_male.setChecked(false);
						gender_female.setChecked(true);
					}
				} catch (Exception e) {
					
				}
				try {
					facebook_id = SignupView.this.facebook_user_object.getString("id");
				} catch (Exception e) {
					
				}
			}
		});	
	}
	
	public String getTelephoneNumber() {
		return telephone.getEditableText().toString();
	}

	public String getPassword() {
		return password.getEditableText().toString();
	}
	
	public String getPasswordConfirmation() {
		return password_confirmation.getEditableText().toString();
	}
	
	public String getEmail() {
		return email.getEditableText().toString();
	}
	
	public String getBirthDate() {
		return birthday.getEditableText().toString();
	}
	
	/**
	 * Returns "none" when neither radio is checked; male is reported first if both are checked.
	 */
	public String getGender() {
		String choice = "none";
		if (gender_male.isChecked()) {
			choice = "male";
		} else if (gender_female.isChecked()) {
			choice = "female";
		}
		return choice;
	}
	
	public void setPositiveButtonOnClickListener(OnClickListener l) {
		positive_button.setOnClickListener(l);
	}
	
	public void setNegativeButtonOnClickListener(OnClickListener l) {
		negative_button.setOnClickListener(l);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus loss triggers checks, so values are judged once the user leaves the field.
		if (!hasFocus) {
			if (v.getId() == R.id.signup_tel) {
				if (!getTelephoneNumber().isEmpty()) {
					// Leaving the field twice with "123" sends one request; changing it to "124"
					// sends a new one, since the key differs.
					if (!hasCheckedWithServer("phone_" + getTelephoneNumber())){
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
						params.put("phone", getTelephoneNumber());
						((LoginActivity) parent).requestValidityChecking(params);	
					}
				}
			} else if (v.getId() == R.id.signup_email ) {
				if (!getEmail().isEmpty()) {
					if (!hasCheckedWithServer("email_" + getEmail())){
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("ApplicationKey", BoxboxEnum.URL.ApplicationKey);
						params.put("email", getEmail());
						((LoginActivity) parent).requestValidityChecking(params);	
					}
				}
			} else if(v.getId() == R.id.signup_password_confirmation) {
				// For password "abc" and confirmation "abd", a message dialog reports the
				// mismatch; equal values show nothing.
				if (!getPassword().equals(getPasswordConfirmation())) {
					Bundle args = new Bundle();
					args.putString(getResources().getString(R.string.response), getResources().getString(R.string.passwords_not_equal));
					parent.showDialog(LoginActivity.MESSAGE_DIALOG_ID, args);
				} 	
			}
		}
	}
		
	private void init() {
		telephone.setOnFocusChangeListener(this);
		// Every field's text watcher validates the form; the confirmation's equality with the
		// password is checked on focus loss.
		telephone.addTextChangedListener(new SignupTextWatcher(telephone));
		password.addTextChangedListener(new SignupTextWatcher(password));
		password_confirmation.addTextChangedListener(new SignupTextWatcher(password_confirmation));
		password_confirmation.setOnFocusChangeListener(this);
		email.addTextChangedListener(new SignupTextWatcher(email));
		email.setOnFocusChangeListener(this);
		birthday.addTextChangedListener(new SignupTextWatcher(birthday));
		
		CompoundButton.OnCheckedChangeListener validator = new CompoundButton.OnCheckedChangeListener()  {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The checkbox and the gender buttons validate the form as the fields' watchers do.
				validateFields();
			}
		};
		accept_tos.setOnCheckedChangeListener(validator);
		gender_male.setOnCheckedChangeListener(validator);
		gender_female.setOnCheckedChangeListener(validator);
		
		birthday_button.setOnClickListener(new OnClickListener()  {
			@Override
			public void onClick(View v) {
				// Asks the activity for dialog id 0 with no arguments.
				parent.showDialog(DEFAULTDATESELECTOR_ID, null);
			}
		});
		
		// Created before any focus change can reach hasCheckedWithServer, which reads it.
		validity_check = new HashMap<String, Boolean>();		
		
		// hide the soft keyboard while the form is being scrolled
		scroller.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if ( action == MotionEvent.ACTION_MOVE) {
					((LoginActivity) parent).hideSoftKeyboard(v);
				}
				// Returning false leaves the event to the ScrollView, so scrolling still happens.
				return false;
			}
		});
	}
	
	final static int DEFAULTDATESELECTOR_ID = 0;
	
	// returns whether the key was already sent for checking; marks it as sent otherwise
	public boolean hasCheckedWithServer(String key) {
		boolean didCheck = false;
		// The first call for a key stores true and returns false; every later call returns the
		// stored true.
		if (!validity_check.containsKey(key)) {
			validity_check.put(key, true);
		} else {
			didCheck = validity_check.get(key);
		}
		return didCheck;
	}
	
	@Override
	public ViewGroup getParentContainer() {
		return this;
	}
	
	private void validateFields() {
		// All seven conditions must hold; with every field filled but the terms unchecked, the
		// button stays disabled.
		boolean is_valid = true && !telephone.getText().toString().equals("") && !password.getText().toString().equals("") 
								&& !password_confirmation.getText().toString().equals("") && !email.getText().toString().equals("") 
								&& (gender_male.isChecked() || gender_female.isChecked()) 
								&& !birthday.getText().toString().equals("") && accept_tos.isChecked();
		if (is_valid) {
			positive_button.setEnabled(true);
		} else {
			positive_button.setEnabled(false);
		}
	}
	
	/**
	 * Any edit to the password empties the confirmation, so the confirmation is always typed after
	 * the final password. Every edit then validates the form.
	 */
	private class SignupTextWatcher implements TextWatcher {

		private View v;
		
		public SignupTextWatcher(View v) {
			this.v = v;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the password field's watcher changes the confirmation; the other watchers just
			// validate.
			if (v.getId() == R.id.signup_password) {
				if (s.toString().isEmpty()) {
					// An empty password leaves nothing to confirm, so the confirmation is
					// disabled.
					password_confirmation.setEnabled(false);
				} else {
					password_confirmation.setEnabled(true);
				}
				// Clearing the confirmation runs its own watcher too.
				password_confirmation.setText("");
			}
			// Runs after the confirmation is cleared, so the form is judged with the emptied
			// confirmation and the button turns off.
			validateFields();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}	
	}
}
