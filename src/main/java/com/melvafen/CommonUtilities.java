package com.melvafen;

import android.content.Context;
import android.content.Intent;

/**
 * Shared GCM constants and helpers.
 */
public final class CommonUtilities {

    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String DISPLAY_MESSAGE_ACTION =
    		"com.melvafen.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "MELVAFEN GCM";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // The action string must match the one the UI's receiver registers for, or the broadcast
        // reaches nobody. The text travels under EXTRA_MESSAGE.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
