/*
 * Names of the app's custom permissions, kept as string constants.
 */
package com.melvafen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melvafen.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.melvafen.permission.MAPS_RECEIVE";
    }
}
