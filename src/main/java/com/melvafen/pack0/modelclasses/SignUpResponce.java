/*
 * Holds a status code and message plus the details of a newly registered user, including the
 * university id, confirmation status and university status.
 */
package com.melvafen.pack0.modelclasses;

public class SignUpResponce {

	public Status Status;
	public UserDetails UserDetails;
	
	
	public class UserDetails
	{
		public String userId;
		public String userFirstName;
		public String userName;
		public String userAnonymousName;
		public String userEmail;
		public String universityId;
		public String confirmationStatus;
		public String profilePic;
		public String universityStatus;
	}

	public class Status
	{
		public int status;
		public String statusMsg;
	}
}
