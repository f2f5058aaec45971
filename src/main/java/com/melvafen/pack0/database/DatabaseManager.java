/*
 * Reads and writes Chatroom and ChatroomHistory rows through the DAOs of its own DatabaseHelper.
 * init must run before getInstance returns anything but null. Single-row changes go through the
 * DAO by entity, while bulk deletes and column updates use ORMLite builders with a where clause.
 * Most methods print and swallow errors and return null, zero or an empty list, so callers cannot
 * tell a failure from an empty result. History queries skip rows flagged isBlockedUserPost, and
 * updateChathistory(String, boolean) sets that flag.
 */
package com.melvafen.pack0.database;

import android.content.Context;

import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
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
import java.util.concurrent.Callable;

public class DatabaseManager
{
	private static DatabaseManager instance;

	private DatabaseHelper helper;
	/**
	 * Row cap for getLastChatObject, which needs only the newest row.
	 */
	private static long LIMIT = 1;

	public static void init(Context ctx)
	{
		if(null == instance)
		{
			// Only the first call builds the instance; a second Context is ignored.
			instance = new DatabaseManager(ctx);
		}
	}

	public static DatabaseManager getInstance()
	{
		return instance;
	}

	private DatabaseManager(Context ctx)
	{
		helper = new DatabaseHelper(ctx);
	}

	private DatabaseHelper getHelper()
	{
		return helper;
	}

	public void addChatroom(Chatroom chatroom)
	{
		try
		{
			getHelper().getChatroomDio().create(chatroom);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

	}

	public void addChatroomHistoryObject(ChatroomHistory chathistory)
	{
		try
		{
			getHelper().getChathistiryDio().create(chathistory);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

	}

	public int getChathistirySize()
	{
		List<ChatroomHistory> chatroomHistory = null;
		try
		{
			chatroomHistory = getHelper().getChathistiryDio().queryForAll();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		// Counts by loading every history row; a failed query counts as 0.
		return (chatroomHistory == null ? 0 : chatroomHistory.size());
	}

	public int getHistorySizeWithId(String strChatroomId)
	{
		List<ChatroomHistory> rows = null;
		try
		{
			QueryBuilder<ChatroomHistory, Integer> queryBuilder = getHelper().getChathistiryDio().queryBuilder();
			queryBuilder.where().eq("chatroomid", strChatroomId);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		int retValue = 0;

		if(rows != null)
		{
			retValue = rows.size();
		}

		return retValue;
	}

	public void deleteRows(String chatroomId, String userId, String userType, String anonymousName)
	{
		DeleteBuilder<ChatroomHistory, Integer> deleteBuilder = getHelper().getChathistiryDio().deleteBuilder();
		try
		{
			// Keeps the user's rows whose anonymous name equals anonymousName. For example, with
			// rows named X and Y and anonymousName X, only Y is deleted.
			deleteBuilder.where().eq("chatroomid", chatroomId).and().eq("userid", userId).and().eq(
					"usertype", userType).and().ne("useranonymousname", anonymousName);
			deleteBuilder.delete();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteFlaggedPosts(String chatroomId, String chatid)
	{
		DeleteBuilder<ChatroomHistory, Integer> deleteBuilder = getHelper().getChathistiryDio().deleteBuilder();
		try
		{
			deleteBuilder.where().eq("chatroomid", chatroomId).and().eq("chatid", chatid);
			deleteBuilder.delete();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteUserPostPosts(String userID)
	{
		DeleteBuilder<ChatroomHistory, Integer> deleteBuilder = getHelper().getChathistiryDio().deleteBuilder();
		try
		{
			deleteBuilder.where().eq("userid", userID);
			deleteBuilder.delete();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteHistoryWithId(String strChatroomID)
	{
		DeleteBuilder<ChatroomHistory, Integer> deleteBuilder = getHelper().getChathistiryDio().deleteBuilder();
		try
		{
			deleteBuilder.where().eq("chatroomid", strChatroomID);
			deleteBuilder.delete();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void updateProfilePic(String userId, String profilePicUrl)
	{
		try
		{
			UpdateBuilder<ChatroomHistory, Integer> updateBuilder = getHelper().getChathistiryDio()
					.updateBuilder();
			updateBuilder.updateColumnValue("profilepic", profilePicUrl);// your column name to be updated and its value
			Where<ChatroomHistory, Integer> where = updateBuilder.where();
			where.in("userid", userId);
			PreparedUpdate<ChatroomHistory> upd = updateBuilder.prepare();
			// in with a single value matches like eq, so every history row of that user gets the
			// new picture URL. Any error is dropped without being printed.
			getHelper().getChathistiryDio().update(upd);
		}
		catch(Exception e)
		{

		}
	}

	public void addChatroomInBatch(final List<Chatroom> chatroomList)
	{
		try
		{
			// callBatchTasks lets ORMLite run the inserts as one batch. An exception from any
			// create stops the loop and reaches the catch below, so later list items are not
			// inserted.
			getHelper().getChatroomDio().callBatchTasks(new Callable<Object>()
			{
				@Override
				public Object call() throws Exception
				{
					for(int i = 0; i < chatroomList.size(); i++)
					{
						getHelper().getChatroomDio().create(chatroomList.get(i));
					}
					return null;
				}
			});

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public Chatroom getChatroomWithId(int chatroomId)
	{
		Chatroom chatroom = null;
		try
		{
			// Looks up by the Integer primary key, not by the chatroomId column; no row gives
			// null.
			chatroom = getHelper().getChatroomDio().queryForId(chatroomId);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		return chatroom;
	}

	public List<ChatroomHistory> getHistoryWithAnonymousUserName(String strAnonymousUserNAme)
	{
		List<ChatroomHistory> rows = new ArrayList<>();
		try
		{
			QueryBuilder<ChatroomHistory, Integer> queryBuilder = getHelper().getChathistiryDio().queryBuilder();
			// Only rows with usertype "A" match. The list starts empty, so a failed query returns
			// an empty list, not null.
			queryBuilder.where().eq("useranonymousname", strAnonymousUserNAme).and().eq("usertype", "A");
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return rows;
	}

	public void deleteChathistory(ChatroomHistory chathistory)
	{
		try
		{
			getHelper().getChathistiryDio().delete(chathistory);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}


	public ArrayList<String> getArrayListOfChatroonIds()
	{
		// getChatroomWithType returns null for no rows, hence the checks below. Type 1 ids come
		// first, then type 3, each group in descending comment count.
		ArrayList<Chatroom> chatroomListAll = getChatroomWithType(3);
		ArrayList<Chatroom> chatroomListMy = getChatroomWithType(1);
		ArrayList<String> chatroomIds = new ArrayList<>();

		if(chatroomListMy != null)
		{
			for(Chatroom chatroom : chatroomListMy)
			{
				chatroomIds.add(chatroom.chatroomId);
			}
		}
		if(chatroomListAll != null)
		{
			for(Chatroom chatroom : chatroomListAll)
			{
				chatroomIds.add(chatroom.chatroomId);
			}
		}

		return chatroomIds;
	}


	public void updatechatroom(int chtroomId, int type)
	{
		try
		{
			UpdateBuilder<Chatroom,Integer> updateBuilder = helper.getChatroomDio().updateBuilder();
			updateBuilder.updateColumnValue("chatroomType", type); // your column name to be updated and its value
			Where<Chatroom, Integer> where = updateBuilder.where();
			where.in("chatroomId",chtroomId);
			PreparedUpdate<Chatroom> upd = updateBuilder.prepare();
			helper.getChatroomDio().update(upd);
		}catch(Exception e)
		{

		}
	}

	public ArrayList<Chatroom> getChatroomWithType(int chatroomType)
	{
		ArrayList<Chatroom> chatroomList = null;
		List<Chatroom> rows = null;
		try
		{
			QueryBuilder<Chatroom, Integer> queryBuilder = getHelper().getChatroomDio().queryBuilder();
			queryBuilder.where().eq("chatroomType", chatroomType);
			// false means descending, so the chatroom with the most comments comes first.
			queryBuilder.orderBy("chatroomCommentCount", false);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(rows != null)
		{
			chatroomList = new ArrayList<>(rows);

			// An empty result becomes null, so callers get either null or a non-empty list.
			if(chatroomList.size() == 0)
			{
				chatroomList = null;
			}
		}

		return chatroomList;
	}

	public ArrayList<Chatroom> getMyChatrooms()
	{
		ArrayList<Chatroom> chatroomList = null;
		List<Chatroom> rows = null;
		try
		{
			QueryBuilder<Chatroom, Integer> queryBuilder = getHelper().getChatroomDio().queryBuilder();
			// Unlike getArrayListOfChatroonIds, types 1 and 3 are merged into one list ordered by
			// comment count alone.
			queryBuilder.where().eq("chatroomType", 1).or().eq("chatroomType", 3);
			queryBuilder.orderBy("chatroomCommentCount", false);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		if(rows != null)
		{
			chatroomList = new ArrayList<>(rows);

			if(chatroomList.size() == 0)
			{
				chatroomList = null;
			}
		}

		return chatroomList;
	}


	public void updateChatroom(Chatroom chatroom)
	{
		try
		{
			// Deleting matches on the id. If it throws, the re-add is skipped; a failed re-add is
			// only printed inside addChatroom.
			getHelper().getChatroomDio().delete(chatroom);
			addChatroom(chatroom);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public int getDatabaseSize()
	{
		List<Chatroom> rows = new ArrayList<>();
		try
		{
			rows = getHelper().getChatroomDio().queryForAll();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		// Counts chatroom rows only; rows starts empty, so a failed query gives 0.
		return rows.size();
	}

	public void deleteChatroomWithType(int type)
	{
		// Loads the rows of that type, then deletes them by id in one DAO call.
		deleteChatrooms(getChatroomWithType(type));
	}

	public void deleteChatroom(Chatroom chatroom)
	{
		try
		{
			getHelper().getChatroomDio().delete(chatroom);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteChatrooms(List<Chatroom> chatlist)
	{
		try
		{
			getHelper().getChatroomDio().delete(chatlist);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public List<ChatroomHistory> getHistoryWithId(String strChatroomId)
	{
		List<ChatroomHistory> rows = null;
		try
		{
			QueryBuilder<ChatroomHistory, Integer> queryBuilder = getHelper().getChathistiryDio().queryBuilder();
			// Rows of posts from blocked users are left out; results come in ascending
			// proccesesChatid.
			queryBuilder.where().eq("chatroomid", strChatroomId).and().eq("isBlockedUserPost",false);
			queryBuilder.orderBy("proccesesChatid", true);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return rows;
	}

	public List<ChatroomHistory> getLatestHistoryithId(String strChatroomId)
	{
		List<ChatroomHistory> rows = null;
		try
		{
			QueryBuilder<ChatroomHistory, Integer> queryBuilder = getHelper().getChathistiryDio().queryBuilder();
			// Runs the same query as getHistoryWithId.
			queryBuilder.where().eq("chatroomid", strChatroomId).and().eq("isBlockedUserPost",false);
			queryBuilder.orderBy("proccesesChatid", true);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return rows;
	}


	public void updateChathistory(String strBlockedUserId, boolean flagValue)
	{
		try
		{
			UpdateBuilder<ChatroomHistory,Integer> updateBuilder = helper.getChathistiryDio().updateBuilder();
			updateBuilder.updateColumnValue("isBlockedUserPost", flagValue); // your column name to be updated and its value
			Where<ChatroomHistory, Integer> where = updateBuilder.where();
			where.in("strProccesesBlockedUserId",strBlockedUserId);
			PreparedUpdate<ChatroomHistory> upd = updateBuilder.prepare();
			helper.getChathistiryDio().update(upd);
		}catch(Exception e)
		{

		}
	}

	public ChatroomHistory getLastChatObject(String strChatroomId)
	{
		List<ChatroomHistory> rows = new ArrayList<>();
		try
		{
			QueryBuilder<ChatroomHistory, Integer> queryBuilder = getHelper().getChathistiryDio().queryBuilder();
			queryBuilder.where().eq("chatroomid", strChatroomId).and().eq("isBlockedUserPost",false);;
			// Descending order with a limit of 1 gives the highest proccesesChatid; for ids 5, 9
			// and 12 this returns 12.
			queryBuilder.orderBy("proccesesChatid", false);
			queryBuilder.limit(LIMIT);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// rows starts as an empty list, so a failed query gives null here rather than an
		// exception.
		ChatroomHistory chatroomHistory = rows.size() == 0 ? null : rows.get(0);

		return chatroomHistory;
	}

	public ChatroomHistory getHistoryObjectWithId(String strUniqueId)
	{
		List<ChatroomHistory> rows = null;
		try
		{
			QueryBuilder<ChatroomHistory, Integer> queryBuilder = getHelper().getChathistiryDio().queryBuilder();
			queryBuilder.where().eq("strUniqueId", strUniqueId);
			rows = queryBuilder.query();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// No match or a failed query gives null; with several matches the first returned row wins.
		if(rows != null && rows.size() > 0)
		{
			return rows.get(0);
		}
		return null;
	}

	public void updateChathistory(ChatroomHistory chathistory)
	{
		try
		{
			// Delete by id, then insert; a failed insert is only printed inside
			// addChatroomHistoryObject, after the old row is gone.
			getHelper().getChathistiryDio().delete(chathistory);
			addChatroomHistoryObject(chathistory);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

	}

	public void cleareTable() throws SQLException
	{
		ConnectionSource connection = helper.getConnectionSource();
		// Chatrooms are cleared first; if that throws, history is left as it was and the error
		// reaches the caller.
		TableUtils.clearTable(connection, Chatroom.class);
		TableUtils.clearTable(connection, ChatroomHistory.class);
	}

}
