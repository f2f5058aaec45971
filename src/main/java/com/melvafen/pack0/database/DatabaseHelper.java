/*
 * Opens the app's SQLite file through ORMLite, creates the four entity tables on first open, and
 * hands out one DAO per entity. Each getter fetches its DAO on first use and caches it in a field,
 * so later calls reuse it. If the fetch fails, the error is printed and null is returned, and the
 * next call tries again. resetDio clears three of the cached DAOs and then deletes the file.
 */
package com.melvafen.pack0.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.modelclasses.ChatReplayHistory;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "melvafen.sqlite";
	/**
	 * When the stored file has a lower version than this, SQLiteOpenHelper calls onUpgrade on the
	 * next open before any query runs.
	 */
	private static final int DATABASE_VERSION = 11;
	private Dao<Chatroom, Integer> chatroomDio = null;
	private Dao<ChatroomHistory, Integer> chathistoryDio = null;
	private Dao<BlockedUser,Integer> blockedUserDio=null;
	private Dao<ChatReplayHistory, Integer> chatreplyhistoryDio = null;
	private Context mContext;

	public DatabaseHelper(Context context)
	{
		// A null cursor factory keeps SQLite's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	public void resetDio()
	{
		chatroomDio = null;
		chathistoryDio = null;
		blockedUserDio = null;
		// With the fields set to null, the getters call getDao again the next time they are used.
		mContext.deleteDatabase(DATABASE_NAME);
	}

	/**
	 * Runs when the file does not exist yet, and again on the next open after it failed.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			TableUtils.createTable(connectionSource, Chatroom.class);
			TableUtils.createTable(connectionSource, ChatroomHistory.class);
			TableUtils.createTable(connectionSource, BlockedUser.class);
			TableUtils.createTable(connectionSource, ChatReplayHistory.class);
		}
		catch(SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Android's SQLException is unchecked; rethrowing it makes the open fail instead of
			// continuing with tables missing.
			throw new RuntimeException(e);
		}
		catch(java.sql.SQLException e)
		{
			// The open fails, so the managers see a failed query.
			throw new SQLException("Can't create database", e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			List<String> allSql = new ArrayList<String>();

			// Statements run in list order on the open database; one that throws stops the rest
			// and fails the open through the catch below.
			for(String sql : allSql)
			{
				db.execSQL(sql);
			}
		}
		catch(SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(), "exception during onUpgrade", e);
			throw new RuntimeException(e);
		}
	}

	public Dao<Chatroom, Integer> getChatroomDio()
	{
		if(null == chatroomDio)
		{
			try
			{
				chatroomDio = getDao(Chatroom.class);
			}
			catch(java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}

		return chatroomDio;
	}

	public Dao<ChatroomHistory, Integer> getChathistiryDio()
	{
		if(null == chathistoryDio)
		{
			try
			{
				chathistoryDio = getDao(ChatroomHistory.class);
			}
			catch(java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}

		return chathistoryDio;
	}


	public Dao<ChatReplayHistory, Integer> getChatReplyhistiryDio()
	{
		if(null == chatreplyhistoryDio)
		{
			try
			{
				chatreplyhistoryDio = getDao(ChatReplayHistory.class);
			}
			catch(java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}

		return chatreplyhistoryDio;
	}


	public Dao<BlockedUser, Integer> getBlcokedUserDio()
	{
		if(null == blockedUserDio)
		{
			try
			{
				// A failed getDao leaves the field null, so the next call retries instead of
				// caching the error.
				blockedUserDio = getDao(BlockedUser.class);
			}
			catch(java.sql.SQLException e)
			{
				e.printStackTrace();
			}
		}

		return blockedUserDio;
	}

}
