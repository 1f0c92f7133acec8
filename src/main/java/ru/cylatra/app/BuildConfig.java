package ru.cylatra.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.cylatra.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "11.11";
  public static final String RUSTORE_PROJECT_ID = "YOUR_RUSTORE_PROJECT_ID";
}
