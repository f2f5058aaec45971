/*
 * Holds a status and a list of university entries whose counts and ids are strings.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class LeaderboardResponce {
	


  public Status Status;
  public ArrayList<UniversityList> UniversityList;

  

  public class Status {

      /**
       * A Number rather than an int, so callers must call intValue or similar before comparing it.
       */
      public Number status;
      public String statusMsg;


  }

  public class UniversityList {


      public String universityStatus;
      /**
       * The only field in this entry whose name starts with a capital letter.
       */
      public String UniversityRegistrationCountWithK;
      public String universityRegistrationCount;
      public String universityAddress;
      public String universityId;
      public String universityName;


  }
}
