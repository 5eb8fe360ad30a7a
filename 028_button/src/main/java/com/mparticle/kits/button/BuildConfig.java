package com.mparticle.kits.button;

/**
 * Automatic BuildConfig
 */
public final class BuildConfig {
  
  public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.button";
  
  public static final String BUILD_TYPE = "release";

  /**
   * The version code for this release
   */
  
  public static final String VERSION_CODE = "20260227";
    public static final boolean DEBUG = false;
  }
