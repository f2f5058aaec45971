/*
 * Carries only a nested status code and message.
 */
package com.melvafen.pack0.modelclasses;

public class EmailValidResponce {
    public Status Status;

    public class Status {


        public int status;
        public String statusMsg;


    }

}
