package com.mparticle.kits.appboy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.appboy";
  public static final String VERSION_CODE = "20230324";
}
