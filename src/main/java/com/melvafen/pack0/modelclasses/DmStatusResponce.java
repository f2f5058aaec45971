/*
 * Holds a status and one DmDetails with three int status fields plus string user and chatroom ids.
 */
package com.melvafen.pack0.modelclasses;

public class DmStatusResponce {
	
    public  Status Status;
    public   DmDetails DmDetails;

    public class DmDetails {

        public int messagestatus;
        public int dmannonymousstatus;
        public String userid;
        public int dmrealstatus;
        public String chatroomid;

    }


    public class Status {

        public int status;
        public String statusMsg;

    }

}
