/*
 * Holds a status and a list of chatroom summaries with counts, coordinates and unread data.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class ChatroomResponce {
	

        /**
         * These field names start lower-case, unlike the sibling response classes, so a name-based
         * mapper matches lower-case keys here.
         */
        public Status status;
        public ArrayList<ChatroomList> chatroomList;

        public class ChatroomList {

            public String chatroomId;
            public String chatroomLogo;
            public int chatroomCommentCount;
            public int chatroomMemberCount;
            public String chatroomName;
            public String chatroomStatus;
            public double chatroomLat;
            public double chatroomLng;
            /**
             * unreadPost is a string, while unreadMsgCount below is an int.
             */
            public String unreadPost;
            public int unreadMsgCount;


        }

        public class Status {

            public int status;
            public String statusMsg;

        }

}
