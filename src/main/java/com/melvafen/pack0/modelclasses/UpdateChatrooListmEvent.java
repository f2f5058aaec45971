/*
 * Holds a status code and message plus a list of DM entries. Each entry has user ids, a profile
 * picture, comment text, chat date and time, and chatroom details, all as strings.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class UpdateChatrooListmEvent {
	
	
public Status Status;

public ArrayList<DMList> DMList;

public class DMList
{
	public String dmusername;
	public String blocked_user_id;
	public String userid;
	public String dmid;
	public String timezone;
	public String dmprofilepic;
	public String dmuserid;
	public String comment;
	public String chattime;
	public String chatdate;
	public String chatroom_name;
	public String dm_user_type;
	public String dmstatus;
	public String chatroom_id;
	public String user_type;
	
}

public class Status
{
	public String statusMsg;
	public int status;
}

}
