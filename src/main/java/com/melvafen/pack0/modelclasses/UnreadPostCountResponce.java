package com.melvafen.pack0.modelclasses;

/**
 * This is responce class to receive the responce from server
 */
public class UnreadPostCountResponce {
public int status; 
public String lastpost;
public int totalpost; 
public String commandtype;
public String chatroomid;
public String chatDateTime;
public int unreadpostcount;
public String statusmsg;
/**
 * newscount is an int here, unlike the string in NotificationCountResponce.
 */
public int newscount;
}
