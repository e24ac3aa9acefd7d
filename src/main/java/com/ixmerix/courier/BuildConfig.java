package com.ixmerix.courier;

/**
 * Derleme yapılandırması.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixmerix.courier";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 104;
    public static final String VERSION_NAME = "1.3.98";

    /** REST API kökü. */
    public static final String API_BASE_URL = "https://www.courier-api.example/";
    public static final String API_STABLE_URL = "https://www.courier-api.example/";
    public static final String API_TUNNEL_URL = "https://www.courier-api.example/";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
