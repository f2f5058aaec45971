/*
 * Persists one reply-history row through ORMLite. Server fields and fields named proccesed or
 * procced share the same table.
 */
package com.melvafen.pack0.modelclasses;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ChatReplayHistory {
	/**
	 * Primary key column. Nothing in this class assigns it, so callers must fill it before saving.
	 */
	@DatabaseField(id = true)
	public String strUniqueReplyId;
	
	/**
	 * Gson reads this from the JSON key chat_type. The other fields use their own names as keys.
	 */
	@SerializedName("chat_type")
	@DatabaseField
	public String chatType;

	@DatabaseField
	public String comment, timezone, chattime, chatdate, chatid, profilepic,
			username, userfirstname, userid, useranonymousname,
			likestatus, parentChatid, chatroomid, likecount, imageurl;
	@DatabaseField
	public int userstatus, votecount, votestatus, replycount,
			anonymousImageFromDrawable, proccesesChatid,
			proccesedVoteCountColor;

	@DatabaseField
	public boolean isImageChat, isPostAnonymous, isUserOwnPost,
			isBlockedUserPost;

	@DatabaseField
	public String proccedChatMessage, strProccesesBlockedUserId,
			proccesedUserName, usertype;
}
