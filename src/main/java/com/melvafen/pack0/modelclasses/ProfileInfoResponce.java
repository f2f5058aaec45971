/*
 * Holds one user's profile details with a status code and message, and has no logic of its own.
 */
package com.melvafen.pack0.modelclasses;

public class ProfileInfoResponce {
	
public UserDetails UserDetails;
public Status Status;

public class Status
{
	public int status;
	public String statusMsg;
}

public class UserDetails
{
	public String userId;
	public String userFirstName;
	public String userName;
	public String userAnonymousName;
	public String userEmail;
	public String profilePic;
	public String userBio;
	/**
	 * Post counts are strings while the vote counts below are ints, so code that compares or sums
	 * them must parse these first.
	 */
	public String numberOfPosts;
	public String numberOfAnonymousPosts;
	public int numberOfAnnonymousUpvotes;
	public int numberOfRealUpvotes;
	public int numberOfAnnonymousDownvotes;
	public int numberOfRealDownvotes;
	public String facebook_link;
	public String twitter_link;
	public String instagram_link;
}

}
