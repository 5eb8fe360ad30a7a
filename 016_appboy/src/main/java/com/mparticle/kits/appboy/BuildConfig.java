package com.mparticle.kits.appboy;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.appboy";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_CODE = "20220218";
}
