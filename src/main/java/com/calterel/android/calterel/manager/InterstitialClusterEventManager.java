package com.calterel.android.calterel.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterel.android.calterel.utils.AdLogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialClusterEventManager {
    private static final AdLogHelper adLogger = new AdLogHelper("InterstitialCluster", "INTERSTITIAL");

    private static final String PREFERENCE_CONTEXT = "interstitial_cluster_manager";
    private static final String IN_CLUSTER_KEY = "interstitial_cluster_user";
    private static final String EVENTS_KEY = "interstitial_cluster_events";
    //event parameters
    private static final String DATE_KEY = "date";
    private static final String SESSION_DAILY_INDEX_KEY = "session_daily_index";
    private static final String REQUESTS_KEY = "requests";
    private static final String REQUEST_SESSION_INDEX_KEY = "request_session_index";
    private static final String FILLED_KEY = "filled";
    //max age of the kept events: 15 days
    private static final long EVENT_TIME_MAX_DIFF = 15 * 24 * 3600 * 1000;

    /**
     * sets whether the user belongs to the cluster and logs the new status
     * @param status whether the user belongs to the cluster
     */
    public static void setUserInCluster(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CONTEXT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(IN_CLUSTER_KEY, status);
        editor.apply();

        adLogger.log("EVENT", "event=CLUSTER_STATUS", "details=inCluster=" + status);
    }

    /**
     * check if user belongs to the cluster
     */
    public static boolean isUserInCluster(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CONTEXT, Context.MODE_PRIVATE);
        return prefs.getBoolean(IN_CLUSTER_KEY, false);
    }

    /**
     * add a new event keeping all the older events from less than 15 days ago
     *
     * @param session_daily_index index of the session for the current day
     * @param request_session_index index of the request for the current session
     * @param filled whether the request has been filled
     */
    public static void addEvent(Context context, int session_daily_index, int request_session_index, boolean filled) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CONTEXT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Dates are kept at day precision, so an event's age is measured from midnight of its day.
        // For example, an event dated 15 days back is already at least 15 days old and is dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        long time = System.currentTimeMillis();
        JSONArray eventsArray = new JSONArray();

        try {
            JSONArray previousEvents = new JSONArray(prefs.getString(EVENTS_KEY, "[]"));

            for (int i = 0; i < previousEvents.length(); i++) {
                JSONObject event = previousEvents.getJSONObject(i);
                long event_time = formatter.parse(event.getString(DATE_KEY)).getTime();
                long diff = time - event_time;

                if (diff < EVENT_TIME_MAX_DIFF) {
                    eventsArray.put(event);
                }
            }

            JSONObject event = new JSONObject();
            event.put(DATE_KEY, formatter.format(new Date()));
            event.put(SESSION_DAILY_INDEX_KEY, session_daily_index);
            event.put(REQUEST_SESSION_INDEX_KEY, request_session_index);
            event.put(FILLED_KEY, filled);
            eventsArray.put(event);
        } catch (Exception e) {}

        editor.putString(EVENTS_KEY, eventsArray.toString());
        editor.apply();
   }

   /**
    *
    * @return a JSON object containing an array of events recorded
    */
   public static JSONObject getRequestEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_CONTEXT, Context.MODE_PRIVATE);

        JSONObject eventsBundle = new JSONObject();

       try {
           // Wraps the stored array as {"requests": [...]}. If the array cannot be parsed, an
           // empty object is returned.
           eventsBundle.put(REQUESTS_KEY, new JSONArray(prefs.getString(EVENTS_KEY, "[]")));
       } catch (JSONException e) {}

       return eventsBundle;
   }
}
