package com.melvafen.pack0.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app preferences in one file under numeric keys. Each key keeps one Java type:
 * Integer, Boolean or String (every key not listed below is a String).
 */
public class MyPrefManager {

	private static final String PREF_FILE = "melvafen_prefs";

	// user id (-1 = nobody logged in), university status and id, badge counts, anonymous up-votes
	private static final int[] INT_KEYS = { 1, 9, 10, 31, 32, 33, 34 };
	// share-to-Twitter pending, Twitter/Facebook/Instagram linked
	private static final int[] BOOLEAN_KEYS = { 15, 20, 21, 28 };

	private static boolean isIn(int[] keys, int key) {
		for (int k : keys) {
			if (k == key) {
				return true;
			}
		}
		return false;
	}

	private static SharedPreferences getPrefs(Context mContext) {
		return mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns an Integer, a Boolean or a String (null when unset, except bio and profile pic "" and
	 * anonymous post count "0").
	 */
	public static Object getData(Context mContext, int key) {
		SharedPreferences mPrefs = getPrefs(mContext);
		String strKey = String.valueOf(key);
		if (isIn(INT_KEYS, key)) {
			return mPrefs.getInt(strKey, key == 1 ? -1 : 0);
		}
		if (isIn(BOOLEAN_KEYS, key)) {
			return mPrefs.getBoolean(strKey, false);
		}
		String strDefault = null;
		if (key == 19 || key == 22) {
			strDefault = "";
		} else if (key == 24) {
			strDefault = "0";
		}
		return mPrefs.getString(strKey, strDefault);
	}

	/**
	 * Stores value under key with the key's type; null on a String key removes it.
	 */
	public static void saveData(Context mContext, int key, Object value) {
		SharedPreferences.Editor mEditor = getPrefs(mContext).edit();
		String strKey = String.valueOf(key);
		if (isIn(INT_KEYS, key)) {
			mEditor.putInt(strKey, (Integer) value);
		} else if (isIn(BOOLEAN_KEYS, key)) {
			mEditor.putBoolean(strKey, (Boolean) value);
		} else if (value == null) {
			mEditor.remove(strKey);
		} else {
			mEditor.putString(strKey, value.toString());
		}
		mEditor.commit();
	}
}
