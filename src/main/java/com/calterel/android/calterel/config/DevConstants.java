/*
 * Constants for dev mode: dev endpoints and API tokens for the web service, snow, webcam and push
 * services, plus the preference keys AppConfiguration reads to decide whether dev mode is on and
 * which web-service version to use.
 */
package com.calterel.android.calterel.config;

public final class DevConstants {

    public static final String WS_BASE_URL = "https://ws-dev.weatherapp.example/ajax_app.php";
    public static final String WS_VERSION = "5.3";
    // External snow provider
    public static final String SNOW_PROVIDER_API_URL = "https://snow-provider.weather-prod.example";
    public static final String SNOW_PROVIDER_API_TOKEN = "YOUR_SNOW_PROVIDER_API_TOKEN";
    // Webcam API
    public static final String WEBCAM_API_URL = "https://webcam-dev.weatherapp.example/webcam/api/";
    public static final String WEBCAM_API_TOKEN = "YOUR_WEBCAM_API_TOKEN";
    // Push notification API
    public static final String PUSH_NOTIFICATION_API_TOKEN = "YOUR_PUSH_NOTIFICATION_API_TOKEN";
    public static final String PUSH_NOTIFICATION_API_URL = "https://push-dev.weatherapp.example/v1/";
    // Dev mode
    public static final String DEV_MODE_CODE = "7K9P2";
    /**
     * Boolean key in the default shared preferences; isDevMode reads it with a default of false.
     */
    public static final String PREF_DEV_MODE = "dev_mode_enabled";
    public static final String PREF_DEV_WS_VERSION = "dev_ws_version";


    /**
     * The private constructor keeps the class from being instantiated, since it only holds
     * constants.
     */
    private DevConstants() {
    }
}
