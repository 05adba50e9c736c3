/*
 * Shared base for the app's home-screen weather widgets: for each widget instance it resolves a
 * place, fetches that place's forecast and hands the result to the concrete subclass, which draws
 * it through updateWidgetWithMeteoData. onUpdate reads each widget's location option. Option 0
 * goes through device location (Google or Huawei fused provider, then stored coordinates) and a
 * place lookup by coordinates; any other option uses the place saved for that widget, or the first
 * favourite. Subclasses reuse the helpers for view visibility, background, click intents and
 * sunrise/moonrise times. A custom auto-update broadcast refreshes every instance of the concrete
 * provider class.
 */
package com.calterel.android.calterel.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.WeatherApiManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoLocation;
import com.calterel.android.calterel.model.ephemerides.EphemerideLocation;
import com.calterel.android.calterel.services.ServicesAvailability;
import com.calterel.android.calterel.utils.MoonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The runtime class matters. It fixes which widget ids are refreshed, the class the refresh
 * broadcast targets and the class passed to update scheduling, and it selects the settings screen
 * and default background opacity for the clock and mini variants.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "WidgetEphemerides";
    /**
     * Custom broadcast action handled in onReceive. The refresh button sends it to the concrete
     * provider class, and receiving it refreshes all of that class's widgets, whatever ids the
     * intent carries.
     */
    public static final String ACTION_AUTO_UPDATE = "com.calterel.android.calterel.widget.AUTO_UPDATE";

    /**
     * Looks up every widget id bound to the concrete subclass, using getClass() rather than this
     * base class, and runs the full update on all of them.
     */
    private void onUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName())));
    }

    /**
     * Resolves a device location asynchronously and always ends in handleLocation, passing null on
     * failure, so the stored-coordinates and predefined-place fallbacks still apply. Without
     * foreground permission it stops at the subclass's no-location view. If neither Google nor
     * Huawei services are available, no callback runs and the widget keeps what it last showed.
     */
    private void getCurrentLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        //TODO: aggiungere timeout
        boolean hasForeGroundPermission = LocationManager.isForegroundLocationPermissionEnabled(context);
        if (!hasForeGroundPermission) {
            updateWidgetWithNoLocation(context, appWidgetManager, appWidgetId);
            return;
        }

        // Background location is a separate permission only from Android 10 (API 29); on older
        // releases foreground permission covers it, so it is treated as granted.
        boolean isBackgroundPermissionEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? LocationManager.isBackGroundLocationPermissionEnabled(context) : true;

        if (ServicesAvailability.isGoogleServicesAvailable(context)) {
            FusedLocationProviderClient fusedLocationProviderClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context);

            if (isBackgroundPermissionEnabled) {
                // The token source only satisfies the getCurrentLocation signature; it is never
                // cancelled here, so the request runs until the provider answers or fails.
                CancellationTokenSource cts = new CancellationTokenSource();
                // With background access an active fix is requested at balanced power accuracy.
                // The request can succeed with a null location, which handleLocation treats like a
                // failure.
                Task<Location> locationTask = fusedLocationProviderClient.getCurrentLocation(
                        com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                        cts.getToken()
                );
                locationTask
                    .addOnSuccessListener(location -> {
                        handleLocation(context, appWidgetManager, appWidgetId, location);
                    })
                    .addOnFailureListener(e -> {
                        handleLocation(context, appWidgetManager, appWidgetId, null);
                    });
            } else {
                // Without background access only the cached last fix is read, and it may be null
                // when no recent fix exists on the device.
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            handleLocation(context, appWidgetManager, appWidgetId, location);
                        })
                        .addOnFailureListener(e -> {
                            handleLocation(context, appWidgetManager, appWidgetId, null);
                        });
            }
        } else if (ServicesAvailability.isHuaweiServicesAvailable(context)) {
            // The Huawei path always reads the cached last fix, whatever the background permission
            // state.
            com.huawei.hms.location.FusedLocationProviderClient locationProviderClient =
                    com.huawei.hms.location.LocationServices.getFusedLocationProviderClient(context);
            locationProviderClient.getLastLocation()
                    .addOnSuccessListener(location -> {
                        handleLocation(context, appWidgetManager, appWidgetId, location);
                    })
                    .addOnFailureListener(e -> {
                        handleLocation(context, appWidgetManager, appWidgetId, null);
                    });
        }
    }

    /**
     * Turns coordinates into a place via WSManager.getLocations and forwards the first match's id
     * and type to the forecast request. A null location is replaced by the last stored
     * coordinates; if none are stored, the widget's predefined place is used instead.
     */
    private void handleLocation(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetID, Location location) {

        if (location == null) {
            //Prendo l'ultimo valore memorizzato
            SharedPreferences sharedPref = context.getSharedPreferences("user_location", Context.MODE_PRIVATE);
            // Missing keys default to 0, and the check below needs both values nonzero, so a
            // stored latitude of 45.1 with longitude 0 counts as no stored location.
            float locationLat = sharedPref.getFloat("last_location_latitude", 0);
            float locationLon = sharedPref.getFloat("last_location_longitude", 0);

            if (locationLat != 0 && locationLon != 0) {
                // The provider string only labels this synthetic Location; only its latitude and
                // longitude are read afterwards.
                location = new Location("calterel");
                location.setLatitude(locationLat);
                location.setLongitude(locationLon);
            }
        }

        if (location != null) {
            new WSManager(context, new WSManager.WSManagerListener() {

                @Override
                public void onWSResponse(Object response) {

                    // The cast sits outside the try, so only failures from the list access and the
                    // id/type parsing below reach the fallback.
                    MeteoLocation locations = (MeteoLocation)response;

                    try {
                        // An empty result list leaves the widget untouched: neither a forecast
                        // request nor the fallback runs.
                        if (locations.getLocations().size() > 0) {
                            Map<String, String> result = locations.getLocations().get(0);

                            // Values arrive as strings; a missing or non-numeric id or type throws
                            // here, which switches to the predefined place.
                            int meteoId = Integer.parseInt(result.get("id"));
                            int meteoType = Integer.parseInt(result.get("type"));
                            requestMeteoSituation(BaseAppWidgetProvider.this, context, appWidgetManager, appWidgetID, meteoId, meteoType);
                        }
                    } catch (Exception e) {
                        useFallbackLocation(BaseAppWidgetProvider.this, context, appWidgetManager, appWidgetID);
                    }
                }

                @Override
                public void onWSError(Exception ex) {
                    // Service errors and connection errors both fall back to the widget's
                    // predefined place rather than showing the no-location state.
                    useFallbackLocation(BaseAppWidgetProvider.this, context, appWidgetManager, appWidgetID);
                }

                @Override
                public void onWSConnectionError() {
                    useFallbackLocation(BaseAppWidgetProvider.this, context, appWidgetManager, appWidgetID);
                }
            }).getLocations(location.getLatitude(), location.getLongitude(), true);
        } else {
            updateWidgetWithPredefinedLocation(context, appWidgetManager, appWidgetID);
        }
    }

    /**
     * Reads the place saved under keys suffixed with the widget id, with id and type defaulting to
     * 0 when unset, and requests its forecast. Options 3 and 4 instead take the first entry of the
     * favourites list when it is non-empty. Any error while reading or parsing that entry silently
     * keeps the saved id and type.
     */
    private void updateWidgetWithPredefinedLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetID) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int optionValue = prefs.getInt("widget_location_option_" + appWidgetID, 0);
        int meteoId = prefs.getInt("widget_place_id_" + appWidgetID, 0);
        int meteoType = prefs.getInt("widget_place_type_" + appWidgetID, 0);

        if (optionValue == 3 || optionValue == 4) {
            try {
                List<Map<String, String>> favourites = DBUtils.getFavourites(context, true);
                if (favourites.size() > 0) {
                    Map<String, String> preferedPlace = favourites.get(0);
                    meteoId = Integer.parseInt(preferedPlace.get("id"));
                    meteoType = Integer.parseInt(preferedPlace.get("type"));
                }
            } catch (Exception ignored) {}
        }


        getMeteoSituation(context, appWidgetManager, appWidgetID, meteoId, meteoType);
    }

    /**
     * Static bridge called from the anonymous WSManager listeners with the provider passed in
     * explicitly; it only delegates to updateWidgetWithPredefinedLocation.
     */
    static void useFallbackLocation(BaseAppWidgetProvider baseAppWidgetProvider, Context context, AppWidgetManager appWidgetManager, int appWidgetID) {
        baseAppWidgetProvider.updateWidgetWithPredefinedLocation(context, appWidgetManager, appWidgetID);
    }

    /**
     * Requests the forecast for a place id and type and passes the Meteo result to the subclass's
     * updateWidgetWithMeteoData. Errors and connection failures do nothing, so after a failed
     * request the widget keeps its previous content.
     */
    private void getMeteoSituation(Context context, AppWidgetManager appWidgetManager, int appWidgetID, int meteoId, int meteoType) {

        new WSManager(context, new WSManager.WSManagerListener() {

            @Override
            public void onWSResponse(Object response) {

                Meteo meteo = (Meteo)response;
                updateWidgetWithMeteoData(context, appWidgetManager, appWidgetID, meteo);
            }

            @Override
            public void onWSError(Exception ex) {

            }

            @Override
            public void onWSConnectionError() {

            }
        }).getForecast(meteoId, meteoType, false, true);
    }
    /**
     * Static counterpart of useFallbackLocation for the success path; it delegates straight to
     * getMeteoSituation.
     */
    static void requestMeteoSituation(BaseAppWidgetProvider provider, Context context, AppWidgetManager appWidgetManager, int appWidgetID, int meteoId, int meteoType) {
        provider.getMeteoSituation(context, appWidgetManager, appWidgetID, meteoId, meteoType);
    }

    /**
     * Usa la data/ora restituita dall'API Meteo (localDate) e il lid del luogo
     * per recuperare gli orari di alba/tramonto dall'API Ephemerides.
     * Eseguito in modo asincrono: il callback onComplete permette al widget specifico
     * di ridisegnarsi con tutti i dati freschi nello stesso ciclo.
     */
    protected void fetchAndApplyEphemerides(Context context, int appWidgetId, Meteo meteo, Runnable onComplete) {
        // Any failure before the request is sent, such as a localDate not in dd/MM/yyyy HH:mm form
        // or a null or non-numeric lid, is only logged, and onComplete never runs.
        try {
            android.util.Log.d(TAG, "fetchAndApplyEphemerides: localDate=" + meteo.getLocalDate()
                    + ", lid=" + meteo.getLocalita().get("lid"));
            // Four formatters, all in the default locale: one for the forecast's localDate, one
            // for the full sun timestamps, one for bare moon times, and one for the HH:mm output
            // written into the effemeridi map.
            SimpleDateFormat sdfOut = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            SimpleDateFormat sdfApi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat sdfOutTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            SimpleDateFormat sdfMoonApi = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            
            Date date = sdfOut.parse(meteo.getLocalDate());
            int placeId = Integer.parseInt(meteo.getLocalita().get("lid"));

            android.util.Log.d(TAG, "fetchAndApplyEphemerides: calling API with lid=" + placeId + ", date=" + date);
            // The place id and parsed date drive the request; only the first ephemeris of the
            // response is read below.
            WeatherApiManager.getInstance().getEphemerides(context, placeId, date, 1, new ApiCallback<EphemerideLocation>() {
                @Override
                public void success(EphemerideLocation data) {
                    android.util.Log.d(TAG, "fetchAndApplyEphemerides: success, data=" + data);
                    if (data != null && data.getEphemerides() != null) {
                        // Imposta fullMoon sulle effemeridi ricevute
                        MoonUtils.setFullMoon(data.getEphemerides());
                        
                        // Each time defaults to "-" and keeps it if its field is absent or
                        // unparseable, or if the list is empty, because get(0) then throws inside
                        // the same try.
                        String sunRise = "-", sunSet = "-", moonRise = "-", moonSet = "-";
                        
                        try {
                            // Sun times carry both date and time. An API value ending in T07:15:30
                            // is formatted as 07:15, and the date part is dropped.
                            Date sr = sdfApi.parse(data.getEphemerides().get(0).getSunRise());
                            if (sr != null) sunRise = sdfOutTime.format(sr);
                        } catch (Exception ignored) {}
                        
                        try {
                            Date ss = sdfApi.parse(data.getEphemerides().get(0).getSunSet());
                            if (ss != null) sunSet = sdfOutTime.format(ss);
                        } catch (Exception ignored) {}
                        
                        try {
                            // Moon times are bare times, so 18:42:05 becomes 18:42.
                            Date mr = sdfMoonApi.parse(data.getEphemerides().get(0).getMoonRise());
                            if (mr != null) moonRise = sdfOutTime.format(mr);
                        } catch (Exception ignored) {}
                        
                        try {
                            Date ms = sdfMoonApi.parse(data.getEphemerides().get(0).getMoonSet());
                            if (ms != null) moonSet = sdfOutTime.format(ms);
                        } catch (Exception ignored) {}
                        
                        android.util.Log.d(TAG, "fetchAndApplyEphemerides: sun=" + sunRise + "/" + sunSet + ", moon=" + moonRise + "/" + moonSet);
                        
                        // The results are written into the Meteo's own effemeridi map, overwriting
                        // the forecast's values, so the subclass can redraw from the same object
                        // inside onComplete.
                        meteo.getEffemeridi().put("sole_sorge", sunRise);
                        meteo.getEffemeridi().put("sole_tramonta", sunSet);
                        meteo.getEffemeridi().put("luna_leva", moonRise);
                        meteo.getEffemeridi().put("luna_cala", moonSet);
                        
                        // onComplete runs only on this path. On failure or null data, the widget
                        // keeps the forecast's original times and this method does not redraw it.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    } else {
                        android.util.Log.w(TAG, "fetchAndApplyEphemerides: data or ephemerides is null");
                    }
                }

                @Override
                public void failure(String error) {
                    android.util.Log.w(TAG, "fetchAndApplyEphemerides: failure=" + error);
                }

                @Override
                public void onComplete() {}
            });
        } catch (Exception e) {
            android.util.Log.e(TAG, "fetchAndApplyEphemerides: exception", e);
        }
    }

    /**
     * Implemented by each widget type to build and push its RemoteViews once a forecast is
     * available.
     */
    abstract void updateWidgetWithMeteoData(Context context, AppWidgetManager appWidgetManager, int appWidgetID, Meteo meteo);
    /**
     * Called when foreground location permission is missing for a widget set to follow the current
     * location.
     */
    abstract void updateWidgetWithNoLocation(Context context, AppWidgetManager appWidgetManager, int appWidgetID);

    /**
     * Hides the loader and shows the logo, buttons and content containers, moving the layout from
     * its loading state to its data state.
     */
    void setContainerVisible(RemoteViews views) {
        views.setViewVisibility(R.id.widget_loader, View.GONE);
        views.setViewVisibility(R.id.widget_logo, View.VISIBLE);
        views.setViewVisibility(R.id.widget_settings, View.VISIBLE);
        views.setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        views.setViewVisibility(R.id.widget_container, View.VISIBLE);
        views.setViewVisibility(R.id.widget_temp_container, View.VISIBLE);
    }

    /**
     * Chooses the background drawable and its opacity from per-widget preferences. Type 0 uses a
     * weather drawable named "sfondow" plus the forecast symbol, looked up by name at runtime; any
     * other type uses the saved colour code.
     */
    void setBackground(Context context, RemoteViews views, int appWidgetID, Meteo meteo) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isClockOrMiniWidget =
                BaseAppWidgetProvider.this instanceof calteRelClockMediumWidget ||
                        BaseAppWidgetProvider.this instanceof calteRelClockWidget ||
                        BaseAppWidgetProvider.this instanceof calteRelMiniWidget;
        // Background type option...
        int backgroundOption = sharedPref.getInt("widget_bg_type_" + appWidgetID, 0);
        // Background color option...
        int backgroundColor = sharedPref.getInt("widget_bg_color_" + appWidgetID, 0);
        // Background alpha value...
        float backgroundAlphaDefValue =
                backgroundOption == 1 || isClockOrMiniWidget ? 0.3f : 1f;
        // Default opacity is 0.3 for background type 1 and for the clock and mini widgets, and
        // fully opaque otherwise; a saved value overrides the default.
        float backgroundAlhpaValue =
                sharedPref.getFloat("widget_bg_color_alpha_" + appWidgetID, backgroundAlphaDefValue);

        int backgroundResId = R.drawable.widget_background_black;
        if (backgroundOption == 0) {
            if (meteo != null) {
                String simbolo = meteo.getSituazione().get("simbolo");
                // getIdentifier returns 0 when no drawable of that name exists. When meteo is
                // null, the black default stays.
                backgroundResId = context.getResources().getIdentifier("sfondow" + simbolo, "drawable", context.getPackageName());
            }
        } else {
            // Colour codes 1 to 5 map to white, blue, azure, red and green; 0 and any other value
            // give black.
            switch(backgroundColor) {
                case 1:
                    backgroundResId = R.drawable.widget_background_white;
                    break;
                case 2:
                    backgroundResId = R.drawable.widget_background_blue;
                    break;
                case 3:
                    backgroundResId = R.drawable.widget_background_azure;
                    break;
                case 4:
                    backgroundResId = R.drawable.widget_background_red;
                    break;
                case 5:
                    backgroundResId = R.drawable.widget_background_green;
                    break;
                default: {
                    backgroundResId = R.drawable.widget_background_black;
                    break;
                }
            }
        }
        // Opacity in the range 0 to 1 becomes an ImageView alpha in the range 0 to 255 by
        // truncation; for example, 0.3 gives 76.5, cut down to 76.
        int alpha = (int)(255 * backgroundAlhpaValue);
        views.setInt(R.id.backgroundWidget, "setImageAlpha", alpha);
        views.setImageViewResource(R.id.backgroundWidget, backgroundResId);
    }

    /**
     * Puts the no-location text in the loader view and makes the whole widget open its settings
     * screen, with no place prefilled because meteo is null.
     */
    void setNoLocationMessage(Context context, RemoteViews views, int appWidgetID) {
        views.setTextViewText(R.id.widget_loader, context.getText(R.string.widget_no_location_message));
        views.setOnClickPendingIntent(R.id.widget, createSettingsPendingIntent(context, appWidgetID, null));
    }

    /**
     * Wires the refresh, body and settings taps. Each step has its own try, so a failure in one
     * still leaves the others set.
     */
    void setButtonsIntent(Context context, RemoteViews views, int appWidgetID, Meteo meteo) {
        try {
            Intent refreshAllIntent = new Intent(ACTION_AUTO_UPDATE, null, context, this.getClass());
            refreshAllIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetID });
            // The widget id serves as request code, so each widget gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one, and an explicit
            // mutability flag is required from Android 12.
            PendingIntent refreshAllPendingIntent = PendingIntent.getBroadcast(context, appWidgetID, refreshAllIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_refresh, refreshAllPendingIntent);
        } catch (Exception ignore) {}

        // Set on meteo click intent
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setPackage(context.getPackageName());
            // Opening the app on the widget's place needs a numeric lid and type. A null meteo or
            // an unparseable value throws, and the catch opens MainActivity without extras.
            intent.putExtra("widget_place_id", Integer.parseInt(meteo.getLocalita().get("lid")));
            intent.putExtra("widget_place_type", Integer.parseInt(meteo.getLocalita().get("type")));
            // This uses the same request code as the settings intent, but the target activities
            // differ, so the two PendingIntents do not replace each other.
            views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, appWidgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } catch (Exception ignored) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setPackage(context.getPackageName());
            views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, appWidgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Set on settings click intent
        try {
            views.setOnClickPendingIntent(R.id.widget_settings, createSettingsPendingIntent(context, appWidgetID, meteo));
        } catch (Exception ignored) {}
    }

    /**
     * Builds the tap target for the configuration screen in editing mode, prefilled with the
     * current place when meteo is given. Returns null if building fails, for example on a
     * non-numeric lid or type.
     */
    private PendingIntent createSettingsPendingIntent(Context context, int appWidgetId, Meteo meteo) {
        try {
            // Create an Intent to launch the configuration activity
            Intent intent = null;
            // Exactly these three classes open NoWeatherBGConfigurationActivity; every other
            // provider opens ConfigurationActivity.
            if (getClass() == calteRelClockMediumWidget.class || getClass() == calteRelClockWidget.class || getClass() == calteRelMiniWidget.class)
                intent = new Intent(context, NoWeatherBGConfigurationActivity.class);
            else
                intent = new Intent(context, ConfigurationActivity.class);
            // Starting an activity from outside an activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

            // Add default data (uses actual place selected if available)
            if (meteo != null) {
                intent.putExtra("place_id", Integer.parseInt(meteo.getLocalita().get("lid")));
                intent.putExtra("place_name", meteo.getLocalita().get("nome"));
                intent.putExtra("place_type", Integer.parseInt(meteo.getLocalita().get("type")));
            }

            intent.putExtra("editing", true);

            return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception ignored) {}

        return null;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetID : appWidgetIds) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int optionValue = prefs.getInt("widget_location_option_" + appWidgetID, 0);

            if (optionValue == 0) {
                getCurrentLocation(context, appWidgetManager, appWidgetID);
            } else {
                updateWidgetWithPredefinedLocation(context, appWidgetManager, appWidgetID);
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        WidgetNotification.scheduleWidgetUpdateForProvider(context, getClass());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts; the custom action is checked
        // afterwards and refreshes every instance of this class.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_AUTO_UPDATE)) {
                onUpdate(context);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this provider is placed.
        super.onEnabled(context);

        WidgetNotification.scheduleWidgetUpdateForProvider(context, getClass());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Runs for each removal of instances, before any onDisabled call for the last one.
        super.onDeleted(context, appWidgetIds);

        WidgetNotification.scheduleWidgetUpdateForProvider(context, getClass());
    }
}
