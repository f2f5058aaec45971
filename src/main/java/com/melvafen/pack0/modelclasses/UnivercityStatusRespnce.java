/*
 * Holds a status code and message, one university's details and a push-notification setting kept
 * as a string.
 */
package com.melvafen.pack0.modelclasses;

public class UnivercityStatusRespnce {
	
public Status Status;
public UniversityDetail UniversityDetail;
public String UniversityPushNotificationStatus;

public class Status
{
	public int status;    
	public String statusMsg;
}

public class UniversityDetail
{
	
	public String universityId;    
	public String universityName; 
	/**
	 * The users count is a string, so numeric use needs parsing.
	 */
	public String universityUsersCount; 
	public String universityStatus;
	public String universityAddress;
	public String universityEmailId; 
}

}
