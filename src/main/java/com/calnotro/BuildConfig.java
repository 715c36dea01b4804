package com.calnotro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.calnotro.lean_on";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lean_on";
    public static final int VERSION_CODE = 1005;
    public static final String VERSION_NAME = "10.0.2";
}
