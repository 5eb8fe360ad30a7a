package com.mparticle.kits.optimizely;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public final static String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.optimizely";
    public final static String BUILD_TYPE = "release";
    public final static String VERSION_CODE = "20240206";
}
