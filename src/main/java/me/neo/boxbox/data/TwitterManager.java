/*
 * Runs a Twitter sign-in over OAuth and keeps the resulting twitter4j client. getAuthorizationURL
 * has the signpost provider fetch a request token, which the static consumer keeps, and returns
 * the URL the user must visit. twitterInit(String) must come after it, pairing the returned token
 * with that kept secret so twitter4j can trade it for an access token. twitterInit(AccessToken)
 * skips the exchange for a token already held. The client sits in a static field, so every init
 * replaces it for all instances, and getTwitterInstance returns null before the first one.
 */
package me.neo.boxbox.data;

import me.neo.boxbox.util.BoxboxEnum;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterManager {

	/**
	 * Static, unlike access_token, so it holds the client from whichever instance ran an init
	 * last.
	 */
	private static Twitter twitter;

	private static final String CONSUMER_KEY = BoxboxEnum.Twitter.CONSUMER_KEY;
	private static final String CONSUMER_SECRET = BoxboxEnum.Twitter.CONSUMER_SECRET;

	private final static CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
			CONSUMER_KEY, CONSUMER_SECRET);
	private final static CommonsHttpOAuthProvider provider = new CommonsHttpOAuthProvider(
			BoxboxEnum.Twitter.REQUEST_TOKEN_URL, BoxboxEnum.Twitter.ACCESS_TOKEN_URL,
			BoxboxEnum.Twitter.AUTHORIZE_URL);

	private AccessToken access_token;

	public String getAuthorizationURL() throws OAuthMessageSignerException,
			OAuthNotAuthorizedException, OAuthExpectationFailedException,
			OAuthCommunicationException {
		return provider.retrieveRequestToken(consumer, BoxboxEnum.Twitter.CALL_BACK_URL);

	}

	public AccessToken getAccessToken() {
		return access_token;
	}

	public void twitterInit(String token) throws TwitterException {
		// Builds the request token with its own secret, kept by the consumer since getAuthorizationURL.
		twitterInit(new RequestToken(token, consumer.getTokenSecret()));
	}

	public void twitterInit(RequestToken token) throws TwitterException {
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		// If the exchange throws TwitterException, access_token keeps its old value, but the
		// static client has already been replaced by one that has no token.
		this.access_token = twitter.getOAuthAccessToken(token);

		twitter.setOAuthAccessToken(this.access_token);
	}

	public void twitterInit(AccessToken accToken) {
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		this.access_token = accToken;
		twitter.setOAuthAccessToken(accToken);
	}

	public static Twitter getTwitterInstance() {
		return twitter;
	}
}
