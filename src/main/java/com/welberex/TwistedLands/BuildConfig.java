package com.welberex.TwistedLands;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
