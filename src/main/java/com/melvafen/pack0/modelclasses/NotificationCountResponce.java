/*
 * Carries news, DM and home counts with a user id, all kept as strings.
 */
package com.melvafen.pack0.modelclasses;

public class NotificationCountResponce {
	
public String newscount;
public String dmcount;
public String userid;
public String homecount;

}
