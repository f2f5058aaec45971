/*
 * Collects, as string constants, the key names that identify data values. The private constructor
 * blocks instances, so the keys are only read statically from within the package.
 */
package com.welmelio.sdk;

/**
 * Internal helper class for encapsulating keys used to identify data values.
 */
public class WelmelioParameterKeys {

  private WelmelioParameterKeys() {}

  protected static final String APP_NAME              = "app_name";
  protected static final String OS_VERSION            = "os_version";
  protected static final String OS_NAME               = "os_name";
  protected static final String DEVICE_NAME           = "dev_name";
  protected static final String APP_VERSION           = "app_ver";
  protected static final String DEVICE_ID             = "dev_id";
  protected static final String EVENTS                = "events";
  protected static final String KEY                   = "key";
  protected static final String ENVIRONMENT           = "env";
  protected static final String PUSH_TOKEN            = "push_token";
  protected static final String SDK_VERSION           = "sdk_version";
  protected static final String USER_LANGUAGE         = "user_lang";
  protected static final String FEATURES_SUPPORTED    = "fsupported";
  protected static final String CLIENT_TIME           = "client_time";
  /**
   * Unlike most keys here, these three have one- or two-letter values; changing any value changes
   * the key name as written, so code reading that data must change with it.
   */
  protected static final String CONFIG_VERSION        = "c";
  protected static final String REGION_MONITORING     = "rm";
  protected static final String BEACON_MONITORING     = "bm";
  protected static final String SUPPORT_LIB_MISSING   = "support_lib_missing";

}
