/*
 * Returns a status and a user id with an anonymous name, both strings.
 */
package com.melvafen.pack0.modelclasses;

public class EditAnonymousProfileResponce {
	
	
    public Status Status;
    public UserDetails UserDetails;

    public class Status {

        public int status;
        public String statusMsg;
    }


    public class UserDetails {

        public String anonymousname;
        public String userid;

    }
}
