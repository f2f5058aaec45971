package com.melvafen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
