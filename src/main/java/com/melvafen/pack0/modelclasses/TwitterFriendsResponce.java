/*
 * Bundles three lists of Twitter friend names, profile entries and ids with a Twitter client
 * instance.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

import twitter4j.Twitter;

public class TwitterFriendsResponce {
	
	public ArrayList<String> muserNamesList;
	public ArrayList<String> userProfileList;
	public ArrayList<Long> muserIdsList;
	
	public Twitter mTwitter;
	
	
	/**
	 * Stores the given list references as passed, without copying, so later changes to those lists
	 * show through here.
	 */
	public TwitterFriendsResponce(ArrayList<String> muserNamesList, ArrayList<String> userProfileList,ArrayList<Long> muserIdsList, Twitter mTwitter) {
		
		this.muserNamesList = muserNamesList;
		this.userProfileList = userProfileList;
		this.muserIdsList = muserIdsList;
		this.mTwitter = mTwitter;
		
	}

}
