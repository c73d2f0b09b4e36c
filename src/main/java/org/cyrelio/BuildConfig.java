package org.cyrelio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.cyrelio";
  public static final String BUILD_TYPE = "playStore";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 224;
  public static final String VERSION_NAME = "2.2.4";
}
