/*
 * Holds a status and a list of FAQ entries whose question, answer and id are all strings.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class FAQResponce {


    public Status Status;
    public ArrayList<FaqList> FaqList;

  
    public class FaqList {

        public String answer;
        public String question;
        public String faqId;

    }


    public class Status {

        public int status;
        public String statusMsg;

    }

}
