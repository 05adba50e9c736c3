package com.calterel.android.calterel.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A "new" badge that remote config puts on a menu entry, keyed by the entry's menu id. The badge
 * shows within its dates until the user opens the entry; a campaign with another start date shows
 * it again.
 */
public class HighlightMenuTag {

    /**
     * Holds one entry per menu: "pressed_<menuId>" maps to the campaign during which the entry was
     * opened.
     */
    private static final String PREFS_NAME = "highlight_menu_tags";

    /**
     * The tag body as remote config gives it, e.g. {"start_date":"2024-03-01","end_date":"2024-03-31"}
     * (yyyy-MM-dd, both optional).
     */
    public static class HighlightMenuTagBody {

        @SerializedName("start_date")
        private String startDate;

        @SerializedName("end_date")
        private String endDate;
    }

    private final int menuId;
    private final HighlightMenuTagBody body;

    public HighlightMenuTag(int menuId, HighlightMenuTagBody body) {
        this.menuId = menuId;
        this.body = body;
    }

    public int getMenuId() {
        return menuId;
    }

    /**
     * True within the tag's dates (the end date included) while the entry has not been opened
     * since this campaign started.
     */
    public boolean isHighlightedActive(Context context) {
        Date now = new Date();
        Date start = parseDate(body == null ? null : body.startDate);
        Date end = parseDate(body == null ? null : body.endDate);
        // Start dates parse to local midnight, so the badge appears from the start of that day.
        if (start != null && now.before(start)) {
            return false;
        }
        // The end date is included: the badge hides from midnight after the end day, since the
        // end's midnight plus 24 h is that moment.
        if (end != null && now.getTime() >= end.getTime() + 24L * 60 * 60 * 1000) {
            return false;
        }
        String pressedCampaign = getPrefs(context).getString(pressedKey(), null);
        // Shown unless the stored campaign equals the current one. A new start date is a new
        // campaign.
        return pressedCampaign == null || !pressedCampaign.equals(campaign());
    }

    /**
     * Records that the entry was opened, which hides the badge for this campaign.
     */
    public void setHighlightMenuTagPressed(Context context) {
        getPrefs(context).edit().putString(pressedKey(), campaign()).apply();
    }

    /**
     * The campaign is the start date. Tags without a start date all share one campaign per menu
     * id, so once pressed they stay hidden.
     */
    private String campaign() {
        return body == null || body.startDate == null ? "" : body.startDate;
    }

    private String pressedKey() {
        return "pressed_" + menuId;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Empty or malformed dates count as absent, so they set no limit.
     */
    private static Date parseDate(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
