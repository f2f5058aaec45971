/*
 * Describes one university entry, mixing fields read from a reply with fields that hold processed
 * display values.
 */
package com.melvafen.pack0.modelclasses;

import com.google.gson.annotations.SerializedName;

public class University
{
	
    public String universityId; 
	public String universityName;
	public String universityAddress;
	
	public String universityStatus;
	public int univercityStatus;
	
	/**
	 * Gson fills this field from the key UniversityRegistrationCount rather than from the field's
	 * own name.
	 */
	@SerializedName("UniversityRegistrationCount")
	public String universityRegistrationCount;
	
	public int univercityLockCount;
	
	public String proccssedUnivercityText;
	public int proccssedBtnResource;
	public int proccessedTExtColor;

}
