// Stand-in for WebDialog of the Facebook SDK 3.x. No web page is shown: show() carries the dialog's action out at once
// as a POST Request ("feed" -> me/feed, "apprequests" -> me/apprequests) and tells the listener on the
// main thread with the new id ("post_id" for a feed post, else "request").
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class WebDialog {

	private final Session mSession;

	private final String mAction;

	private final Bundle mParameters;

	private final OnCompleteListener mListener;

	public interface OnCompleteListener {

		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {

		private final Session mSession;

		private final String mAction;

		private final Bundle mParameters;

		private OnCompleteListener mListener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			mSession = session;
			mAction = action;
			mParameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mSession, mAction, mParameters, mListener);
		}
	}

	public static class FeedDialogBuilder extends Builder {

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}

	private WebDialog(Session session, String action, Bundle parameters, OnCompleteListener listener) {
		mSession = session;
		mAction = action;
		mParameters = parameters;
		mListener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = new Request(mSession, "me/" + mAction, mParameters, HttpMethod.POST, null).executeAndWait();
				if (mListener == null) {
					return;
				}
				if (response.getError() != null) {
					mListener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
					return;
				}
				Bundle values = new Bundle();
				values.putString("feed".equals(mAction) ? "post_id" : "request", response.getGraphObject().getInnerJSONObject().optString("id"));
				mListener.onComplete(values, null);
			}
		});
	}
}
