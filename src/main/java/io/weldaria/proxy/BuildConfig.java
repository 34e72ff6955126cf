package io.weldaria.proxy;

/**
 * Automatic generated class
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "io.weldaria.proxy";
    public static final String BUILD_TYPE = "release";
    public static final String POSTHOG_API_KEY ="YOUR_POSTHOG_API_KEY";
    public static final String POSTHOG_HOST = "https://app.posthog.com";

    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "0.1.0";
}
