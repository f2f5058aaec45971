/*
 * Holds a reply's status code and message next to a count of nearby friends, as plain public
 * fields with no logic.
 */
package com.melvafen.pack0.modelclasses;

public class NearByFriendsResponce {
	
public Status Status;
public NearByFriends NearByFriends;

public class Status
{
	public int status;
	public String statusMsg;
}

public class NearByFriends
{
	public int nearByCount;
}

}
