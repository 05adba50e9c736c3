package com.calterel.android.calterel.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.utils.VariantUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps notification preferences to Firebase topics and keeps the topic
 * subscriptions in sync with the settings.
 * <ul>
 *   <li><b>News</b> &rarr; {@code <env>_news}.</li>
 *   <li><b>Current location</b> &rarr; {@code <env>_last_location_<lid>}.</li>
 *   <li><b>Tomorrow</b> (localities, not current location) &rarr; {@code <env>_weather_location_<lid>}.</li>
 *   <li><b>Alerts</b> (localities) &rarr; {@code <env>_alerts_location_<lid>}.</li>
 * </ul>
 * The environment prefix comes from {@link AppConfiguration#isDevMode} and is
 * {@code dev} or {@code prod}, so the same LID maps to a different topic per
 * environment.
 * <p/>
 * Subscriptions are reconciled by diffing the <em>desired</em> set (from the
 * preferences) against the <em>actual</em> set (persisted here), so that only
 * the topics that really need to change are added or removed.
 */
public final class PushTopicManager {

    private static final String PREF_SUBSCRIBED_NEWS = "push_subscribed_news";
    private static final String PREF_SUBSCRIBED_LAST_LOCATION_LID = "push_subscribed_last_location_lid";
    private static final String PREF_SUBSCRIBED_WEATHER_LIDS = "push_subscribed_weather_location_lids";
    private static final String PREF_SUBSCRIBED_ALERTS_LIDS = "push_subscribed_alerts_location_lids";
    private static final int NO_LID = -1;

    private PushTopicManager() {
    }

    /**
     * Topic for the weather-alert notifications of a locality.
     *
     * @param lid locality id
     */
    public static String alertsLocationTopic(Context context, int lid) {
        return envPrefix(context) + "_alerts_location_" + lid;
    }

    /**
     * Computes the topics that should currently be subscribed, based on the
     * notification preferences.
     */
    public static List<String> currentTopics(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> topics = new ArrayList<>();

        // When the master switch is off, the result is an empty list, whatever the individual
        // flags say. This default is true, while each type defaults to false.
        if (!prefs.getBoolean("notification_enabled", true)) {
            return topics;
        }

        // The light variant never gets the news topic.
        if (!VariantUtils.isLightVersion()
                && prefs.getBoolean("notification_news_enabled", false)) {
            topics.add(newsTopic(context));
        }

        int lastLocationLid = NO_LID;
        if (prefs.getBoolean("notification_current_location_enabled", false)) {
            // The current-location topic is only added when a last visited locality has been
            // stored.
            lastLocationLid = context.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE)
                    .getInt("lid", NO_LID);
            if (lastLocationLid != NO_LID) {
                topics.add(lastLocationTopic(context, lastLocationLid));
            }
        }

        if (prefs.getBoolean("notification_tomorrow_enabled", false)) {
            for (Integer lid : NotificationLocationsStore.readLids(prefs, "notification_tomorrow_locations")) {
                // The null check is evaluated first so that a null entry reaches
                // weatherLocationTopic rather than failing in the unboxed comparison. A LID equal
                // to the current-location LID is left out because that locality is already covered
                // by the last-location topic.
                if (lid == null || lastLocationLid == NO_LID || lid != lastLocationLid) {
                    topics.add(weatherLocationTopic(context, lid));
                }
            }
        }

        if (prefs.getBoolean("notification_alerts_enabled", false)) {
            for (Integer lid : NotificationLocationsStore.readLids(prefs, "notification_alerts_locations")) {
                topics.add(alertsLocationTopic(context, lid));
            }
        }
        return topics;
    }

    /**
     * Current push environment: {@code dev} in dev mode, {@code prod} otherwise,
     * as reported by {@link AppConfiguration#isDevMode}.
     */
    public static String envPrefix(Context context) {
        return AppConfiguration.isDevMode(context) ? "dev" : "prod";
    }

    /**
     * Topic for the user's last visited locality.
     *
     * @param lid locality id
     */
    public static String lastLocationTopic(Context context, int lid) {
        return envPrefix(context) + "_last_location_" + lid;
    }

    /**
     * Topic for the news notifications.
     */
    public static String newsTopic(Context context) {
        return envPrefix(context) + "_news";
    }

    private static Set<Integer> readSubscribedLids(SharedPreferences prefs, String pref) {
        // LIDs are stored as strings because SharedPreferences only supports string sets. Null or
        // unparsable entries are skipped silently, so a corrupt value reads back as fewer LIDs,
        // not as an error.
        Set<String> stored = prefs.getStringSet(pref, Collections.<String>emptySet());
        Set<Integer> lids = new HashSet<>();
        if (stored == null) {
            return lids;
        }
        for (String raw : stored) {
            if (raw == null) {
                continue;
            }
            try {
                lids.add(Integer.parseInt(raw));
            } catch (NumberFormatException ignored) {
            }
        }
        return lids;
    }

    private static void saveSubscribedLids(SharedPreferences prefs, String pref, Set<Integer> lids) {
        // The stored set is always a new set instead of the one returned by getStringSet, and null
        // LIDs are dropped.
        Set<String> stored = new HashSet<>();
        for (Integer lid : lids) {
            if (lid == null) {
                continue;
            }
            stored.add(lid.toString());
        }
        prefs.edit().putStringSet(pref, stored).apply();
    }

    /**
     * Subscribes to the weather-alert topic of the given locality.
     *
     * @param lid locality id
     */
    public static void subscribeAlertsLocation(Context context, int lid) {
        FirebaseMessaging.getInstance().subscribeToTopic(alertsLocationTopic(context, lid));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<Integer> lids = readSubscribedLids(prefs, PREF_SUBSCRIBED_ALERTS_LIDS);
        // The Firebase subscribe call is made even when the LID is already recorded, but the
        // preference is only rewritten when the set actually changes.
        if (lids.add(lid)) {
            saveSubscribedLids(prefs, PREF_SUBSCRIBED_ALERTS_LIDS, lids);
        }
    }

    /**
     * Subscribes to the weather (tomorrow) topic of the given locality.
     *
     * @param lid locality id
     */
    public static void subscribeWeatherLocation(Context context, int lid) {
        FirebaseMessaging.getInstance().subscribeToTopic(weatherLocationTopic(context, lid));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<Integer> lids = readSubscribedLids(prefs, PREF_SUBSCRIBED_WEATHER_LIDS);
        if (lids.add(lid)) {
            saveSubscribedLids(prefs, PREF_SUBSCRIBED_WEATHER_LIDS, lids);
        }
    }

    /**
     * Brings the last-location topic in sync with the current preferences and
     * the last visited locality.
     */
    private static void syncLastLocation(Context context, SharedPreferences prefs,
                                         boolean masterOff, boolean currentLocationEnabled) {
        int locId = context.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE)
                .getInt("lid", NO_LID);
        // The desired LID is NO_LID whenever the topic should be off, so the comparison with the
        // stored LID below covers both the "off" case and the "locality changed" case.
        final int desired = (masterOff || !currentLocationEnabled) ? NO_LID : locId;
        int subscribed = prefs.getInt(PREF_SUBSCRIBED_LAST_LOCATION_LID, NO_LID);
        if (desired == subscribed) {
            return;
        }
        // The old topic is unsubscribed before the new one is subscribed, and only the desired LID
        // is stored afterwards, so at most one last-location topic is tracked at a time.
        if (subscribed != NO_LID) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(lastLocationTopic(context, subscribed));
        }
        if (desired != NO_LID) {
            FirebaseMessaging.getInstance().subscribeToTopic(lastLocationTopic(context, desired));
        }
        prefs.edit().putInt(PREF_SUBSCRIBED_LAST_LOCATION_LID, desired).apply();
    }

    /**
     * Brings a per-locality topic set (weather or alerts) in sync with its
     * preference, leaving out {@code excludedLid}.
     */
    private static void syncLocationSet(Context context, SharedPreferences prefs,
                                        boolean masterOff, boolean enabled,
                                        String localitiesPref, String subscribedPref,
                                        boolean alertsNamespace, int excludedLid) {
        Set<Integer> desired;
        if (!masterOff && enabled) {
            desired = NotificationLocationsStore.readLids(prefs, localitiesPref);
            // readLids returns a set that is changed here, so it has to be mutable. In the other
            // branch the immutable empty set is only read.
            desired.remove(excludedLid);
        } else {
            desired = Collections.<Integer>emptySet();
        }
        Set<Integer> subscribed = readSubscribedLids(prefs, subscribedPref);
        // If the sets are equal, no Firebase call and no write is made.
        if (subscribed.equals(desired)) {
            return;
        }
        // Removals are handled first and additions second. Each topic name is built with the
        // current env prefix, so a LID stored under the other environment is unsubscribed from
        // this environment's topic.
        for (int lid : subscribed) {
            if (!desired.contains(lid)) {
                String topic = alertsNamespace
                        ? alertsLocationTopic(context, lid)
                        : weatherLocationTopic(context, lid);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }
        for (int lid : desired) {
            if (!subscribed.contains(lid)) {
                String topic = alertsNamespace
                        ? alertsLocationTopic(context, lid)
                        : weatherLocationTopic(context, lid);
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        }
        // The desired set is stored even though the subscribe and unsubscribe calls are
        // asynchronous and their results are not checked here.
        saveSubscribedLids(prefs, subscribedPref, desired);
    }

    private static void syncNews(Context context, SharedPreferences prefs,
                                 boolean masterOff, boolean newsEnabled) {
        final boolean desired = !masterOff && newsEnabled;
        if (desired == prefs.getBoolean(PREF_SUBSCRIBED_NEWS, false)) {
            return;
        }
        if (desired) {
            FirebaseMessaging.getInstance().subscribeToTopic(newsTopic(context));
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(newsTopic(context));
        }
        prefs.edit().putBoolean(PREF_SUBSCRIBED_NEWS, desired).apply();
    }

    /**
     * Reconciles the Firebase topic subscriptions with the notification preferences.
     * Safe to call repeatedly: subscriptions are diffed against what is currently
     * subscribed, so unchanged topics are left untouched.
     */
    public static void syncSubscriptions(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean newsEnabled = !VariantUtils.isLightVersion()
                && prefs.getBoolean("notification_news_enabled", false);
        final boolean currentLocationEnabled = prefs.getBoolean("notification_current_location_enabled", false);
        final boolean tomorrowEnabled = prefs.getBoolean("notification_tomorrow_enabled", false);
        final boolean alertsEnabled = prefs.getBoolean("notification_alerts_enabled", false);

        boolean anyEnabled = newsEnabled || currentLocationEnabled
                || tomorrowEnabled || alertsEnabled;
        boolean masterOff = !prefs.getBoolean("notification_enabled", true);
        // Enabling any single notification type forces the master switch back on and persists it,
        // so a stale "off" master flag cannot hide the types the user has turned on.
        if (anyEnabled && masterOff) {
            prefs.edit().putBoolean("notification_enabled", true).apply();
            masterOff = false;
        }

        syncLastLocation(context, prefs, masterOff, currentLocationEnabled);
        syncNews(context, prefs, masterOff, newsEnabled);

        SharedPreferences locPrefs = context.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE);
        final int lastLocationLid = masterOff || !currentLocationEnabled
                ? NO_LID
                : locPrefs.getInt("lid", NO_LID);

        // Before the weather set is reconciled, the current-location LID is dropped from the
        // persisted weather set so that the same locality never holds both a weather topic and a
        // last-location topic.
        if (lastLocationLid != NO_LID) {
            Set<Integer> subscribedWeather = readSubscribedLids(prefs, PREF_SUBSCRIBED_WEATHER_LIDS);
            if (subscribedWeather.contains(lastLocationLid)) {
                unsubscribeWeatherLocation(context, lastLocationLid);
            }
        }
        // The weather set excludes lastLocationLid, matching the rule in currentTopics, while the
        // alerts set excludes nothing.
        syncLocationSet(context, prefs, masterOff, tomorrowEnabled,
                "notification_tomorrow_locations", PREF_SUBSCRIBED_WEATHER_LIDS,
                false, lastLocationLid);
        syncLocationSet(context, prefs, masterOff, alertsEnabled,
                "notification_alerts_locations", PREF_SUBSCRIBED_ALERTS_LIDS,
                true, NO_LID);
    }

    /**
     * Unsubscribes from the weather-alert topic of the given locality.
     *
     * @param lid locality id
     */
    public static void unsubscribeAlertsLocation(Context context, int lid) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(alertsLocationTopic(context, lid));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<Integer> lids = readSubscribedLids(prefs, PREF_SUBSCRIBED_ALERTS_LIDS);
        // The unsubscribe call is always made, but the preference is only rewritten when the LID
        // was recorded.
        if (lids.remove(lid)) {
            saveSubscribedLids(prefs, PREF_SUBSCRIBED_ALERTS_LIDS, lids);
        }
    }

    /**
     * Unsubscribes from the weather (tomorrow) topic of the given locality.
     *
     * @param lid locality id
     */
    public static void unsubscribeWeatherLocation(Context context, int lid) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(weatherLocationTopic(context, lid));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<Integer> lids = readSubscribedLids(prefs, PREF_SUBSCRIBED_WEATHER_LIDS);
        if (lids.remove(lid)) {
            saveSubscribedLids(prefs, PREF_SUBSCRIBED_WEATHER_LIDS, lids);
        }
    }

    /**
     * Topic for the weather/forecast info of a locality.
     *
     * @param lid locality id
     */
    public static String weatherLocationTopic(Context context, int lid) {
        return envPrefix(context) + "_weather_location_" + lid;
    }
}
