/*
 * Carries a status and a list of chatroom entries whose fields, distance included, are all
 * strings.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class CreateChatRoomResponce {
	
	
	
	public Status Status;
	public ArrayList<ChatroomList> ChatroomList;
	
	  public class Status {

          public int status;
          public String statusMsg;

      }


      public class ChatroomList {

          public String chatroomDescription;
          public String chatroomId;
          public String chatroomName;
          public String chatroomDistance;
          public String chatroomLogo;

      }

}
