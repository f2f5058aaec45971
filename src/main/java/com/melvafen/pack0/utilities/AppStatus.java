/*
 * Keeps one lazily created shared instance, whose isOnline passes the given context straight to
 * Utilities.isOnline.
 */
package com.melvafen.pack0.utilities;

import android.content.Context;

public class AppStatus {

	private static AppStatus mInstance;

	public static AppStatus getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new AppStatus();
		}
		return mInstance;
	}

	public boolean isOnline(Context mContext) {
		return Utilities.isOnline(mContext);
	}
}
