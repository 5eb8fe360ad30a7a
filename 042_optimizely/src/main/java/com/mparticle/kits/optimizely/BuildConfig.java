package com.mparticle.kits.optimizely;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.optimizely";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_CODE = "20240412";
}
