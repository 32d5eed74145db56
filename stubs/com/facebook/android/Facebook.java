// Stand-in for com.facebook.android.Facebook of the Facebook Android SDK, which no registry serves in
// this form: the sign-in service without a network. A session is valid while it holds a token that has
// not expired (expiry 0 never expires, as in the SDK). authorize signs in the user chosen by
// setTestUser, or calls the listener's onCancel when none is chosen (the user closed the dialog).
// request answers "me" with that user's profile and keeps a POST to "me/feed" in posts().
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Facebook {

	private static final long EXPIRES_IN_SECONDS = 3600;
	private static final String NO_SESSION =
			"{\"error\":{\"type\":\"OAuthException\",\"message\":\"An active access token must be used.\"}}";

	private static JSONObject testUser;
	private static final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private static final List<String> posts = new ArrayList<String>();

	private String accessToken;
	private long accessExpires;

	/**
	 * appId is ignored, so null is accepted, unlike the SDK, which throws
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	/** Chooses the user (JSON with id, name, email, gender) that authorize signs in, or none with null;
	 * forgets earlier tokens and posts. */
	public static void setTestUser(JSONObject user) {
		testUser = user;
		tokens.clear();
		posts.clear();
	}

	/** The messages posted to "me/feed", oldest first. */
	public static List<String> posts() {
		return posts;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (testUser == null) {
			listener.onCancel();
			return;
		}
		accessToken = "token" + (tokens.size() + 1);
		// Every token lasts a fixed hour, where the SDK takes expires_in from the server's answer.
		accessExpires = System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000;
		tokens.put(accessToken, testUser);
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// authorize completes at once; no result comes back through an activity.
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		JSONObject user = isSessionValid() ? tokens.get(accessToken) : null;
		if (user == null) {
			return NO_SESSION;
		}
		if (graphPath.equals("me") && httpMethod.equals("GET")) {
			return user.toString();
		}
		if (graphPath.equals("me/feed") && httpMethod.equals("POST")) {
			// Only the message parameter is kept; any other parameters of the post are dropped.
			posts.add(parameters.getString("message"));
			return "{\"id\":\"" + user.optString("id") + "_" + posts.size() + "\"}";
		}
		return "false";
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
