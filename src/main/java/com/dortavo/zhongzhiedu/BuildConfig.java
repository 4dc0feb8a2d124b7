package com.dortavo.zhongzhiedu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortavo.zhongzhiedu";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20240822;
  public static final String VERSION_NAME = "2.0.4";
}
