/*
 * Keeps blocked-user rows in the local SQLite database through the ORMLite DAO that DatabaseHelper
 * provides. init must run before getInstance returns anything but null. Each operation goes
 * through that helper and prints and swallows SQL errors, so callers get null or zero instead of
 * an exception.
 */
package com.melvafen.pack0.database;

import android.content.Context;

import com.melvafen.pack0.modelclasses.BlockedUser;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class BlockedUserDatabaseManager
{
	private static BlockedUserDatabaseManager instance;

	private DatabaseHelper helper;

	public static void init(Context ctx)
	{
		// Only the first call builds the instance; later calls with another Context are ignored.
		if(null == instance)
		{
			instance = new BlockedUserDatabaseManager(ctx);
		}
	}

	public static BlockedUserDatabaseManager getInstance()
	{
		return instance;
	}

	private BlockedUserDatabaseManager(Context ctx)
	{
		helper = new DatabaseHelper(ctx);
	}

	private DatabaseHelper getHelper()
	{
		return helper;
	}

	public void addBlcokedUsetoDatabase(BlockedUser blockedUser)
	{
		try
		{
			getHelper().getBlcokedUserDio().create(blockedUser);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

	}

	public void updateBlockedUser(BlockedUser blockedUser)
	{
		try
		{
			// Deleting matches on the object's id. If the delete throws, the insert is skipped; a
			// failed insert is only printed inside addBlcokedUsetoDatabase, after the old row is
			// gone.
			getHelper().getBlcokedUserDio().delete(blockedUser);
			addBlcokedUsetoDatabase(blockedUser);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteBlockedUser(BlockedUser blockedUser)
	{
		try
		{
			getHelper().getBlcokedUserDio().delete(blockedUser);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public BlockedUser getBlockedUserWithId(String strUniqueId)
	{
		List<BlockedUser> blockedUser = null;
		try
		{
			blockedUser = getHelper().getBlcokedUserDio().queryForEq("strUniqueId", strUniqueId);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		// Null means either a failed query or no match; when several rows match, the first one
		// returned wins.
		if (blockedUser != null && blockedUser.size() > 0)
		{
			return blockedUser.get(0);
		}

		return null;
	}

	public List<BlockedUser> getAllBlockesUserList()
	{
		List<BlockedUser> rows = null;
		try
		{
			rows = getHelper().getBlcokedUserDio().queryForAll();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		return rows;
	}

	public int getBlockedUserListSize()
	{
		List<BlockedUser> rows = null;
		try
		{
			// Counts by loading every row; a failed query gives 0.
			rows = getHelper().getBlcokedUserDio().queryForAll();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		int retval = 0;

		if (null != rows)
		{
			retval = rows.size();
		}

		return retval;
	}
	
	public void cleareBlockedUserTableTable() throws SQLException
	{
		ConnectionSource connection = helper.getConnectionSource();
		// Removes all rows but keeps the table; unlike the other methods, errors reach the caller.
		TableUtils.clearTable(connection, BlockedUser.class);
	}
}
