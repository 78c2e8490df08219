package io.britera.android.patient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.britera.android.patient";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 308;
  public static final String VERSION_NAME = "1.7.7";
  public static final String BUILD_TYPE = "release";
  public static final String AWS_PINPOINT_APP_ID = "YOUR_PINPOINT_APP_ID";
  public static final String AWS_COGNITO_IDENITYT_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
}
