/*
 * Holds a status code and message, with University entries split into an unlocked list and a
 * locked list.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class UnivercitySearchResponce {
	
public Status Status;
public ArrayList<University> UnlockUniversityList;
public ArrayList<University> LockUniversityList;

public class Status
{
	public int status;
	public String statusMsg;
}

}
