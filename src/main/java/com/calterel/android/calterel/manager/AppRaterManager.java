/*
 * Decides on each app launch whether to show a rating prompt, using a remote AppRatingConfig and
 * state kept in the "apprater" preferences. appLaunched counts launches, records a reference date,
 * and then picks one of three rules: stopDays after a refusal or a store visit, pauseDays after
 * "Non ora", or otherwise the configured launch-count periods. showRateDialog lets at most one
 * dialog be visible through a static flag. Each of its buttons stores the user's choice and resets
 * the reference date, so the next waiting period counts from that click.
 */
package com.calterel.android.calterel.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.calterel.android.calterel.model.AppRatingConfig;
import com.calterel.android.calterel.model.Meteo;

public class AppRaterManager
{
    private final static int DAYS_UNTIL_PROMPT = 7;
    /**
     * Static and shared by all callers. It is set when a dialog opens and cleared by each button
     * and by cancel.
     */
    public static boolean isRateDialogVisible;

    /**
     * Returns before counting anything when the Meteo has no rating config, so such launches never
     * add to launch_count.
     */
    public static void appLaunched(final Context mContext, Meteo mMeteo)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        final SharedPreferences.Editor editor = prefs.edit();

        // Fetch remote config
        AppRatingConfig stats = mMeteo.getAppRatingConfig();

        if (stats == null) {
            return;
        }

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.apply();

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_first_launch", 0L);
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
            editor.apply();
        }

        // Check if the user has previously declined to rate or has already left a comment
        if (prefs.getBoolean("dont_show_again", false)) {
            // Check if we should start showing it again based on the stored date.
            if (System.currentTimeMillis() >= date_firstLaunch + getMillisecFromDays(stats.getStopDays())) {
                showRateDialog(mContext, editor);
            }
            return;
        } else if (prefs.getBoolean("remind_me_later", false)) {
            // Check if we should show the reminder again based on the stored date.
            if (System.currentTimeMillis() >= date_firstLaunch + getMillisecFromDays(stats.getPauseDays())) {
                showRateDialog(mContext, editor);
            }
            return;
        } else {
            // Periods are tried in list order, and the first match shows the dialog. For example,
            // with a period of 3 days and 5 launches, the fifth launch within 3 days of the stored
            // date shows it.
            for (AppRatingConfig.Period period : stats.getPeriods()) {
                if (System.currentTimeMillis() <= date_firstLaunch + getMillisecFromDays(period.getDays())) {
                    if (launch_count >= period.getLaunches()) {
                        showRateDialog(mContext, editor);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The editor may be null; the buttons then store nothing and the prompt rules ignore the
     * choice.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Stops a second dialog while one is open. The builder created above is simply discarded.
        if(isRateDialogVisible) {
            return;
        } else {
            isRateDialogVisible = true;
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isRateDialogVisible = false;
                }
            });
            builder.setNeutralButton("Lascia un commento", new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The flags are written after this call; if no activity can handle the
                    // market link, the error is caught and the choice is still saved.
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        // No app can open the store link.
                    }
                    if (editor != null) {
                        editor.putBoolean("dont_show_again", true);
                        editor.putLong("date_first_launch", System.currentTimeMillis());
                        editor.commit();
                    }
                    isRateDialogVisible = false;
                    dialog.cancel();
                }
            }).setPositiveButton("Non ora", new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (editor != null) {
                        // The date is reset to now, so pauseDays counts from this click.
                        editor.putBoolean("remind_me_later", true);
                        editor.putLong("date_first_launch", System.currentTimeMillis());
                        editor.commit();
                    }
                    isRateDialogVisible = false;
                    dialog.cancel();
                }
            }).setNegativeButton("No, grazie", new AlertDialog.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (editor != null) {
                        // Stores the same state as the store button, so a refusal is also prompted
                        // again after stopDays.
                        editor.putBoolean("dont_show_again", true);
                        editor.putLong("date_first_launch", System.currentTimeMillis());
                        editor.commit();
                    }
                    isRateDialogVisible = false;
                    dialog.cancel();
                }
            });
            builder.setMessage("Se trovi utile questa applicazione ti invitiamo a lasciare un commento su Google Play Store.");
            builder.setTitle("Ti piace calteRel?");
            builder.show();
        }

    }

    private static long getMillisecFromDays(int days) {
        // The cast to long comes before the multiplication. Thirty days is 2,592,000,000 ms, which
        // is more than the int maximum of 2,147,483,647.
        return (long)days * 24 * 60 * 60 * 1000;
    }
}
