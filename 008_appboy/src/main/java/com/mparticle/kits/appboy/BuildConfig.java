package com.mparticle.kits.appboy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mparticle.kits.appboy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  // Field from default config.
  public static final String VERSION_NAME = "";
  // Field from default config.
  public static final int VERSION_CODE = 20181219;
}
