/*
 * Shows a progress dialog that cannot be cancelled, makes sure a Facebook session is open, posts
 * the stored screenshot with a fixed message, then toasts the outcome and finishes. onCreate posts
 * right away if a session is already open. Otherwise it opens one, and statusCallback posts once
 * the state turns to opened. onActivityResult passes the login result back to the session, which
 * is what lets that callback fire. Every outcome, whether success, request error, missing file or
 * closed session, ends in showResultAndFinish.
 */
package com.melvafen.pack1.chatroom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Posts the screenshot of a post (attachment.jpg, written by Utilities.takeScreenShot) to the
 * user's Facebook photos through the active session, opening it first when needed, and closes.
 */
public class Screen5ShareImageOnFacebookActivity extends Activity {

	private static final String SHARE_TEXT = "Check out MelvaFen. It's literally the easiest way to connect "
			+ "with everyone on campus: http://www.campus-app.example";

	private final String TAG = "ShareImageOnFacebookActivity";
	private ProgressDialog pDialog;
	/**
	 * Stays true for the life of the activity, so one instance posts at most once even if the
	 * session reports opened again.
	 */
	private boolean isPosted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Posting to Facebook...");
		// Because the user cannot cancel it, the dialog stays up through any login until
		// showResultAndFinish dismisses it.
		pDialog.setCancelable(false);
		pDialog.show();
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			postImage(session);
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Field initializers run at construction, so this callback already exists when onCreate hands
	 * it to openActiveSession. A state that is neither opened nor closed, such as one still
	 * opening, is ignored.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (session.isOpened()) {
				postImage(session);
			} else if (session.isClosed()) {
				showResultAndFinish("Posting error");
			}
		}
	};

	private void postImage(Session session) {
		// A session may report more than one state change; the image goes out once
		if (isPosted) {
			return;
		}
		isPosted = true;
		Bundle params = new Bundle();
		params.putString("message", SHARE_TEXT);
		try {
			// A missing file throws FileNotFoundException, and a file shorter than its reported
			// length throws EOFException. Both are IOExceptions, handled below by ending with an
			// error toast.
			params.putByteArray("picture", readFile(new File(Environment.getExternalStorageDirectory(), "attachment.jpg")));
		} catch (IOException e) {
			Logger.logger(TAG, "no screenshot " + e);
			showResultAndFinish("Posting error");
			return;
		}
		new Request(session, "me/photos", params, HttpMethod.POST, new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() == null) {
					showResultAndFinish("Successfully posted on facebook");
				} else {
					Logger.logger(TAG, "post failed " + response.getError());
					showResultAndFinish("Posting error");
				}
			}
		}).executeAsync();
	}

	private byte[] readFile(File file) throws IOException {
		// The array is sized to the file length, and readFully either fills it completely or
		// throws, so the bytes sent are the whole file.
		byte[] data = new byte[(int) file.length()];
		DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
		inputStream.readFully(data);
		inputStream.close();
		return data;
	}

	private void showResultAndFinish(String msg) {
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		Utilities.showToast(getApplicationContext(), msg);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the login activity's result on lets the session finish opening, which in turn
		// drives statusCallback.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
