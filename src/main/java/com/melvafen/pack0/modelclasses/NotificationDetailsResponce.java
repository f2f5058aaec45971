/*
 * Holds a status code and message plus one user's vote, chat and tag notification settings, each
 * kept as a string.
 */
package com.melvafen.pack0.modelclasses;

public class NotificationDetailsResponce {
	
public Status Status;
public NotificationStatus NotificationStatus;

public class NotificationStatus
{
	public String voteNotificationStatus;
	public String chatNotificationStatus;
	public String tagNotificationStatus;
	public String userId;
}

public class Status
{
	public int status;
	public String statusMsg;
}

}
