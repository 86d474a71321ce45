package com.aldevo.caralarm1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
