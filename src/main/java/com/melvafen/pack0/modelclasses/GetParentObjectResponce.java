/*
 * Wraps a status and a list of ChatroomHistory entries, with no constructor of its own.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class GetParentObjectResponce {
	

    public Status Status;
   public   ArrayList<ChatroomHistory> ChatroomHistory;

public class Status {
    public int status;
    public String statusMsg;


}
}
