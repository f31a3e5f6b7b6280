package com.fenranex.aconyx.mc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fenranex.aconyx.mc.unify";
    public static final String BUILD_TYPE = "unify";
    public static final String FLAVOR = "api19_";
    public static final int VERSION_CODE = 58;
    public static final String VERSION_NAME = "1.11.11";
}
