package dev.rico.smsmail;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "dev.rico.smsmail";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.0";
  public static final String RESEND_API_KEY = "${resend.apiKey}";
  public static final String RESEND_FROM = "${resend.from}";
  public static final String RESEND_ENDPOINT = "${resend.endpoint}";
}
