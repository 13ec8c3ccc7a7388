package com.melralor.au.torrens;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melralor.au.torrens";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "original";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "3.3.0";
}
