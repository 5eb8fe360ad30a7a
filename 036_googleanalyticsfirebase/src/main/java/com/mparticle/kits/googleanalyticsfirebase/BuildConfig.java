package com.mparticle.kits.googleanalyticsfirebase;

@SuppressWarnings("all")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.googleanalyticsfirebase";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_CODE = "20230801";
}
