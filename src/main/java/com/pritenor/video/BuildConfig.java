package com.pritenor.video;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LinkScheme = "fv";
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.pritenor.video";
  public static final String FLAVOR = "unMm";
  public static final String FLAVOR_platform = "un";
  public static final String FLAVOR_channel = "mm";
  public static final String CHANNEL = "mimarket-mm";
  public static final int VERSION_CODE = 2020072190;
  public static final String VERSION_NAME = "v2020072190";
}
