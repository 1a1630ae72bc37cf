package com.renlenia.cardson;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
