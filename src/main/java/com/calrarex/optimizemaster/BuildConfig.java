package com.calrarex.optimizemaster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
