/*
 * Holds a nested status and a single string, ChatPic.
 */
package com.melvafen.pack0.modelclasses;

public class ImageUploadResponce {
	 public Status Status;
	 public String ChatPic;
		
	public class Status {
		  
	    public int status;
	    public String statusMsg;


	}
}
