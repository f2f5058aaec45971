/*
 * Holds a status code and message plus a list of tagged-user entries.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class TaggedUserListResponce {

	public Status Status;
	public ArrayList<TaggedUserList> TaggedUserList;
	
	
	/**
	 * One tagged user, with identity strings, an anonymity flag and image fields. It is
	 * non-static, so building one directly needs an enclosing TaggedUserListResponce instance.
	 */
	public class TaggedUserList
	{
		public String userId;
		public boolean isPostAnonymous;
		public String userFirstName; 
		public String userName; 
		public String proccesedUserName; 
		public String userAnonymousname; 
		public String userType;
		public String profile_pic;
		
		
		public boolean isImagePresent;
		public int anonymousImageFromDrawable;
		public int profileImageDrawable;
	}
	
	public class Status
	{
		public int status;
		public String statusMsg;
	}
}
