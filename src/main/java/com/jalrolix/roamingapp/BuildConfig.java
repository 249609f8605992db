package com.jalrolix.roamingapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrolix.roamingapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "roaming";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "3.5-roaming";
}
