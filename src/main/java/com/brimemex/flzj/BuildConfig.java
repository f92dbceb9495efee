package com.brimemex.flzj;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.gamepub.by.g";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String FLAVOR = "gp";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.3.0";
}
