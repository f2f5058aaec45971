/*
 * Pairs a user id with an anonymous name, both required by the only constructor.
 */
package com.melvafen.pack0.modelclasses;

public class ChangeAnonymousUserEvent {

	public String userId, anonymousName;

	public ChangeAnonymousUserEvent(String userId, String anonymousName) {
		super();
		this.userId = userId;
		this.anonymousName = anonymousName;
	}
	
	

}
