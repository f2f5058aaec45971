/*
 * Flat holder for an int status plus a command type, ids and a message.
 */
package com.melvafen.pack0.modelclasses;

public class DeletePostResponce {
	
	public int status;

	public String commandtype, chatid,chatroomid,statusmsg;
}
