package com.melvafen.pack7.twitterlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.Logger;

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
				.setRestBaseURL(TWITTER_URL + "1.1/");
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
	 * Gets a request token off the UI thread, then shows the service's authorize page in a dialog.
	 */
	public void authorize() {
		new Thread() {
			@Override
			public void run() {
				try {
					final RequestToken requestToken = twitterObj.getOAuthRequestToken(CALLBACK_URL);
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							showAuthorizeDialog(requestToken);
						}
					});
				} catch (Exception e) {
					Logger.logger(TAG, "authorize failed " + e);
					postResult(false, "" + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * When the page sends the WebView to CALLBACK_URL, its oauth_verifier is traded for the access
	 * token; a callback without one (denied) or a cancelled dialog is an error.
	 */
	private void showAuthorizeDialog(final RequestToken requestToken) {
		final Dialog dialog = new Dialog(mActivity);
		WebView webView = new WebView(mActivity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				dialog.dismiss();
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					postResult(false, "authorization denied");
				} else {
					getAccessToken(requestToken, verifier);
				}
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				postResult(false, "authorization cancelled");
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		// RequestToken.getAuthorizationURL() names the real service, whatever the configuration says
		webView.loadUrl(TWITTER_URL + "oauth/authorize?oauth_token=" + requestToken.getToken());
	}

	private void getAccessToken(final RequestToken requestToken, final String verifier) {
		new Thread() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = twitterObj.getOAuthAccessToken(requestToken, verifier);
					mSession.storeAccessToken(accessToken, accessToken.getScreenName());
					postResult(true, accessToken.getScreenName());
				} catch (Exception e) {
					Logger.logger(TAG, "access token failed " + e);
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
