/*
 * Wraps a status, whose values beyond the code are strings, and a list of ChatroomHistory entries.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class LatestChatroomHistoryResponce {

		public Status Status;
		public ArrayList<ChatroomHistory> ChatroomHistory;
		
		/**
		 * Stores both arguments as given, without copying them.
		 */
		public LatestChatroomHistoryResponce(Status status,
				ArrayList<ChatroomHistory> chatroomHistory) {
			
			ChatroomHistory=chatroomHistory;
			Status=status;
		}

		public class Status {
			 
			public String statusMsg,lastSeen,lastChatId;
			public int status;


		}
}
