/*
 * Opens the URL passed in the "url" intent extra in a JavaScript-enabled WebView and watches each
 * page load; once a loading URL carries both oauth_token and oauth_verifier, the activity hands
 * that URL back to its caller as result data with RESULT_OK and closes.
 */
package me.neo.boxbox.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.neo.boxbox.R;

public class BrowserActivity extends Activity {
	
	private WebView web_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity_layout);
		web_view = (WebView)findViewById(R.id.browser_activity_webview);
		web_view.getSettings().setJavaScriptEnabled(true);
		// The key "url" must match the extra set by whoever starts this activity.
		String auth_url = getIntent().getStringExtra("url");
		web_view.setWebViewClient(new WebBrowserClient());
		web_view.loadUrl(auth_url);
		Toast.makeText(getApplicationContext(), auth_url, Toast.LENGTH_LONG).show();
	}
	
	private class WebBrowserClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Toast.makeText(getApplicationContext(), url, Toast.LENGTH_LONG).show();
			// Returning false lets the WebView follow the link, the redirect to the callback included;
			// the URL is also shown.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Intent data = new Intent("result");
			// Both parameters must be present; a URL with only one of them keeps loading and
			// leaves the result unset.
			if(url.contains("oauth_token") && url.contains("oauth_verifier")){
				data.setData(Uri.parse(url));
				BrowserActivity.this.setResult(RESULT_OK, data);
				BrowserActivity.this.finish();
			}
		}
	}
}
