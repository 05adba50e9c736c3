/*
 * Models one home-screen card as a type code, a position and an on/off flag, and keeps the whole
 * ordered list as a Gson JSON array under SETTINGS_KEY in the default SharedPreferences.
 * initDefaultWidgets writes that list in one of three ways. The light variant gets one fixed list
 * guarded by its own flag. A fresh install gets the full nine-card list and has every upgrade flag
 * set at once. An install already marked v1 runs each upgrade step whose flag is still false, in
 * order. Readers parse the same JSON and find a card by type through either isWidgetEnabled, while
 * getLabel turns a type into display text.
 */
package com.calterel.android.calterel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.VariantUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeWidget implements Serializable {

    private int position = -1;
    private int type = -1;
    private boolean enabled = false;

    /**
     * These codes are what gets stored in the saved JSON, so changing a value would make lists
     * already saved on devices resolve to a different card.
     */
    public final static int AIR_QUALITY       = 1;
    public final static int CHARTS            = 2;
    public final static int MARINE            = 3;
    public final static int RADAR             = 4;
    public final static int SNOW              = 5;
    public final static int WEBCAMS           = 6;
    public final static int NEWS              = 7;
    public final static int EFFEMERIDI        = 8;
    public final static int CLIMATIC_AVERAGES = 9;

    /**
     * Preference key holding the JSON array of all cards; every read and write in this class goes
     * through it.
     */
    public final static String SETTINGS_KEY   = "widget_customization_settings";

    /**
     * Position is the card's zero-based slot in the home ordering; the steps below keep it equal
     * to the list index where they renumber.
     */
    public HomeWidget(int type, int position, boolean enabled) {
        this.type = type;
        this.position = position;
        this.enabled = enabled;
    }

    /**
     * Must run before either isWidgetEnabled reads the list. Each step is guarded by a boolean
     * flag and sets that flag in the same apply as the list, so repeated calls do nothing once all
     * flags are true.
     */
    public static void initDefaultWidgets(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Light installs return here and never receive the v1 to v9 flags, so the two variants
        // keep independent histories.
        if (VariantUtils.isLightVersion()) {

            // Controllo se ho già inizializzato i widget
            if (sharedPreferences.getBoolean("widget_initialized_v1_light", false)) return;

            // Disabilito i widget
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Six cards with only webcams and charts enabled; news, ephemerides and climatic
            // averages are absent from this variant's list.
            List<HomeWidget> defaultWidgets = new ArrayList<>();
            defaultWidgets.add(new HomeWidget(WEBCAMS, 0, true));
            defaultWidgets.add(new HomeWidget(CHARTS, 1, true));
            defaultWidgets.add(new HomeWidget(AIR_QUALITY, 2, false));
            defaultWidgets.add(new HomeWidget(MARINE, 3, false));
            defaultWidgets.add(new HomeWidget(RADAR, 4, false));
            defaultWidgets.add(new HomeWidget(SNOW, 5, false));

            String jsonWidgets = new Gson().toJson(defaultWidgets);

            editor.putBoolean("widget_initialized_v1_light", true);
            editor.putString(SETTINGS_KEY, jsonWidgets);
            editor.apply();

            return;
        }

        // Controllo se ho già inizializzato i widget alla versione 1
        if (sharedPreferences.getBoolean("widget_initialized_v1", false)) {

            // Controllo se ho già aggiornato i widget dalla versione 1 alla 2
            if (!sharedPreferences.getBoolean("widget_initialized_v2", false)) {

                // Prendo l'array dei widget
                Gson gson = new Gson();
                // The TypeToken carries the generic type ArrayList<HomeWidget> so Gson builds
                // HomeWidget elements instead of generic maps.
                Type type = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
                // Step v2 puts webcams first. Example: [A0, B1, C2] becomes [W0, A0, B1, C2] after
                // the insert, then [W0, A1, B2, C3] after renumbering from index 1.
                List<HomeWidget> widgets = gson.fromJson(sharedPreferences.getString(SETTINGS_KEY, ""), type);

                // Aggiungo il widget delle webcam all'inizio
                widgets.add(0, new HomeWidget(WEBCAMS, 0, true));

                // Aggiusto la relativa posizione delle altre voci
                for (int i = 1; i < widgets.size(); ++i)
                    widgets.get(i).setPosition(i);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                String jsonWidgets = gson.toJson(widgets);

                // The flag and the new list go in one editor, so they are applied together.
                editor.putBoolean("widget_initialized_v2", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            // Controllo se ho già aggiornato i widget alla versione 3
            if (!sharedPreferences.getBoolean("widget_initialized_v3", false)) {

                // Prendo l'array dei widget
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
                // Step v3 moves the snow card to the end. Later steps can read the list right
                // after the previous apply because apply updates the in-memory preferences at
                // once.
                List<HomeWidget> widgets = gson.fromJson(sharedPreferences.getString(SETTINGS_KEY, ""), type);

                // Cerco l'indice della voci relativa alla neve
                int index = 0;
                // Only the first SNOW entry is removed, and index records its slot. If none
                // exists, index stays 0 and the whole list is renumbered. Example: [W0, A1, S2,
                // M3] becomes [W0, A1, M3], then [W0, A1, M2] after renumbering from index 2.
                for (int i = 0; i < widgets.size(); ++i) {
                    if (widgets.get(i).getType() == SNOW) {
                        index = i;
                        widgets.remove(i);
                        break;
                    }
                }

                // Aggiusto la relativa posizione delle altre voci
                for (int i = index; i < widgets.size(); ++i)
                    widgets.get(i).setPosition(i);

                // The re-added snow card is disabled and gets the fixed position 5, whatever the
                // list length.
                widgets.add(new HomeWidget(SNOW, 5, false));

                SharedPreferences.Editor editor = sharedPreferences.edit();

                String jsonWidgets = gson.toJson(widgets);

                editor.putBoolean("widget_initialized_v3", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            // Step v4 discards the saved list and writes six enabled cards, so any order or
            // toggles made so far are replaced.
            if (!sharedPreferences.getBoolean("widget_initialized_v4", false)) {

                List<HomeWidget> defaultWidgets = new ArrayList<>();
                defaultWidgets.add(new HomeWidget(WEBCAMS, 0, true));
                defaultWidgets.add(new HomeWidget(MARINE, 1, true));
                defaultWidgets.add(new HomeWidget(SNOW, 2, true));
                defaultWidgets.add(new HomeWidget(AIR_QUALITY, 3, true));
                defaultWidgets.add(new HomeWidget(CHARTS, 4, true));
                defaultWidgets.add(new HomeWidget(RADAR, 5, true));

                String jsonWidgets = new Gson().toJson(defaultWidgets);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("widget_initialized_v4", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            // Step v5 appends news at position 6, enabled only if news_enabled is already true;
            // the default is false.
            if (!sharedPreferences.getBoolean("widget_initialized_v5", false)) {

                // Prendo l'array dei widget
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
                List<HomeWidget> widgets = gson.fromJson(sharedPreferences.getString(SETTINGS_KEY, ""), type);

                // This is the same default preferences file as sharedPreferences.
                SharedPreferences newsPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean enableNews = newsPreferences.getBoolean("news_enabled", false);
                widgets.add(new HomeWidget(NEWS, 6, enableNews));

                String jsonWidgets = new Gson().toJson(widgets);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("widget_initialized_v5", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            // Step v6 drops the first news entry, if any, forces news_enabled on, and appends an
            // enabled news card at position 6.
            if (!sharedPreferences.getBoolean("widget_initialized_v6", false)) {

                // Prendo l'array dei widget
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
                List<HomeWidget> widgets = gson.fromJson(sharedPreferences.getString(SETTINGS_KEY, ""), type);

                for (int i = 0; i < widgets.size(); ++i) {
                    if (widgets.get(i).getType() == NEWS) {
                        widgets.remove(i);
                        break;
                    }
                }

                SharedPreferences newsPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // news_enabled is written through its own apply, separate from the list and flag
                // written below.
                newsPreferences.edit().putBoolean("news_enabled", true).apply();

                widgets.add(new HomeWidget(NEWS, 6, true));

                String jsonWidgets = new Gson().toJson(widgets);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("widget_initialized_v6", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            if (!sharedPreferences.getBoolean("widget_initialized_v7", false)) {

                // Prendo l'array dei widget
                Gson gson = new Gson();
                // Step v7 inserts ephemerides at index 0 and renumbers the rest from 1, as in step
                // v2.
                Type type = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
                List<HomeWidget> widgets = gson.fromJson(sharedPreferences.getString(SETTINGS_KEY, ""), type);

                // Aggiungo il widget degli effemeridi all'inizio
                widgets.add(0, new HomeWidget(EFFEMERIDI, 0, true));

                // Aggiusto la relativa posizione delle altre voci
                for (int i = 1; i < widgets.size(); ++i)
                    widgets.get(i).setPosition(i);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                String jsonWidgets = gson.toJson(widgets);

                editor.putBoolean("widget_initialized_v7", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            // Step v8 replaces the list outright with eight enabled cards, so the list from step
            // v7 in the same run is overwritten.
            if (!sharedPreferences.getBoolean("widget_initialized_v8", false)) {

                List<HomeWidget> defaultWidgets = new ArrayList<>();
                defaultWidgets.add(new HomeWidget(RADAR, 0, true));
                defaultWidgets.add(new HomeWidget(WEBCAMS, 1, true));
                defaultWidgets.add(new HomeWidget(MARINE, 2, true));
                defaultWidgets.add(new HomeWidget(SNOW, 3, true));
                defaultWidgets.add(new HomeWidget(AIR_QUALITY, 4, true));
                defaultWidgets.add(new HomeWidget(CHARTS, 5, true));
                defaultWidgets.add(new HomeWidget(NEWS, 6, true));
                defaultWidgets.add(new HomeWidget(EFFEMERIDI, 7, true));

                String jsonWidgets = new Gson().toJson(defaultWidgets);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("widget_initialized_v8", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }

            // Step v9 again replaces the list, adding climatic averages at position 8.
            if (!sharedPreferences.getBoolean("widget_initialized_v9", false)) {

                List<HomeWidget> defaultWidgets = new ArrayList<>();
                defaultWidgets.add(new HomeWidget(RADAR, 0, true));
                defaultWidgets.add(new HomeWidget(WEBCAMS, 1, true));
                defaultWidgets.add(new HomeWidget(MARINE, 2, true));
                defaultWidgets.add(new HomeWidget(SNOW, 3, true));
                defaultWidgets.add(new HomeWidget(AIR_QUALITY, 4, true));
                defaultWidgets.add(new HomeWidget(CHARTS, 5, true));
                defaultWidgets.add(new HomeWidget(NEWS, 6, true));
                defaultWidgets.add(new HomeWidget(EFFEMERIDI, 7, true));
                defaultWidgets.add(new HomeWidget(CLIMATIC_AVERAGES, 8, true));

                String jsonWidgets = new Gson().toJson(defaultWidgets);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("widget_initialized_v9", true);
                editor.putString(SETTINGS_KEY, jsonWidgets);
                editor.apply();
            }
        }
        else {

            // A fresh install gets the same nine cards as step v9 and marks every step v1 to v9
            // done, so later launches skip all upgrades. A new step needs its flag set here too,
            // or it would run on fresh installs.
            List<HomeWidget> defaultWidgets = new ArrayList<>();
            defaultWidgets.add(new HomeWidget(RADAR, 0, true));
            defaultWidgets.add(new HomeWidget(WEBCAMS, 1, true));
            defaultWidgets.add(new HomeWidget(MARINE, 2, true));
            defaultWidgets.add(new HomeWidget(SNOW, 3, true));
            defaultWidgets.add(new HomeWidget(AIR_QUALITY, 4, true));
            defaultWidgets.add(new HomeWidget(CHARTS, 5, true));
            defaultWidgets.add(new HomeWidget(NEWS, 6, true));
            defaultWidgets.add(new HomeWidget(EFFEMERIDI, 7, true));
            defaultWidgets.add(new HomeWidget(CLIMATIC_AVERAGES, 8, true));

            String jsonWidgets = new Gson().toJson(defaultWidgets);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("widget_initialized_v1", true);
            editor.putBoolean("widget_initialized_v2", true);
            editor.putBoolean("widget_initialized_v3", true);
            editor.putBoolean("widget_initialized_v4", true);
            editor.putBoolean("widget_initialized_v5", true);
            editor.putBoolean("widget_initialized_v6", true);
            editor.putBoolean("widget_initialized_v7", true);
            editor.putBoolean("widget_initialized_v8", true);
            editor.putBoolean("widget_initialized_v9", true);
            editor.putString(SETTINGS_KEY, jsonWidgets);
            editor.apply();
        }
    }

    /**
     * Linear search where the first card of that type decides the result; a type absent from the
     * list, or an empty list, gives false.
     */
    public static boolean isWidgetEnabled(List<HomeWidget> widgets, int type) {

        for (HomeWidget widget : widgets) {
            if (widget.getType() == type)
                return widget.isEnabled();
        }

        return false;
    }

    /**
     * Only the type matters here; position and enabled are ignored, and an unknown code yields an
     * empty string.
     */
    public String getLabel(Context context) {
        switch (type) {
            case WEBCAMS:
                return context.getString(R.string.widget_name_webcams);
            case CHARTS:
                return context.getString(R.string.widget_name_chart);
            case MARINE:
                return context.getString(R.string.widget_name_marine);
            case SNOW:
                return context.getString(R.string.widget_name_snow);
            case RADAR:
                return context.getString(R.string.widget_name_radar);
            case AIR_QUALITY:
                return context.getString(R.string.widget_name_air_quality);
            case NEWS:
                return context.getString(R.string.widget_news_title);
            case EFFEMERIDI:
                return context.getString(R.string.ephemerides_title);
            case CLIMATIC_AVERAGES:
                return context.getString(R.string.climatic_averages_customize_title);
            default: return "";
        }
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads and parses the stored JSON on every call. When checking several types, parsing once
     * and using the list overload avoids repeated work.
     */
    public static boolean isWidgetEnabled(Context context, int type) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();

        // Prendo l'array dei widget
        Type typeToken = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
        List<HomeWidget> widgets = gson.fromJson(sharedPreferences.getString(SETTINGS_KEY, ""), typeToken);

        // Controllo quali widget vanno mostrati
        for (HomeWidget widget : widgets)
            if (widget.getType() == type) return widget.isEnabled();

        return false;
    }
}
