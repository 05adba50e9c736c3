package com.calterel.android.calterel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.AppSDKNielsenManager;
import com.calterel.android.calterel.manager.BackupPrefsManager;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.DataBaseHelper;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.PushManager;
import com.calterel.android.calterel.model.HomeWidget;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.widget.WidgetNotification;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.tinylog.Logger;
import org.tinylog.configuration.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The application: the start-up work every screen, widget and service relies on, run once per
 * process before any of them.
 */
public class calteRelAppBase extends Application {

    /**
     * Minutes a cached web-service reply stays fresh, as the last forecast reply gave it; -1 while
     * unknown, and the parser then uses its own default.
     */
    private static int cacheExpirationTimeWS = -1;

    /**
     * -1 means no lifetime is known yet, and the caller then falls back to the parser's own
     * default.
     */
    public static int getCacheExpirationTimeWS() {
        return cacheExpirationTimeWS;
    }

    /**
     * Set from forecast replies. Once it holds anything but -1, the remote TTL below no longer
     * replaces it.
     */
    public static void setCacheExpirationWS(int minutes) {
        cacheExpirationTimeWS = minutes;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The log goes where InfoFragment picks it up for sending; tinylog takes its settings only
        // before the first line is logged.
        if (!Configuration.isFrozen()) {
            // getExternalFilesDir returns null when shared storage is unavailable, so the log then
            // goes to internal storage.
            File externalDir = getExternalFilesDir(null);
            File logDir = externalDir == null ? getFilesDir() : externalDir;
            Configuration.set("writer", "file");
            Configuration.set("writer.file", new File(logDir, "calterel.log").getAbsolutePath());
            Configuration.set("writer.append", "true");
        }

        // Paths first: the database helpers and the web-service cache read them.
        AppConfiguration.setDataPath(this);
        try {
            // A failed copy is only logged and start-up carries on.
            new DataBaseHelper(this).createDataBase();
        } catch (IOException e) {
            Logger.error(e, "[DB] Bundled database could not be copied");
        }

        FirebaseApp.initializeApp(this);
        FirebaseRemoteConfigManager.getInstance().init(this);
        AnalyticsUtils.getInstance().setApplicationContext(this);
        // The listener runs after the fetch, possibly long after onCreate has returned.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            // Until a forecast reply brings its own lifetime, the remote one is used.
            int ttl = FirebaseRemoteConfigManager.getInstance().getWSCacheTTL();
            // Only fills a value no forecast reply has set yet. A zero or negative remote TTL is
            // ignored and the value stays -1.
            if (cacheExpirationTimeWS == -1 && ttl > 0) {
                cacheExpirationTimeWS = ttl;
            }
            // Analytics collection follows the remote switch (the onboarding does the same once
            // the consent is given).
            if (OnboardingActivity.isOnboardingCompleted(this)) {
                AnalyticsUtils.getInstance().enableAvailableAnalyticsService();
            }
        });

        // ImageLoader needs init before any displayImage call, such as the home background.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppSDKNielsenManager.getInstance().initAppSDK(this);

        // The id the web service (favourites, alerts), the push service and the ad requests know
        // this installation by.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Generated on the first run only. Later starts keep the stored id.
        if (prefs.getString("user_uuid", null) == null) {
            prefs.edit().putString("user_uuid", UUID.randomUUID().toString()).apply();
        }

        BackupPrefsManager.init(this);
        BackupPrefsManager.restoreFavouritesIfNeeded(this);

        LocationManager.createInstance(this);
        BillingManager.getInstance(this);

        // Messages that name no channel of their own are shown on this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs at every start. Creating a channel with an id that already exists does not add
            // a second channel.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "fcm_fallback_notification_channel", getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        PushManager.initialize(this);

        HomeWidget.initDefaultWidgets(this);
        WidgetNotification.scheduleWidgetUpdate(this);
    }
}
