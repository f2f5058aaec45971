/*
 * Persists one chatroom message as an ORMLite row. Server fields and proccesed fields share the
 * table, and chatType comes from the JSON key chat_type.
 */
package com.melvafen.pack0.modelclasses;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChatroomHistory {
	/**
	 * Key column. Nothing here assigns it, so it must be set before the object is stored.
	 */
	@DatabaseField(id = true)
	public String strUniqueId;

    /**
     * An int column kept separately from the String chatroomid below.
     */
    @DatabaseField public int proccesedChatroomId;

	@SerializedName("chat_type")
	@DatabaseField
	public String chatType;

	@DatabaseField
	public String comment, timezone, chattime, chatdate, chatid, profilepic,
			username, userfirstname, userid, useranonymousname, chatroomid,imageurl;

    @DatabaseField
    public int userstatus, votecount, votestatus, replycount, anonymousImageFromDrawable, proccesesChatid, proccesedVoteCountColor,dmrealstatus,dmannonymousstatus;

    @DatabaseField
    public String proccedChatMessage,strProccessedReplyCountText, strProccesesBlockedUserId, proccesedUserName,usertype;

    @DatabaseField
    public boolean isImageChat,isPostAnonymous,isUserOwnPost,isBlockedUserPost;

}
