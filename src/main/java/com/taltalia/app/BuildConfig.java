package com.taltalia.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.taltalia.app";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 3;

  public static final String VERSION_NAME = "1.0.2";

  public static final String API_BASE_URL = "https://api.example/";

  public static final String LICENSE_BASE_URL = "https://license.example/";
}
