package com.mparticle.kits.button;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /** Whether the build type is debug or not. */
  public static final boolean DEBUG = false;
  /** Package name of this library. */
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.button";
  /** Current plugin version code. */
  public static final String VERSION_CODE = "20260127";

  public static final String BUILD_TYPE = "release";
}
