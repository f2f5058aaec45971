/*
 * Carries a vote count and vote status for a chat, with user, chatroom, command type, timezone and
 * date fields.
 */
package com.melvafen.pack0.modelclasses;

public class VoteResponce {
	
public int votecount;
public int votestatus;
public int userid;
public String chatid;
public String chatroomid;
public String commandtype;

public String timezone;
public String chatdate;

}
