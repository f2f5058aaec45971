/*
 * Carries one nested Status object with an int code and a message string.
 */
package com.melvafen.pack0.modelclasses;

public class BlockUserResponse {
	
	public Status Status;
	public class Status {
		public int status;
		public String statusMsg;
	}

}
