package com.evrifen.mdandroid.uc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
