// Stand-in for com.facebook.android.DialogError of the Facebook Android SDK, which no registry serves
// in this form: the error of the sign-in dialog, handed to DialogListener.onError.
package com.facebook.android;

public class DialogError extends Throwable {
}
