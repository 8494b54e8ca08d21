package com.velberio.plant;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
