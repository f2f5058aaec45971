/*
 * Flat holder for an int status plus a command type, ids and a message.
 */
package com.melvafen.pack0.modelclasses;

public class DeleteReplyPostResponce {
	 public int status;
	public String commandtype, chatid, statusmsg,chatroomid;
}
