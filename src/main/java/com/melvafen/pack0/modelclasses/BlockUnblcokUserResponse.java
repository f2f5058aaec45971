/*
 * Holds a block or unblock result as flat public fields, with no logic.
 */
package com.melvafen.pack0.modelclasses;

public class BlockUnblcokUserResponse { 
	public String commandtype, blockedanonymousname, blockedtotype,
			blockedusername, statusmsg;
	public int status, blockeduserid;

}
