/*
 * Carries a status and a UserDetails object of string profile fields, including counts and social
 * links.
 */
package com.melvafen.pack0.modelclasses;

public class EditRealProfileResponce {
	
	
    public Status Status;
    public UserDetails UserDetails;

    public class Status {
        public int status;
        public String statusMsg;

    }



    public class UserDetails {
        public String instagram_link;
        /**
         * Counts are strings here, so callers must parse them before doing arithmetic.
         */
        public String numberOfLikes;
        public String numberOfPosts;
        public String userId;
        public String userBio;
        public String userFirstName;
        public String numberOfAnonymousLikes;
        public String userName;
        public String userAnonymousName;
        public String numberOfAnonymousPosts;
        public String profilePic;
        public String userEmail;
        public String twitter_link;
        public String facebook_link;

    }

}
