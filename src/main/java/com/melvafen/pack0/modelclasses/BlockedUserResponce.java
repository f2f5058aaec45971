/*
 * Carries a status plus a list of blocked-user entries, whose profile values and counts are
 * strings.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class BlockedUserResponce {
	public Status Status;

	public ArrayList<BlockedUsers> BlockedUsers;

	
	public class BlockedUsers   {
	  
		public String userId;
		/**
		 * blockedStatus is the only int in each entry and starts at 0.
		 */
		public int blockedStatus = 0 ;
		public String numberOfLikes,numberOfPosts,profilePic,userAnonymousName,userEmail,userFirstName,userName;
		public String userType ;
		
	}
	
	public class Status {
		public int status;
		public String statusMsg;
	}
}
