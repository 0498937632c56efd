package com.prirovo.newsomatic.schoolpro;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.prirovo.newsomatic.schoolpro";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.12";
    public static final int VERSION_CODE = 38;
}
