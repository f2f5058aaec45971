/*
 * Holds a status and a list of DMList rows, each made of fifteen string fields.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class DmListResponce {
    public Status Status;
	
	
	  public   ArrayList<DMList> DMList;

  
  public class DMList {

      public String chatroom_id;
      /**
       * A string here, while BlockedUser keeps its user id as an int.
       */
      public String blocked_user_id;
      public String chatdate;
      public String chatroom_name;
      public String userid;
      public String dmusername;
      public String dmstatus;
      public String comment;
      public String timezone;
      public String chattime;
      public String user_type;
      public String dm_user_type;
      public String dmprofilepic;
      public String dmuserid;
      public String dmid;

  }


  public class Status {
      public int status;
      public String statusMsg;
  }
}
