/*
 * Holds a status code and message with a list of vote and reply counts, one entry per chat_id.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class UpdatedVoteCountResponce {

public Status Status;
public ArrayList<VoteHistory> VoteHistory;

public class VoteHistory
{
	public int vote_count;
	public int chat_id;
	public int reply_count;
}

public class Status
{
	public int status;
	public String statusMsg;
}
}
