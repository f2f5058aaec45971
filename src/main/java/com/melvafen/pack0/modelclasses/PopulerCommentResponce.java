/*
 * Pairs a status code and message with a list of LatestComments entries, and holds data only.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class PopulerCommentResponce {

	public Status Status;
	public ArrayList<LatestComments> LatestComments;


	public class Status
	{
		public int status;
		public String statusMsg;
	}
}
