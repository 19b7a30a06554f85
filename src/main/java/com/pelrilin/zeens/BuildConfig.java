package com.pelrilin.zeens;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelrilin.zeens";
  public static final String BUILD_TYPE = "env_production";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.7";
  // Fields from the variant
  public static final boolean IF_DEBUG = false;
  public static final int DATABASE_VERSION = 33;
  public static final String ENDPOINT_SERVER = "https://api.press-store.example";
  public static final String ENDPOINT_SERVER_V1 = "https://api.press-store.example/api/v1/";
  public static final String ENDPOINT_SERVER_V3 = "https://api.press-store.example/api/v4/";
  public static final boolean IS_RELEASE = true;
  // Fields from the flavor
  public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
  public static final String FLAVOR_NAME = "prod";
}
