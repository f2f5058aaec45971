/*
 * Carries a reply count with a chat id, a command type and a chatroom id.
 */
package com.melvafen.pack0.modelclasses;

public class UnredReplyCountResponce {
	
 public int replycount;
 public int chatid;
 public String commandtype;
 public String chatroomid;

}
