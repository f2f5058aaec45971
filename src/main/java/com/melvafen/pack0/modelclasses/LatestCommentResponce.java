/*
 * Holds a status, with int TotalRecords and Start values, plus a list of LatestComments.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class LatestCommentResponce {
	


  public Status Status;
  public ArrayList<LatestComments> LatestComments;

  public class Status {

      public int status;
      public String statusMsg;
      public int TotalRecords;
      public int Start;


  }
}
