package com.priratra.tvcable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.priratra.tvcablear";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ar";
  public static final int VERSION_CODE = 58;
  public static final String VERSION_NAME = "@string/app_version";
}
