package com.belberen.xdorders;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.belberen.xdorders";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "original";
    public static final int VERSION_CODE = 160;
    public static final String VERSION_NAME = "2.17.1";
}
