/*
 * Carries a status plus one notification setting, whose values, including the minutes value, are
 * all strings.
 */
package com.melvafen.pack0.modelclasses;

public class ChatRoomSettings {
	public Status Status;
	public NotificationStatus NotificationStatus;
	public class Status  {
		public int status;
		public String statusMsg;
	}

	public class NotificationStatus {

		public String notificationStatus,afterminutesValue,chatroomId,type,userId;

	}

}
