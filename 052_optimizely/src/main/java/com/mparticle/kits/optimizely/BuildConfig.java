package com.mparticle.kits.optimizely;

public final class BuildConfig {
  /** Whether or not this is a debug build */
  public static final boolean DEBUG = false;
  /** The Java package name of the library being built. */
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.optimizely";
  /** The current library version number */
  public static final String VERSION_CODE = "20220309";
  /** The build type of this build */
  public static final String BUILD_TYPE = "release";
}
