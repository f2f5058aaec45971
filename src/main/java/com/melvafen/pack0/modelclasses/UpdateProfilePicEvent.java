/*
 * Carries a user id and a profile picture value, both set through the constructor.
 */
package com.melvafen.pack0.modelclasses;

public class UpdateProfilePicEvent {
	
	public String userId;
	public String profilePi;
	
	public UpdateProfilePicEvent(String userId, String profilePi) {
		super();
		this.userId = userId;
		this.profilePi = profilePi;
	}


}
