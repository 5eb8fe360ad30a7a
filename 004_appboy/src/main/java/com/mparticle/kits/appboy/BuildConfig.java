package com.mparticle.kits.appboy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mparticle.kits.appboy";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20191211;
  public static final String VERSION_NAME = "";
  public static final String BUILD_TYPE = "release";
}
