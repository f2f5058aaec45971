/*
 * Flat holder of eight string fields, with no nested status.
 */
package com.melvafen.pack0.modelclasses;

public class JoinResponce {
	

    public String commandtype, userfirstname, chatroomid, profilepic,
            chatdate, username, timezone, userid;

}
