/*
 * Runs one HTTP request off the main thread through AsyncTask and hands the response body, or null
 * on any failure, to the DataManager receiver chosen by the action string given at construction.
 * doInBackground executes the first request with the held HttpClient and turns the response into
 * text through response_handler. onPostExecute then runs on the UI thread and dispatches on the
 * action. AsyncTask lets an instance execute only once, so each request needs a new RestTask.
 */
package me.neo.boxbox.http;

import android.os.AsyncTask;

import java.io.IOException;

import me.neo.boxbox.data.DataManager;
import me.neo.boxbox.util.BoxboxEnum;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Rough implementation of RESTful operations (sending and receiving data).
 */
public class RestTask extends AsyncTask<HttpUriRequest, Void, String> {
	public static final String HTTP_DEFAULT_RESPONSE = "httpResponse";
	public static final String HTTP_FEED_RESPONSE = "httpFeedResponse";
	public static final String HTTP_SEARCH_CATEGORY_RESPONSE = "httpCategoryResponse";
	public static final String HTTP_SEARCH_EVENT_RESPONSE = "httpEventResponse";
	
	/**
	 * Selects the DataManager receiver in onPostExecute, where it is compared with equals against
	 * the BoxboxEnum.Action values.
	 */
	private String action = null;
	private HttpClient http_client = null;
	
	/*
	 * REST Utility
	 */
	ResponseHandler<String> response_handler = new ResponseHandler<String>() {
		
		// Any status of 300 or above, redirects included, throws with the code and reason phrase.
		// For example, a 404 throws, while a 200 or 204 falls through to read the body.
		public String handleResponse(HttpResponse response)
			throws HttpResponseException, IOException {
			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() >= 300) {
				throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			} else {
				HttpEntity entity = response.getEntity();
				// A response with no entity gives null rather than an empty string. The body is
				// decoded as UTF-8 unless the entity declares its own charset.
				return (entity == null ? null : EntityUtils.toString(entity, "UTF-8"));
			}
		}
	};
	
	public RestTask(String action) {
		// Gives the task its own DefaultHttpClient.
		this(action, new DefaultHttpClient());
	}
	
	/**
	 * The client passed here is the one that execute is called on in doInBackground.
	 */
	public RestTask(String action, HttpClient http_client) {
		this.action = action;
		this.http_client = http_client;
	}
	
	@Override
	protected String doInBackground(HttpUriRequest...http_request_list) {
		String str_response = null;
		
		try {
			// take the only one
			HttpUriRequest http_request = http_request_list[0];
			// Only the first request is executed, and any further ones passed to execute are
			// ignored. An empty argument list throws, and the catch below turns that into a null
			// result.
			HttpResponse http_response = http_client.execute(http_request);
			
			// set the response message
			str_response = response_handler.handleResponse(http_response);
		} catch(Exception e) {
			// failures leave the response as null
		}
		// Null here means the request failed, the status was 300 or higher, or the body was
		// absent; receivers cannot tell these cases apart.
		return str_response;
	}
	
	/**
	 * Save the received data to the Datamanager
	 */
	@Override
	protected void onPostExecute(String received_data) {
		// check what was downloaded
		if (this.action.equals(BoxboxEnum.Action.REQUEST_ALL_BADGES)) {
			// Each branch forwards the raw text, possibly null, to exactly one receiver. An action
			// that matches none of the branches drops the response silently.
			DataManager.receiveAllBadges(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_USER_BADGES)) {
			DataManager.receiveUserBadges(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_MERCHANT_CATEGORIES)) {
			DataManager.receiveMerchantCategories(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_MERCHANTS)) {
			DataManager.receiveMerchants(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_CARDS)) {
			DataManager.receiveCards(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_LOGIN)) {
			DataManager.receiveAuthentication(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_FB_LOGIN)) {
			DataManager.receiveFBAuthentication(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_LOCATIONS)) {
			DataManager.receiveLocations(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_BOXBOX_ACTIVITIES)) {
			DataManager.receiveBoxboxActivities(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_SIGN_UP)) {
			DataManager.receiveSignup(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_FORGET_PASSWORD)) {
			DataManager.receiveForgetPassword(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_FORGET_PASSWORD_PHONE)) {
			DataManager.receiveForgetPasswordPhone(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_SET_PASSWORD)) {
			// DO_SET_PASSWORD is routed to receiveSetPasswordPhone.
			DataManager.receiveSetPasswordPhone(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_CHECK_PHONE)) {
			DataManager.receivePhoneValidityChecking(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.DO_CHECK_EMAIL)) {
			DataManager.receiveEmailValidityChecking(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_MERCHANT_REQUEST)) {
			DataManager.receiveMerchantRequest(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_COMMENT_REQUEST)) {
			DataManager.receiveCommentRequest(received_data);
		} else if (this.action.equals(BoxboxEnum.Action.REQUEST_SHARE)) {
			DataManager.receiveShareResult(received_data);
		}
	}
}
