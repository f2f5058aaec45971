// Stand-in for Session of the Facebook SDK 3.x. There is no Facebook login service here: opening signs in the
// stand-in user Request answers for at once, without a login screen, and tells the callbacks on the main
// thread. The token is kept in SharedPreferences like the SDK's token cache, so a new Session finds it
// (CREATED_TOKEN_LOADED) until closeAndClearTokenInformation().
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	private static final String PREFERENCES = "com.facebook.SessionStandIn";

	private static final String KEY_TOKEN = "token";

	private static final String KEY_SAVED_STATE = "com.facebook.Session.state";

	private static Session sActiveSession;

	private final Context mContext;

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private SessionState mState;

	public interface StatusCallback {

		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Session build() {
			return new Session(mContext);
		}
	}

	/** The stand-in user grants every permission asked for. */
	public static final class OpenRequest {

		private StatusCallback mCallback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}
	}

	public Session(Context context) {
		mContext = context.getApplicationContext();
		mState = getPreferences().contains(KEY_TOKEN) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			setActiveSession(session);
			session.open(new OpenRequest(activity).setCallback(callback));
			return session;
		}
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && bundle != null) {
			bundle.putString(KEY_SAVED_STATE, session.mState.name());
		}
	}

	/** Restores a session put in the bundle by saveSession, or returns null. The token cache is the stand-in's own. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		String state = bundle == null ? null : bundle.getString(KEY_SAVED_STATE);
		if (state == null) {
			return null;
		}
		Session session = new Session(context);
		session.mState = SessionState.valueOf(state);
		if (callback != null) {
			session.addCallback(callback);
		}
		return session;
	}

	public final void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	private void open(OpenRequest openRequest) {
		if (openRequest.mCallback != null) {
			addCallback(openRequest.mCallback);
		}
		if (!getPreferences().contains(KEY_TOKEN)) {
			getPreferences().edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).commit();
		}
		setState(SessionState.OPENED);
	}

	/** There is no login screen whose result could be taken. */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return true;
	}

	public final void closeAndClearTokenInformation() {
		getPreferences().edit().remove(KEY_TOKEN).commit();
		setState(SessionState.CLOSED);
	}

	public final boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public final boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public final SessionState getState() {
		return mState;
	}

	public final void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback)) {
			mCallbacks.add(callback);
		}
	}

	public final void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	private void setState(final SessionState state) {
		mState = state;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, null);
				}
			});
		}
	}

	private SharedPreferences getPreferences() {
		return mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
