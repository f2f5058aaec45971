/*
 * Holds a status code and message together with a list of University entries.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class SearchUnivercityListResponce{

		
	public Status Status;   
	public ArrayList<University> UniversityList;
	
	
	public class Status
	{
		public int status;   
		public String statusMsg; 
	}
}
