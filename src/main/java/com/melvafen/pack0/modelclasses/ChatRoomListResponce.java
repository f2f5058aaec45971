/*
 * Holds a status and a list of Chatroom entries.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class ChatRoomListResponce {
	public Status Status;
	public ArrayList<Chatroom> ChatroomList;
	
	public class Status {
		public int status;
		public String statusMsg;
	}
	
	/**
	 * Three distinct int codes, 1 to 3, one for each list kind named by the constants.
	 */
	public static final int CHATROOM_TYPE_ALL = 2, CHATROOM_TYPE_AWAY = 3,
			CHATROOM_TYPE_MY = 1;

}
