/*
 * Keeps one DatabaseHelper behind a process-wide singleton and runs ORMLite inserts, queries,
 * updates and deletes on the ChatReplayHistory table through the DAO that helper returns. init
 * must run before getInstance, or getInstance returns null. Both lookups filter on chatroom,
 * parent chat and the blocked-user flag. Three update methods replace a row by deleting it and
 * creating it again. Every method except cleareTable catches its exceptions, so callers cannot
 * tell a failed write from a successful one.
 */
package com.melvafen.pack0.database;

import android.content.Context;

import com.melvafen.pack0.modelclasses.ChatReplayHistory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReplyHistoryDatabaseManager {
	
	private DatabaseHelper helper;

	/**
	 * Set only by init, and only the first time init sees it null.
	 */
	private static ReplyHistoryDatabaseManager instance;



	/**
	 * Row cap for getLastReplyHistoryObj; at 1, that query returns at most one row.
	 */
	private static long LIMIT=1;


	/**
	 * Later calls do nothing, even with a different Context, because the helper is built only
	 * while instance is null.
	 */
	public static void init(Context ctx) {
		if (instance == null) {
			instance = new ReplyHistoryDatabaseManager(ctx);
		}
	}

	/**
	 * Returns null until init has run at least once.
	 */
	public static ReplyHistoryDatabaseManager getInstance() {
		return instance;
	}

	private ReplyHistoryDatabaseManager(Context ctx) {
		helper = new DatabaseHelper(ctx);
	}

	private DatabaseHelper getHelper() {
		return helper;
	}



	// CHAT
	public void addChatReplyHistoryObject(ChatReplayHistory chatreplyhistory) {
		try {
			// On SQLException the stack trace is printed and the method returns normally, so the
			// row may not exist afterwards.
			getHelper().getChatReplyhistiryDio().create(
					chatreplyhistory);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns non-blocked replies under one parent in one chatroom, highest proccesesChatid first.
	 * Returns an empty list when the query throws.
	 */
	public List<ChatReplayHistory> getLatestReplyHistoryithId(String strChatroomId,String parentChatid){
		List<ChatReplayHistory> rows= new ArrayList<ChatReplayHistory>();
		try {
			QueryBuilder<ChatReplayHistory, Integer> queryBuilder = getHelper().getChatReplyhistiryDio()
					.queryBuilder();
			// All three conditions are joined with AND, so a row must match both ids and have
			// isBlockedUserPost false.
			queryBuilder.where()
					.eq("chatroomid", strChatroomId)
					.and().eq("isBlockedUserPost", false)
					.and().eq("parentChatid",parentChatid);
			queryBuilder.orderBy("proccesesChatid", false);
			rows = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}


	/**
	 * The query has a limit of 1 and no ordering, so at most one row comes back and the size-1
	 * index picks that row. Returns null when nothing matches or the query throws.
	 */
	public ChatReplayHistory getLastReplyHistoryObj(String strChatroomId,String parentChatid){

		List<ChatReplayHistory> rows= new ArrayList<ChatReplayHistory>();
		try {
			QueryBuilder<ChatReplayHistory, Integer> queryBuilder = getHelper().getChatReplyhistiryDio()
					.queryBuilder();
			// Uses the same filters as getLatestReplyHistoryithId, but without orderBy, so the
			// database decides which matching row comes first.
			queryBuilder.where().eq("chatroomid", strChatroomId)
					.and().eq("parentChatid",parentChatid)
					.and().eq("isBlockedUserPost", false);
			queryBuilder.limit(LIMIT);

			rows = queryBuilder.query();
		} catch (Exception e) {
			e.printStackTrace();
		}


		return rows.size()==0 ? null :rows.get(rows.size()-1);
	}




	/**
	 * Removes this user's rows in the chatroom with the same userid and usertype whose
	 * useranonymousname differs from anonymousName; rows already stored under that name are kept.
	 */
	public void deleteRows(String chatroomId,String userId, String userType, String anonymousName) {

		DeleteBuilder<ChatReplayHistory, Integer> deleteBuilder =  getHelper().getChatReplyhistiryDio().deleteBuilder(); 
		try {
			deleteBuilder.where().eq("chatroomid", chatroomId).and().eq("userid",userId).and().eq("usertype", userType).and().ne("useranonymousname", anonymousName);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets profilepic on every row whose userid equals userId, across all chatrooms. in() with one
	 * value acts as equality, and any exception is dropped without a trace.
	 */
	public void updateProfilePic(String userId,String profilePicUrl) {

		try {
			UpdateBuilder<ChatReplayHistory, Integer> updateBuilder=  getHelper().getChatReplyhistiryDio().updateBuilder();
			updateBuilder.updateColumnValue("profilepic", profilePicUrl);
			Where<ChatReplayHistory, Integer> where = updateBuilder.where();
			where.in("userid", userId);
			// build the update statement
			PreparedUpdate<ChatReplayHistory> upd = updateBuilder.prepare();
			getHelper().getChatReplyhistiryDio().update(upd);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes every row matching both chatroomid and chatid.
	 */
	public void deleteFlaggedPosts(String chatroomId, String chatid) {

		DeleteBuilder<ChatReplayHistory, Integer> deleteBuilder =  getHelper().getChatReplyhistiryDio().deleteBuilder(); 
		try {
			deleteBuilder.where().eq("chatroomid", chatroomId).and().eq("chatid",chatid);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same delete as deleteFlaggedPosts.
	 */
	public void deleteFlaggedReplies(String chatroomId, String chatid) {

		DeleteBuilder<ChatReplayHistory, Integer> deleteBuilder =  getHelper().getChatReplyhistiryDio().deleteBuilder(); 
		try {
			deleteBuilder.where().eq("chatroomid", chatroomId).and().eq("chatid",chatid);
			deleteBuilder.delete();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Deletes every row by this user in every chatroom, whatever its usertype.
	 */
	public void deleteUserPostPosts(String userID) {

		DeleteBuilder<ChatReplayHistory, Integer> deleteBuilder =  getHelper().getChatReplyhistiryDio().deleteBuilder(); 
		try {
			deleteBuilder.where().eq("userid", userID);
			deleteBuilder.delete();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DAO delete matches the object by its id, then the same object is inserted again. If delete
	 * throws, the insert is skipped. If the insert fails, addChatReplyHistoryObject catches it and
	 * the old row stays deleted.
	 */
	public void updateChathistory(ChatReplayHistory chathistory) {

		try {
			getHelper().getChatReplyhistiryDio().delete(
					chathistory);
			addChatReplyHistoryObject(chathistory);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the row with the same delete-then-create steps as
	 * updateChathistory(ChatReplayHistory).
	 */
	public void updateReplyAfter(ChatReplayHistory chathistory) {

		try {
			getHelper().getChatReplyhistiryDio().delete(
					chathistory);
			addChatReplyHistoryObject(chathistory);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets isBlockedUserPost to flagValue on rows whose strProccesesBlockedUserId equals
	 * strBlockedUserId. With true, those rows drop out of both lookups, which ask for false.
	 */
	public void updateChathistory(String strBlockedUserId,boolean flagValue) {

		try {
			UpdateBuilder<ChatReplayHistory, Integer> updateBuilder=  getHelper().getChatReplyhistiryDio().updateBuilder();
			updateBuilder.updateColumnValue("isBlockedUserPost", flagValue);
			Where<ChatReplayHistory, Integer> where = updateBuilder.where();
			where.in("strProccesesBlockedUserId", strBlockedUserId);
			// build the update statement
			PreparedUpdate<ChatReplayHistory> upd = updateBuilder.prepare();
			getHelper().getChatReplyhistiryDio().update(upd);
		} catch (Exception e) {
		}
	}

	/**
	 * Empties the table but keeps its schema. Unlike the other methods, SQLException reaches the
	 * caller.
	 */
	public void cleareTable() throws SQLException{
		ConnectionSource connection = this.helper.getConnectionSource();

		TableUtils.clearTable(connection, ChatReplayHistory.class);
	}

	/**
	 * Same delete-then-create replacement as updateChathistory(ChatReplayHistory).
	 */
	public void updateChathistoryforVote(ChatReplayHistory chathistory) {

		try {
			getHelper().getChatReplyhistiryDio().delete(
					chathistory);
			addChatReplyHistoryObject(chathistory);

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}



}
