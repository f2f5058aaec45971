package com.melvafen.pack7.twitterlogin;

import android.app.Activity;
import android.net.Uri;

import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter login through OAuth. The token is kept by TwitterSession, so a later screen finds it
 * through hasAccessToken. The listener is called on the UI thread.
 */
public class Twitter_Handler {

	public static Twitter twitterObj;

	/** Twitter's service, reached through the one server setting */
	public static final String TWITTER_URL = "http://" + ServiceClient.SERVER + "/twitter/";
	private static final String CALLBACK_URL = "melvafen-twitter://callback";
	private final String TAG = "Twitter_Handler";

	private Activity mActivity;
	private TwitterSession mSession;
	private TwDialogListener mListener;

	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public Twitter_Handler(Activity activity, String consumerKey, String consumerSecret) {
		mActivity = activity;
		mSession = new TwitterSession(activity);
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthRequestTokenURL(TWITTER_URL + "oauth/request_token")
				.setOAuthAuthorizationURL(TWITTER_URL + "oauth/authorize")
				.setOAuthAccessTokenURL(TWITTER_URL + "oauth/access_token")
				.setRestBaseURL(TWITTER_URL + "1.1/")
				.setUploadBaseURL(TWITTER_URL + "upload/1.1/");
		twitterObj = new TwitterFactory(builder.build()).getInstance();
		AccessToken accessToken = mSession.getAccessToken();
		if (accessToken != null) {
			twitterObj.setOAuthAccessToken(accessToken);
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		return mSession.getAccessToken() != null;
	}

	/**
	 * twitter4j refuses a new request token while an access token is set, so both are cleared.
	 */
	public void resetAccessToken() {
		mSession.resetAccessToken();
		twitterObj.setOAuthAccessToken(null);
	}

	/**
	 * Gets a request token, opens the authorize page and takes the oauth_verifier from its
	 * redirect to CALLBACK_URL, then trades it for the access token. Runs off the UI thread.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					RequestToken requestToken = twitterObj.getOAuthRequestToken(CALLBACK_URL);
					HttpURLConnection connection = (HttpURLConnection) new URL(TWITTER_URL + "oauth/authorize?oauth_token=" + requestToken.getToken()).openConnection();
					connection.setInstanceFollowRedirects(false);
					String redirect = connection.getHeaderField("Location");
					connection.disconnect();
					if (redirect == null || !redirect.startsWith(CALLBACK_URL)) {
						throw new Exception("no redirect to the callback: " + redirect);
					}
					String verifier = Uri.parse(redirect).getQueryParameter("oauth_verifier");
					AccessToken accessToken = twitterObj.getOAuthAccessToken(requestToken, verifier);
					mSession.storeAccessToken(accessToken, accessToken.getScreenName());
					postResult(true, accessToken.getScreenName());
				} catch (Exception e) {
					Logger.logger(TAG, "authorize failed " + e);
					postResult(false, "" + e.getMessage());
				}
			}
		}.start();
	}

	private void postResult(final boolean isSuccess, final String value) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mListener == null) {
					return;
				}
				if (isSuccess) {
					mListener.onComplete(value);
				} else {
					mListener.onError(value);
				}
			}
		});
	}
}
