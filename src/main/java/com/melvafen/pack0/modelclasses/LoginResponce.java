/*
 * Holds a status and a UserDetails object. The status nests a field c of type Extra, which carries
 * its own int status.
 */
package com.melvafen.pack0.modelclasses;

public class LoginResponce {
	

    public Status Status;
    public UserDetails UserDetails;

    public class UserDetails {

        /**
         * Confirmation, login and university values are all kept as strings.
         */
        public String confirmationStatus, loginStatus, universityId;
        public String userEmail;
        public String userFirstName;
        public String userId, universityStatus;
        public String userName;
        public String facebook_link;
        public String instagram_link;
        public String twitter_link;
        public String profilePic;

    }

    public class Extra {

        public int status;
    }

    public class Status {
        public Extra c;
        public int status;
        public String statusMsg;

    }


}
