package com.mparticle.kits.googleanalyticsfirebase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final java.lang.String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.googleanalyticsfirebase";
    public static final java.lang.String BUILD_TYPE = "release";
    public static final String VERSION_CODE = "20221018";
}
