package com.melvenix.client;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.sdcic.melvenix.client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "agent";
    public static final int VERSION_CODE = 701;
    public static final String VERSION_NAME = "7.0.1";
    public static final String WX_APP_KEY = "";
    public static final String branchName = "sdcic";
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    public static final boolean isXtHttps = false;
    public static final boolean isHttps = false;
    public static final boolean ISDEBUG = false;

    public static final int xtPort = 8091;
    public static final int port = 8090;

}
