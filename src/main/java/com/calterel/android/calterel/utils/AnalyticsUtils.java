/*
 * Routes analytics events, screen views and user properties to one mobile service stack: Firebase
 * Analytics when Google services are available, otherwise the Huawei wrapper, and nothing when
 * neither is present. A single shared instance holds the Application context, which
 * setApplicationContext must supply before other instance methods run, because each of them reads
 * it. Event helpers build an optional Bundle and all pass through sendEventWithBundle.
 * User-property helpers derive a value from shared preferences, system state or remote config and
 * send it with the same either-or check. enableAvailableAnalyticsService turns collection on for
 * one stack and off for the other, then registers the install's persistent id.
 */
package com.calterel.android.calterel.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calterel.android.calterel.manager.AdjustEventManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.InterstitialClusterEventManager;
import com.calterel.android.calterel.services.HMSWrapper;
import com.calterel.android.calterel.services.ServicesAvailability;
import com.onesignal.OneSignal;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Suppresses lint's missing-permission check for every method in the class.
 */
@SuppressLint("MissingPermission")
public class AnalyticsUtils {
    /**
     * Lazily created by getInstance and then shared by all callers.
     */
    private static AnalyticsUtils mInstance;
    /**
     * Stays null until setApplicationContext runs, so callers must set it before sending anything.
     */
    private Application mApplicationContext = null;

    /**
     * Fixed event and screen names, used as the first argument to the Firebase or Huawei calls.
     */
    private final String SCREENSHOT_EVENT_KEY = "screenshot_gesture";
    private final String CONNECTION_ERROR_ALERT_SCREEN_KEY = "connection_error_alert";
    private final String TODAY_INTERSTITIAL_COUNT_EVENT = "interstitial_impression";
    private final String SESSION_START_MORE_THAN_4_DAILY_EVENT = "session_start_more_than_4_daily";
    private final String SESSION_START_MORE_THAN_2_WEEKLY = "session_start_more_than_2_weekly";
    private final String PREDICTION_SESSION_START_MORE_THAN_4_DAILY = "pred_session_start_more_than_4_daily";
    private final String PREDICTION_SESSION_START_MORE_THAN_2_WEEKLY = "pred_session_start_more_than_2_weekly";
    private final String SNOW_VIEW_SCREEN = "neve.montagna.new";
    private final String INTERSTITIAL_REQUEST = "interstitial_request";

    /**
     * Filled by enableAvailableAnalyticsService and left null until it runs.
     */
    private String appVersion = null;
    private String appName = null;

    public static String getAppVersion(Context packageContext) {
        try {
            PackageInfo pInfo = packageContext.getPackageManager().getPackageInfo(packageContext.getPackageName(), 0);

            // versionName can be null, which getMinorAppVersion handles through its catch.
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string rather than an exception.
            return "";
        }
    }

    private AnalyticsUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AnalyticsUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AnalyticsUtils();
        }
        return mInstance;
    }

    public static String getMinorAppVersion(Context packageContext) {
        try {
            String version = AnalyticsUtils.getAppVersion(packageContext);

            // Drops the last dotted segment, so "5.12.3" becomes "5.12". A version with no dot, an
            // empty version or a null one throws here, and the catch turns it into "".
            return version.substring(0, version.lastIndexOf("."));

        } catch (Exception e) {
            return "";
        }
    }

    public void enableAvailableAnalyticsService() {
        try {
            // Google takes priority, so a device with both stacks reports only to Firebase. On a
            // device with neither, both collection flags stay as they were.
            if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
                // Firebase collection follows the remote-config switch, and Huawei is always
                // disabled so events are never counted twice.
                FirebaseAnalytics.getInstance(mApplicationContext).setAnalyticsCollectionEnabled(FirebaseRemoteConfigManager.getInstance().isFirebaseAnalyticsEnabled());
                HMSWrapper.setAnalyticsEnabled(mApplicationContext, false);
            } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
                FirebaseAnalytics.getInstance(mApplicationContext).setAnalyticsCollectionEnabled(false);
                HMSWrapper.setAnalyticsEnabled(mApplicationContext, true);
            }

            try {
                appVersion = mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }

            // The reported app name depends on the build variant.
            if (VariantUtils.isLightVersion()) {
                appName = "calteRel Light";
            } else {
                appName = "calteRel";
            }

            // The install's id (user_uuid), sent with the meteo alerts, the contact form and the
            // push service, is made on the first call. OneSignal is never initialised here, so its
            // login at the end throws and ends in the catch below.
            setUserPropertyUUID();
        } catch (Exception e) {}
    }

    public void sendConnectionErrorAlertScreen(Activity activity) {
        sendScreenView(activity, CONNECTION_ERROR_ALERT_SCREEN_KEY);
    }

    public void sendEvent(String eventKey, String param) {
        // A null param sends the event with no parameters.
        sendEvent(eventKey, param, null);
    }

    public void sendEventWithBundle(String eventKey, Bundle bundle) {
        // Google is checked first, so Huawei receives the event only when Google services are
        // missing.
        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).logEvent(eventKey, bundle);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.onEvent(mApplicationContext, eventKey, bundle);
        }
    }

    public void sendPredictionStartMoreThanFourDailyEvent() {
        sendEvent(PREDICTION_SESSION_START_MORE_THAN_4_DAILY, null);
    }

    public void sendPredictionStartMoreThanTwoWeeklyEvent() {
        sendEvent(PREDICTION_SESSION_START_MORE_THAN_2_WEEKLY, null);
    }

    public void sendScreenView(Activity activity, String key) {
        // Availability is tested against the activity, but both services are given the stored
        // application context.
        if (ServicesAvailability.isGoogleServicesAvailable(activity)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setCurrentScreen(activity, key, null);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(activity)) {
            HMSWrapper.setCurrentActivity(mApplicationContext, activity, key);
        }
    }

    public void sendScreenshotGestureEvent() {
        sendEvent(SCREENSHOT_EVENT_KEY, null);
        // Also reports the gesture to AdjustEventManager under a fixed token.
        AdjustEventManager.trackEvent("oacr7l");
    }

    public void sendSessionStartMoreThanFourDailyEvent() {
        sendEvent(SESSION_START_MORE_THAN_4_DAILY_EVENT, null);
    }

    public void sendSessionStartMoreThanTwoWeeklyEvent() {
        sendEvent(SESSION_START_MORE_THAN_2_WEEKLY, null);
    }

    public void sendSnowSectionScreen(Activity activity) {
        sendScreenView(activity, SNOW_VIEW_SCREEN);
    }

    public void sendTodayInterstitialCountEvent(int dailyCount) {
        Bundle bundle = new Bundle();
        // The count goes out as an int parameter of the interstitial_impression event.
        bundle.putInt("daily_impression_count", dailyCount);

        sendEventWithBundle(TODAY_INTERSTITIAL_COUNT_EVENT, bundle);
    }

    public void setAnalyticsConsentMode(boolean hasConsent) {
        // Does nothing unless remote config enables consent mode. When enabled, all four consent
        // types get the same status, so one decision grants or denies analytics and ad storage
        // together.
        if (FirebaseRemoteConfigManager.getInstance().isFirebaseAnalyticsSetConsentEnabled()) {
            FirebaseAnalytics.ConsentStatus consentStatus = hasConsent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;

            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, consentStatus);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, consentStatus);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, consentStatus);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, consentStatus);

            FirebaseAnalytics.getInstance(mApplicationContext).setConsent(consentSettings);
        }
    }

    public void setApplicationContext(Application applicationContext) {
        this.mApplicationContext = applicationContext;
    }

    public void setUserProperty(Activity activity, String property, String param) {
        if (ServicesAvailability.isGoogleServicesAvailable(activity)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(property, param);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(activity)) {
            HMSWrapper.setUserProfile(mApplicationContext, property, param);
        }
    }

    public void setUserPropertyAppTheme() {
        String key = "app_ui_theme";
        String val = "light"; // or dark
        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, (ThemeUtils.isDarkModeOn(mApplicationContext)) ? "dark" : val);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, (ThemeUtils.isDarkModeOn(mApplicationContext)) ? "dark" : val);
        }
    }

    public void setUserPropertyCMPConsentStatus() {
        String val = "";

        final String key = "cmp_consent_status";
        final String keyValue = "IABTCF_PurposeConsents";

        final String notDetermined = "not determined";
        final String consentNotGranted = "not granted";
        final String consentGranted = "granted";
        final String consentPartiallyGranted = "partially granted";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        // The TCF purpose-consents string is read from default shared preferences, and its absence
        // means no consent choice has been recorded.
        String IABTCF_PurposeConsents = preferences.getString(keyValue, null);
        if (IABTCF_PurposeConsents != null) {
            // "0" means not granted. A string equal to the remote-config "all consent" string
            // means granted. Any other string, including a null remote-config value, means
            // partially granted. For example, "0" becomes "not granted".
            if (IABTCF_PurposeConsents.equalsIgnoreCase("0")) {
                val = consentNotGranted;
            } else if (IABTCF_PurposeConsents.equalsIgnoreCase(FirebaseRemoteConfigManager.getInstance().getCMPAllConsentString())) {
                val = consentGranted;
            } else {
                val = consentPartiallyGranted;
            }
        } else {
            val = notDetermined;
        }

        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, val);

            // Only the Firebase path updates consent mode, and only an exact "granted" passes
            // true, so "partially granted" denies all four types.
            setAnalyticsConsentMode(val.equalsIgnoreCase(consentGranted));
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, val);
        }
    }

    public void setUserPropertyGMapsFixed() {
        String key = "gmaps_fixed";
        String val = "fixed";
        // Sent to Firebase only, with no Huawei branch.
        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, val);
        }
    }

    public void setUserPropertyLocationPermission(String permissionStr, int permissionResult) {
        String key;
        // A null permissionStr throws NullPointerException here, because a switch on a null String
        // throws.
        switch(permissionStr) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                key = "and_fine_location";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                key = "and_coarse_location";
                break;
            default:
                key = null;
        }

        // Any permission other than fine or coarse location is rejected before anything is sent.
        if (key == null) {
            throw new IllegalArgumentException("PermissionStr is null");
        }

        String val;
        // Maps the three Android result codes to labels. Any other code is rejected by the check
        // below, so an invalid call never reaches either service.
        switch(permissionResult) {
            case PackageManager.PERMISSION_GRANTED: // 0
                val = "permission_granted";
                break;
            case PackageManager.PERMISSION_DENIED: // -1
                val = "permission_denied";
                break;
            case PermissionChecker.PERMISSION_DENIED_APP_OP: // -2
                val = "permission_denied_app_not_allowed";
                break;
            default:
                val = null;
        }

        if (val == null) {
            throw new IllegalArgumentException("PermissionResultStr is null");
        }

        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, val);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, val);
        }
    }

    public void setUserPropertyPushNotificationOptout() {
        // A missing preference counts as enabled, so the opt-out value is "false" until the user
        // turns notifications off in the app.
        boolean prefEnabled = PreferenceManager.getDefaultSharedPreferences(mApplicationContext).getBoolean("notification_enabled", true);
        String key = "push_notification_optout";
        String val = (!prefEnabled) ? "true" : "false";
        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, val);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, val);
        }
    }

    public void setUserPropertyPushNotificationStatus() {
        NotificationManagerCompat m = NotificationManagerCompat.from(mApplicationContext);

        String key = "push_notification_status";
        String val = "enabled";

        // Reflects the system-level notification setting for the app, not the in-app preference
        // used by the opt-out property.
        if (!m.areNotificationsEnabled()) {
            val = "disabled";
        }

        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, val);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, val);
        }
    }

    public void setUserPropertyTabBar() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        String key = "and_quick_action_bar";
        String val = "disabled";

        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            // A missing tab_bar_enabled_v2 preference reads as false and reports "disabled".
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, (preferences.getBoolean("tab_bar_enabled_v2", false)) ? "enabled" : val);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, (preferences.getBoolean("tab_bar_enabled_v2", false)) ? "enabled" : val);
        }
    }

    public void setUserPropertyUUID() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);

        String key = "user_uuid";
        // The stored id is reused, so each call after the first sends the same value.
        String val = preferences.getString(key, null);
        if (val == null) {
            val = UUID.randomUUID().toString();

            // apply() writes asynchronously, but the new value is already in the in-memory
            // preferences, so an immediate second call reads it rather than generating another.
            preferences.edit().putString(key, val).apply();
        }

        if (ServicesAvailability.isGoogleServicesAvailable(mApplicationContext)) {
            FirebaseAnalytics.getInstance(mApplicationContext).setUserProperty(key, val);
        } else if (ServicesAvailability.isHuaweiServicesAvailable(mApplicationContext)) {
            HMSWrapper.setUserProfile(mApplicationContext, key, val);
        }

        // The same id that goes to analytics is also used as the OneSignal login.
        OneSignal.login(val);
    }

    /**
     * Sends one interstitial_request event per ad request, recording whether it filled and whether
     * the user is in the interstitial cluster.
     */
    public void trackInterstitialRequest(int sessionDailyIndex, int requestSessionIndex, boolean adFilled) {
        Bundle bundle = new Bundle();
        bundle.putInt("session_daily_index", sessionDailyIndex);
        // request number in app session
        bundle.putInt("request_session_index", requestSessionIndex);
        bundle.putBoolean("filled", adFilled);
        // whether the user belongs to the interstitial cluster
        bundle.putBoolean("user_in_cluster", InterstitialClusterEventManager.isUserInCluster(mApplicationContext));

        sendEventWithBundle(INTERSTITIAL_REQUEST, bundle);
    }

    /**
     * A non-null param becomes the "action" string, and a null param sends the event with a null
     * bundle. The extra argument is not read.
     */
    public void sendEvent(String eventKey, String param, String extra) {
        Bundle bundle;
        if (param != null) {
            bundle = new Bundle();
            bundle.putString("action", param);
        } else {
            bundle = null;
        }
        sendEventWithBundle(eventKey, bundle);
    }
}
