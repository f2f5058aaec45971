/*
 * Holds one comment entry. Unlike ChatroomHistory it has no ORMLite annotations and is a plain
 * object.
 */
package com.melvafen.pack0.modelclasses;

public class LatestComments {
	


    public String profilepic;
    public int userstatus;
    public String chatid;
    public String useranonymousname;
    public String comment;
    public String timezone;
    public String chattime;
    public String chatroom_name;
    public String userfirstname;
    public String userid;
    public String username;
    public String parentchatid;
    public String usertype;


    public String chatroomid;
    public String chat_type;
    public String chatdate,imageurl;
    /**
     * Set alongside imageurl. The class itself never derives it.
     */
    public boolean isImageChat;

    public int votestatus;
    public int votecount;

    /**
     * The fields from here down mirror names of derived fields in ChatroomHistory and live on the
     * same object as the server values.
     */
    public  boolean isPostAnonymous, isUserOwnPost;
    public int proccesedVoteCountColor,anonymousImageFromDrawable;
    /**
     * chatdatetime has no counterpart field in ChatroomHistory.
     */
    public String chatdatetime , proccedChatMessage, proccesedUserName;
    
}
