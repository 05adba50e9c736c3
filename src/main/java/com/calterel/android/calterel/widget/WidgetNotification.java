/*
 * Schedules a periodic AUTO_UPDATE broadcast for each widget provider class that currently has
 * widgets placed. A static map links each provider's class name to a fixed request code, which
 * gives every provider its own PendingIntent that can later be matched and cancelled.
 * scheduleWidgetUpdate walks all the mapped classes. For each one it first cancels the existing
 * alarm and then re-arms it only if AppWidgetManager reports widget ids for that provider.
 */
package com.calterel.android.calterel.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.TreeMap;

public class WidgetNotification {

    /**
     * Maps a class name to its broadcast request code. getWidgetAlarmIntent unboxes this value, so
     * a provider must be listed here before its alarm can be built.
     */
    private static TreeMap<String, Integer> providers = new TreeMap<>();

    static  {
        providers.put(ExtraLargeAppWidgetProvider.class.getName(),191001);
        providers.put(LargeNoClockAppWidgetProvider.class.getName(),191002);
        providers.put(MediumAppWidgetProvider.class.getName(),191003);
        providers.put(MiniAppWidgetProvider.class.getName(),191004);
        providers.put(LargeClockAppWidgetProvider.class.getName(),191005);
        providers.put(calteRelClockWidget.class.getName(),191006);
        providers.put(calteRelClockMediumWidget.class.getName(),191007);
        providers.put(calteRelMiniWidget.class.getName(),191008);
    }

    private static void clearWidgetUpdate(Context context, Class provider) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getWidgetAlarmIntent(context, provider));
    }

    public static int[] getActiveWidgetIds(Context context, Class provider) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
    }

    /**
     * FLAG_CANCEL_CURRENT drops any matching PendingIntent and creates a new one, so the extras
     * hold the widget ids read during this call.
     */
    private static PendingIntent getWidgetAlarmIntent(Context context, Class provider) {
        return PendingIntent.getBroadcast(
                context,
                providers.get(provider.getName()),
                getWidgetUpdateIntent(context, provider),
                PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Targets the provider class explicitly and carries the ids of all its current widgets in
     * EXTRA_APPWIDGET_IDS.
     */
    private static Intent getWidgetUpdateIntent(Context context, Class provider) {
        return new Intent(context, provider)
                .setAction("com.calterel.android.calterel.widget.AUTO_UPDATE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getActiveWidgetIds(context, provider));
    }

    public static void scheduleWidgetUpdate(Context context) {

        // TreeMap keys are visited in sorted class-name order. A class that fails to load or
        // schedule is skipped, and the loop goes on to the next.
        for(String className : providers.keySet()) {
            try {
                Class provider = Class.forName(className);
                scheduleWidgetUpdateForProvider(context,provider);
            } catch (Exception e) {}
        }
    }

    public static void scheduleWidgetUpdateForProvider(Context context, Class provider) {
        // Cancelling first means a provider with no widgets left ends up with no alarm at all.
        clearWidgetUpdate(context,provider);
        if (getActiveWidgetIds(context,provider) != null && getActiveWidgetIds(context,provider).length > 0) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = getWidgetAlarmIntent(context,provider);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // The first trigger is now, and the interval is 30 * 60 * 1000 = 1,800,000 ms, or 30
            // minutes. RTC alarms do not wake the device, and inexact repeats may drift.
            alarmManager.setInexactRepeating(AlarmManager.RTC,  calendar.getTimeInMillis(), 30 * 60 * 1000, alarmIntent);
        }
    }
}
