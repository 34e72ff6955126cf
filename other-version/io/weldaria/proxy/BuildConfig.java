package io.weldaria.proxy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.weldaria.proxy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "officialStore";
}
