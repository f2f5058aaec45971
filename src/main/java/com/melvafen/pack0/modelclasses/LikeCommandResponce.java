/*
 * Flat holder of eight string fields, counts included, with no nested status.
 */
package com.melvafen.pack0.modelclasses;

public class LikeCommandResponce {
	


    public String likestatus, likecount, chatdate, timezone,
            commandtype, chatroomid, chatid, userid;

}
