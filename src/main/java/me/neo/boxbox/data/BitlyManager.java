/*
 * Keeps a login and API key, and for each link builds a shorten request on
 * BoxboxEnum.Bitly.ShortenURL and fetches the short link with a blocking HTTP GET.
 */
package me.neo.boxbox.data;

import java.net.URLEncoder;
import java.util.HashMap;

import me.neo.boxbox.util.BoxboxEnum;
import me.neo.boxbox.util.Util;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/** Shortens links with the bit.ly API; getShortUrl throws when the shortener fails. */
public class BitlyManager {
	private String login;
	private String api_key;

	public BitlyManager(String login, String api_key) {
		this.login = login;
		this.api_key = api_key;
	}

	public String getShortUrl(String long_url) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("login", login);
		params.put("apiKey", api_key);
		// The long URL is encoded here because Util.getParameterURLWithURLPath is called in its
		// non-encoding form.
		params.put("longUrl", URLEncoder.encode(long_url, "UTF-8"));
		// The "txt" format makes the body the short link alone, which is why the result only needs
		// trimming.
		params.put("format", "txt");
		String full_url = Util.getParameterURLWithURLPath(BoxboxEnum.Bitly.ShortenURL, params);
		// Blocking network call, so it must run off the main thread; BasicResponseHandler throws
		// for any status of 300 or above.
		return new DefaultHttpClient().execute(new HttpGet(full_url), new BasicResponseHandler()).trim();
	}
}
