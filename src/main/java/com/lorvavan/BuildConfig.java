package com.lorvavan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
