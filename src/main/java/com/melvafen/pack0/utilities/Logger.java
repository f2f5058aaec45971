/*
 * Writes debug logs through android.util.Log. Prefixing "" turns a null message into the text
 * "null".
 */
package com.melvafen.pack0.utilities;

import android.util.Log;

public class Logger {

	private static final String TAG = "Melvafen";

	public static void logger(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static void logger(String msg) {
		logger(TAG, msg);
	}
}
