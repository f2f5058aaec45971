/*
 * Holds a status and one DmDetails object whose fourteen fields are all strings.
 */
package com.melvafen.pack0.modelclasses;

public class CreateDmResponce {
	

    public Status Status;
    public DmDetails DmDetails;

    public class DmDetails {

        /**
         * snake_case names such as chatroom_id sit beside joined names such as dmuserid. Each name
         * has to match its source key exactly.
         */
        public String chatroom_id;
        public String dmuserid;
        public String chatdate;
        public String userid;
        public String dmstatus;
        public String comment;
        public String timezone;
        public String dmprofilepic;
        public String chattime;
        public String user_type;
        public String dmusername;
        public String dmid;
        public String dm_user_type;
        public String chatroom_name;

    }


    public class Status {

        public int status;
        public String statusMsg;


    }

}
