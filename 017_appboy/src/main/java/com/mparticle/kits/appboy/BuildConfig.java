package com.mparticle.kits.appboy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.mparticle.kits.appboy";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 20180712;
    public final static String VERSION_NAME = "";
}
