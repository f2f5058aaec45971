/*
 * Holds a list of news entries with a status block that also carries totalRecords and start
 * counts.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class UserNewsResponce {
	
	public Status Status;
	public ArrayList<News> News;

	public class Status
		{
		public int status;
		public int totalRecords;
		public int start;
		public String statusMsg;
		}
	
	/**
	 * One news item: its sender, chatroom and chat ids, comment text and date time. Most fields
	 * are strings, and activeStatus is an int.
	 */
	public class News
	{
		public String chatroomName;
		public String fromProfilePic;
		public String type;
		public String chatroomId;
		public String fromUserName;
		public String chatType;
		public String chatComment;
		public String fromUserStatus;
		public String fromUserType;
		public int activeStatus;
		public String parentchatid;
		public String chatId;
		public String timezone;
		public String chatdatetime;
		public String fromUserId;
	}
}
