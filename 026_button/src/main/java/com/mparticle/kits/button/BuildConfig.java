package com.mparticle.kits.button;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String APPLICATION_ID = "com.mparticle.kits.button";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "";
    public static final int VERSION_CODE = 20200304;
}
