/*
 * Holds a list named data of friend entries with a picture, a name, a long uid and an int
 * selection flag starting at 0.
 */
package com.melvafen.pack0.modelclasses;

import java.util.ArrayList;

public class FriendDetailsResponse {

    public  ArrayList<data> data;

	public class data {
        public String pic_square;
        public String name;
        public long uid;
        public int isInviteSelected = 0;


    }
}
