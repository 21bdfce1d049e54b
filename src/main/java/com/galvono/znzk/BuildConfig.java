package com.galvono.znzk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.axdba.anxinaijia";
  public static final String BUILD_TYPE = "anxinda";
  public static final String FLAVOR = "flavors_anxinda";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.2.5";
}
