/*
 * Groups a status, a list of ChatroomHistory entries and five log lists. Each log entry carries
 * one or two values: a flagged chat id, a reply flagged chat id, a deleted user id, an anonymous
 * name with its user id, or a profile picture with its user id.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class ChatRoomHistoryResponce {
	

    public  Status Status;
	
	
	  public   ArrayList<ChatroomHistory> ChatroomHistory;
    public ArrayList<FlaggedLog> FlaggedLog;
    public ArrayList<ReplyFlaggedLog> ReplyFlaggedLog;
    public ArrayList<DeleteLog> DeleteLog;
    public ArrayList<AnonymousLog> AnonymousLog;
    public ArrayList<ProfileLog> ProfileLog;

	    /**
	     * Sets only the status and the history list. The five log lists stay null unless something
	     * else fills them.
	     */
	    public ChatRoomHistoryResponce(Status mStatus,
                                       ArrayList<ChatroomHistory> mChatroomHistory) {
	        ChatroomHistory = mChatroomHistory;
	        Status = mStatus;
		}
	  
	    public class FlaggedLog {
        public int flaggedchatid;
    }

    public class ReplyFlaggedLog {
        public int flaggedchatid;
    }

    public class DeleteLog {
        public int deleteduserid;
    }

    /**
     * Fields here use snake_case, unlike the camelCase fields nearby, so their names must match
     * the source keys exactly.
     */
    public class AnonymousLog {
        public int anonymous_user_id;
        public String anonymous_name;
    }

    public class ProfileLog {
        public int user_id;
        public String profile_pic;
    }

    public   class Status {
	        public String lastSeen,lastChatId;
	        public int status;
	        public  String statusMsg;
	    }
}
