/*
 * onCreate picks the post type, then either posts at once with the stored token or has
 * Twitter_Handler log in first, and the login listener posts on success. PostTwittTask reads
 * isShareFromChat and the static Twitter_Handler.twitterObj, so the handler must be built before
 * the task runs. On every outcome the activity shows a toast and finishes: a failed login resets
 * the token and closes, and the task closes once its post has succeeded or failed.
 */
package com.melvafen.pack7.twitterlogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;

import java.io.File;

import twitter4j.StatusUpdate;

/**
 * Posts on Twitter and closes: the app promotion, or, when started from a chat (extra
 * KEY_SHARE_FROM_CHAT, pref 15), the post's screenshot attachment.jpg with the text. Logs in
 * through Twitter_Handler first when no token is stored.
 */
public class Screen2SharingImageOnTwitterActivity extends Activity {

	private static final String TWT_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWT_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String SHARE_TEXT = "Check out MelvaFen. It's literally the easiest way to connect "
			+ "with everyone on campus: http://www.campus-app.example";
	/** A post's screenshot goes out with the text the chat screens share a post with */
	private static final String SHARE_POST_TEXT = "MelvaFen. \nCheck out MelvaFen for smart phones! "
			+ "Download it today from http://www.sample-download.example";

	private final String TAG = "SharingImageOnTwitterActivity";
	private Twitter_Handler mTwitter;
	private boolean isShareFromChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored flag is cleared right after it is read, so a later start without the extra
		// posts the promotion text.
		isShareFromChat = getIntent().hasExtra(KeyConstants.KEY_SHARE_FROM_CHAT)
				|| (Boolean) MyPrefManager.getData(this, 15);
		MyPrefManager.saveData(this, 15, false);

		// The constructor sets the static twitterObj and hands it any stored token, and
		// PostTwittTask posts through that object.
		mTwitter = new Twitter_Handler(this, TWT_CONSUMER_KEY, TWT_SECRET_KEY);
		mTwitter.setListener(mTwLoginDialogListener);
		if (mTwitter.hasAccessToken()) {
			new PostTwittTask().execute();
		} else {
			mTwitter.authorize();
		}
	}

	/**
	 * After an error the token is reset, so the next share asks for login again.
	 */
	private final Twitter_Handler.TwDialogListener mTwLoginDialogListener = new Twitter_Handler.TwDialogListener() {
		@Override
		public void onError(String value) {
			Utilities.showToast(Screen2SharingImageOnTwitterActivity.this, "Login Failed");
			mTwitter.resetAccessToken();
			finish();
		}

		@Override
		public void onComplete(String value) {
			new PostTwittTask().execute();
		}
	};

	/**
	 * Shows a progress dialog that cannot be cancelled while the status goes out off the UI
	 * thread, then reports the returned text.
	 */
	class PostTwittTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(Screen2SharingImageOnTwitterActivity.this);
			pDialog.setMessage("Posting to Twitter...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				StatusUpdate statusUpdate = new StatusUpdate(isShareFromChat ? SHARE_POST_TEXT : SHARE_TEXT);
				if (isShareFromChat) {
					// Only a chat share attaches the image, read from attachment.jpg at the root
					// of external storage.
					statusUpdate.media(new File(Environment.getExternalStorageDirectory(), "attachment.jpg"));
				}
				Twitter_Handler.twitterObj.updateStatus(statusUpdate);
				return "Successfully posted on Twitter";
			} catch (Exception e) {
				Logger.logger(TAG, "updateStatus failed " + e);
				// Prefixing with "" turns a null message into "null", so contains cannot throw;
				// any message holding "duplicate" selects the duplicate text.
				if (("" + e.getMessage()).contains("duplicate")) {
					return "Posting Failed because of Duplicate message...";
				}
				return "Ooopss..!!! Failed to update on Twitter.";
			}
		}

		@Override
		protected void onPostExecute(String status) {
			pDialog.dismiss();
			Utilities.showToast(Screen2SharingImageOnTwitterActivity.this, status);
			finish();
		}
	}
}
