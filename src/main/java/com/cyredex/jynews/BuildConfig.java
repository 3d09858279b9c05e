package com.cyredex.jynews;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cyredex.jynews";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "chw";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "4.1.14";
}
