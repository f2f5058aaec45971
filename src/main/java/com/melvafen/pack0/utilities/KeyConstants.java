/*
 * String keys for Intent extras passed between screens. Sender and receiver must use the same
 * constant. Screen3ChatRoomHistoryActivity, for example, reads KEY_CHAT_ROOM_ID and
 * KEY_CHAT_ROOM_NAME, and only checks KEY_CALLED_FROM_NOTIFICATIONS for presence.
 * KEY_SHARE_FROM_CHAT is also sent as its own value.
 */
package com.melvafen.pack0.utilities;

/**
 * Intent extra keys. Every value is distinct; each key holds its own name.
 */
public class KeyConstants {

	public static final String DM_USER_TYPE = "DM_USER_TYPE";
	public static final String IS_PROFILE_FROM_CHAT = "IS_PROFILE_FROM_CHAT";
	public static final String KEY_ACTIVTY_HEADER = "KEY_ACTIVTY_HEADER";
	public static final String KEY_ANONYMOUS_USER_NAME = "KEY_ANONYMOUS_USER_NAME";
	public static final String KEY_APP_UNDER_MAINTANANCE = "KEY_APP_UNDER_MAINTANANCE";
	public static final String KEY_ATTACHED_IMAGE_URL = "KEY_ATTACHED_IMAGE_URL";
	public static final String KEY_CALLED_FROM_NEWS_SCRENN = "KEY_CALLED_FROM_NEWS_SCRENN";
	public static final String KEY_CALLED_FROM_NOTIFICATIONS = "KEY_CALLED_FROM_NOTIFICATIONS";
	/**
	 * KEY_CHATROOM_ID and KEY_CHAT_ROOM_ID are different strings, so an extra put under one is not
	 * found under the other.
	 */
	public static final String KEY_CHATROOM_ID = "KEY_CHATROOM_ID";
	public static final String KEY_CHAT_ROOM_ID = "KEY_CHAT_ROOM_ID";
	public static final String KEY_CHAT_ROOM_NAME = "KEY_CHAT_ROOM_NAME";
	public static final String KEY_DM_ID = "KEY_DM_ID";
	public static final String KEY_DM_USER_NAME = "KEY_DM_USER_NAME";
	public static final String KEY_NAVIGATION_URL = "KEY_NAVIGATION_URL";
	public static final String KEY_PARENT_CHAT_ID = "KEY_PARENT_CHAT_ID";
	public static final String KEY_REAL_USER_NAME = "KEY_REAL_USER_NAME";
	public static final String KEY_SHARE_FROM_CHAT = "KEY_SHARE_FROM_CHAT";
	public static final String KEY_UNIVERCITY_COUNT = "KEY_UNIVERCITY_COUNT";
	public static final String KEY_UNIVERCITY_NAME = "KEY_UNIVERCITY_NAME";
	public static final String KEY_UPDATE_APP = "KEY_UPDATE_APP";
	public static final String KEY_USER_BIO = "KEY_USER_BIO";
	public static final String KEY_USER_ID = "KEY_USER_ID";
}
