/*
 * Holds a status and a list of DMHistory entries. The status also carries an unread flag, the last
 * chat id and a last-seen value.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class DmHistoryResponce {
	
    public Status Status;
    public ArrayList<DMHistory> DMHistory;

    public class DMHistory {

        public String chatid;
        public String useranonymousname;
        public String chatdate;
        public String commandtype;
        public String userid;
        public String profilepic;
        public String comment;
        public String timezone;
        /**
         * userstatus is the only int in each entry, and every other field is a string.
         */
        public int userstatus;
        public String userfirstname;
        public String usertype;
        public String username;
        public String dmid;


    }


    public class Status {
        public int unread_flag;
        public String lastChatId;
        public int status;
        public String statusMsg;
        public String lastSeen;
    }

}
