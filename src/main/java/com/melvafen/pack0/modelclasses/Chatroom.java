/*
 * Persists one chatroom as an ORMLite row keyed by chatroomId. Fields named mProccesed,
 * mStrProccesed or strProccessed are stored beside the server fields in the same row.
 */
package com.melvafen.pack0.modelclasses;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Chatroom {

	/**
	 * Unique key column, so a second object with the same id maps onto the same record.
	 */
	@DatabaseField(id = true)
	public String chatroomId;

	/**
	 * Counts and the m-prefixed values share this int column group.
	 */
	@DatabaseField
	public int chatroomType, chatroomCommentCount, chatroomMemberCount,newscount,
			mProccesedBackgroundResource, commentTextBg, mProccesedCommentBackground,
			mProccesedCommentTextColor, commentTextColor,mProccesedChatroomIcon,mProccesedPercentViewBaground,unreadMsgCount;

	@DatabaseField
	public double chatroomLat, chatroomLng;

	@DatabaseField
	public String  strProccessedLastPost, mStrProccesedUnreadMsgCount,mStrProccesedChatRoomCommentText,unreadPost,
			chatroomDistance, chatroomStatus, chatroomLogo, chatDateTime,mStrNewChatroomStatus,
			chatroomDescription, chatroomName,timeZone;

    @DatabaseField
	public boolean isCommentCountVisible, mIsToShowUnreadCount,isNewChatroomVisible;
	
}
