/*
 * Wraps a status and a list of ChatReplayHistory rows, which Gson reads from the key
 * ChatroomHistory.
 */
package com.melvafen.pack0.modelclasses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatReplyHistoryResponse {
    public  Status Status;
  @SerializedName("ChatroomHistory")
  public   ArrayList<ChatReplayHistory> ChatroomHistory;

	/**
	 * Stores both arguments by reference, without copying and without null checks.
	 */
	public   ChatReplyHistoryResponse(Status mStatus,
			ArrayList<ChatReplayHistory> mChatroomHistory) {
        ChatroomHistory = mChatroomHistory;
        Status = mStatus;
	}

    public    class Status {
        public String lastSeen,lastChatId;
        public int status;
        public  String statusMsg;
    }



}
