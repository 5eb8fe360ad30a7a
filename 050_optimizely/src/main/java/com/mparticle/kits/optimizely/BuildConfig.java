package com.mparticle.kits.optimizely;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.mparticle.kits.optimizely";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 20190206;
    public static final String VERSION_NAME = "";
    public static final boolean DEBUG = false;
}
