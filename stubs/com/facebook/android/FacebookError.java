// Stand-in for com.facebook.android.FacebookError of the Facebook Android SDK, which no registry serves
// in this form: the error a Facebook call reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
