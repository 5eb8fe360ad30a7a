package com.mparticle.kits.optimizely;

public final class BuildConfig {
    /** The fully-qualified package name for the library module. */
    @SuppressWarnings("unused") public static final String LIBRARY_PACKAGE_NAME = "com.mparticle.kits.optimizely";

    @SuppressWarnings("unused") public static final String BUILD_TYPE = "release";

    @SuppressWarnings("unused") public static final boolean DEBUG = false;

    @SuppressWarnings("unused") public static final String VERSION_CODE = "20240813";

}
