package com.talralix.webcast;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talralix.webcast";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "basic";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "3.0.0";
  public static final String app_dir_path = "/Android/data/com.talralix.webcast/files";
}
