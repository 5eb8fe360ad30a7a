package com.mparticle.kits.appboy;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.mparticle.kits.appboy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20190222;
  public static final String VERSION_NAME = "";
  public static final boolean DEBUG = false;
}
