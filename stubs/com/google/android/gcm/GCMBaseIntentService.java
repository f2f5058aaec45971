// Stand-in for GCMBaseIntentService of the GCM client library (gcm.jar): an IntentService that hands GCM intents
// (registration results and received messages) to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Dispatches each GCM intent by action to the app's callbacks, saving or clearing the registration
 * id through GCMRegistrar first; unlike the GCM library, it releases no wake lock after handling
 * an intent.
 */
public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String EXTRA_UNREGISTERED = "unregistered";

	private static final String EXTRA_ERROR = "error";

	private static final String EXTRA_SPECIAL_MESSAGE = "message_type";

	private static final String VALUE_DELETED_MESSAGES = "deleted_messages";

	private static final String EXTRA_TOTAL_DELETED = "total_deleted";

	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
		mSenderIds = senderIds;
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected abstract void onError(Context context, String errorId);

	/** Returning true registers again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
			} else if (error != null) {
				if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && onRecoverableError(context, error)) {
					// Registers again at once, where the GCM library schedules the retry after a
					// growing backoff.
					GCMRegistrar.register(context, mSenderIds);
				} else {
					onError(context, error);
				}
			}
		} else if (ACTION_MESSAGE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				if (total != null) {
					onDeletedMessages(context, Integer.parseInt(total));
				}
			} else {
				onMessage(context, intent);
			}
		}
	}
}
