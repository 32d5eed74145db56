/*
 * Form view for requesting a password reset. It inflates an email field with OK and cancel buttons
 * into this FrameLayout. The host reads the typed address through getEmail and attaches its own
 * click handlers to the two buttons.
 */
package me.neo.boxbox.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import me.neo.boxbox.R;

public class ForgetPasswordView extends FrameLayout {

	private Button positive_button;
	private Button negative_button;
	private EditText email_text_view;

	public ForgetPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation comes before the three lookups so that findViewById can find the buttons and
		// the field.
		inflate(context, R.layout.forget_password_layout, this);
		
		positive_button = (Button) findViewById(R.id.forget_password_ok);
		negative_button = (Button) findViewById(R.id.forget_password_cancel);
		email_text_view = (EditText) findViewById(R.id.forget_password_email);
	} // end of constructor

	public ForgetPasswordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	} // end of constructor

	public ForgetPasswordView(Context context) {
		this(context, null, 0);
	} // end of constructor

	public String getEmail() {
		// Returns the current contents of the field, which is an empty string if nothing has been
		// typed.
		return email_text_view.getText().toString();
	}
	
	/**
	 * Each call replaces any listener set before, since a view holds only one click listener.
	 */
	public void setPositiveButtonOnClickListener(View.OnClickListener l) {
		positive_button.setOnClickListener(l);
	} // end of setPositiveButtonOnClickListener
	
	public void setNegativeButtonOnClickListener(View.OnClickListener l) {
		negative_button.setOnClickListener(l);
	} // end of setNegativeButtonOnClickListener

} // end of class
