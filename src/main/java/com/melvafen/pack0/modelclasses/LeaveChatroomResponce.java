/*
 * Holds a status whose extra inappNewsCount value is a string.
 */
package com.melvafen.pack0.modelclasses;

public class LeaveChatroomResponce {


    public Status Status;

    public class Status {


        public int status;
        public String statusMsg;
        public  String inappNewsCount;

    }
}
