/*
 * Shows the app's settings screen and saves each choice to the default SharedPreferences. onCreate
 * copies the stored values, with their defaults, into fields. onCreateView inflates and tints the
 * layout and sets up the toolbar. onViewCreated first restores every switch and segmented control
 * from those fields and only then attaches listeners, so the restore never writes back or sends
 * analytics. Most listeners write one or two keys and log an analytics event. The
 * automatic-location switch also works with a permission launcher registered in the constructor
 * and with the isFromSettings flag, which onResume consumes after the user returns.
 */
package com.calterel.android.calterel.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NotificationsSettingsActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.utils.ActionButton;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.LocationPermissionHelper;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class SettingsFragment extends Fragment {
    /**
     * Preference keys. They are read from and written to the same default SharedPreferences file
     * that onCreate opens, so values written with the static helpers are visible through the
     * sharedPreferences field.
     */
    private String DARK_MODE_THEME_STYLE_KEY = "theme_style";
    /**
     * Final and assigned in the constructor because the Activity Result API requires registration
     * before the fragment reaches the CREATED state. Moving the registration into a click handler
     * or into onViewCreated would throw at runtime.
     */
    private final ActivityResultLauncher<String[]> locationPermissionLauncher;
    private Switch switchAutomaticLocation;
    private Switch switchQuickActionMenu;
    private Switch switchShowReliabilityIndex;
    private Switch switchDarkMode;
    private LinearLayout deleteCacheButton;
    private LinearLayout enableLocalizationButton;
    private SegmentedControlGroup segmentedControlIconTheme;
    private SegmentedControlGroup segmentedControlTemperature;
    private SegmentedControlGroup segmentedControlWind;
    private SegmentedControlGroup segmentedControlWindSea;
    private SegmentedControlGroup segmentedControlGroupLanguage;
    private SegmentedControlGroup segmentedControlWallpaper;
    private CardView otherCardView;
    private CardView generalCardView;
    private CardView notificationsCardView;
    private RelativeLayout personalizeHomeScreen;
    private TextView advancedLocalization;
    private TextView extraButton;
    private String AUTOMATIC_LOCATION_KEY = "automatic_location";
    private String TAB_BAR_ENABLED_KEY = "tab_bar_enabled_v2";
    private String SHOW_WALLPAPER_KEY = "show_weather_bg";
    private String SHOW_VIDEO_WALLPAPER_KEY = "show_weather_video_bg";
    private String NEWS_ENABLED_KEY = "news_enabled";
    private String SHOW_RELIABILITY_KEY = "show_reliability_index";
    private String DARK_MODE_ENABLED_KEY = "dark_mode_enabled";
    private String WEATHER_ICON_STYLE_KEY = "weather_icon_style";
    private String TEMP_UNIT_STYLE_KEY = "temp_unit";
    private String WIND_UNIT_STYLE_KEY = "wind_unit";
    private String WIND_SEA_UNIT_STYLE_KEY = "sea_wind_unit";
    private String LANGUAGE_KEY = "app_language";
    /**
     * Snapshot of the stored settings, taken in onCreate. Only automaticLocation is kept in sync
     * afterwards. The others, darkMode included, keep their onCreate values for the life of this
     * instance, and darkMode decides whether the segmented callbacks recolor button text.
     */
    private Boolean automaticLocation;
    private Boolean showNews;
    private Boolean quickActionMenu;
    private Boolean showReliabilityIndex;
    private Boolean darkMode;
    private String typologyIcon;
    private String tempUnit;
    private String windUnit;
    private String seaWindUnit;
    private String language;
    private String darkModeThemeStyle;
    private Boolean showWallpaper;
    private Boolean animatedWallpaper;
    /**
     * Set when the user is sent to a system settings screen from one of the location dialogs.
     * onResume clears it and, if the foreground location permission is now enabled, turns
     * automatic location on.
     */
    private boolean isFromSettings;
    /**
     * Opened in onCreate. Every method here that reads it runs after onCreate, including onResume
     * and the listeners.
     */
    private SharedPreferences sharedPreferences;
    public static final String SETTINGS_CHRONOLOGY = "Chronology";
    private View view;

    public SettingsFragment() {
        // Decision table for the result map. Fine granted and the foreground check passing:
        // automatic location is stored on. Fine granted but the check failing: the
        // location-services dialog opens. Only coarse granted: the setting stays off and a popup
        // explains that precise location is needed. Neither granted: the app-settings dialog opens
        // only if the helper reports a permanent denial, otherwise nothing is shown.
        // Boolean.TRUE.equals treats a missing map entry as not granted. In every branch the label
        // and the switch are refreshed at the end.
        locationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    boolean fineLocationGranted = Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION));
                    boolean coarseLocationGranted = Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_COARSE_LOCATION));

                    if (fineLocationGranted) {
                        if (LocationManager.isForegroundLocationPermissionEnabled(getContext())) {
                            writeToSharedPreferencesBoolean(getContext(), AUTOMATIC_LOCATION_KEY, true);
                            automaticLocation = true;
                        } else {
                            showLocationSettingsPopup();
                        }
                    } else {
                        // Fine location negata (eventualmente permanentemente)
                        if (coarseLocationGranted) {
                            // Mantieni OFF ma spiega che serve precisa
                            showPreciseLocationRequiredPopup();
                        } else {
                            if(LocationPermissionHelper.isLocationPermissionPermanentlyDenied(getActivity())){
                                LocationPermissionHelper.showOpenAppSettingsDialog(getContext());
                            }
                        }
                    }

                    // UI allineata allo stato vero
                    setLocationPermissionButton();
                }
        );
    }

    /**
     * Entry point from both the switch and the location label. With fine permission already
     * granted no prompt is needed, so only the location-services dialog is shown. Otherwise fine
     * and coarse are requested together, and a coarse-only grant is routed to the precise-location
     * popup by the launcher callback.
     */
    private void requestAutomaticLocationPermission() {
        if (LocationManager.isFineLocationPermissionGranted(getContext())) {
            // Permesso già presente → solo verifica GPS
            showLocationSettingsPopup();
            return;
        }

        locationPermissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * Mirrors the permission state in the UI. When the permission is enabled, the label shows the
     * enabled text in the disabled color and loses its click listener. Otherwise it turns blue and
     * starts the permission flow on tap, keeping whatever text it already had. The switch is then
     * set from automaticLocation. Once onViewCreated has attached the switch listener, a state
     * change made here also runs that listener.
     */
    private void setLocationPermissionButton() {
        if (LocationManager.isForegroundLocationPermissionEnabled(getContext())) {
            advancedLocalization.setText(getString(R.string.settings_position_enabled));
            advancedLocalization.setTextColor(getResources().getColor(R.color.disabled));
            advancedLocalization.setOnClickListener(null);
        } else {
            advancedLocalization.setTextColor(getResources().getColor(R.color.custom_blue));
            advancedLocalization.setOnClickListener(v -> requestAutomaticLocationPermission());
        }

        // Allinea UI allo stato reale
        switchAutomaticLocation.setChecked(automaticLocation);
}

    /**
     * The first callback only raises isFromSettings, so the next onResume re-reads the permission.
     * The second callback is null.
     */
    private void showLocationSettingsPopup() {
        LocationPermissionHelper.showLocationServicesDisabledDialog(
                getContext(),
                () -> isFromSettings = true,
                null
        );
    }

    /**
     * Shown when only approximate location was granted. It returns early without a context,
     * because both the package URI and the dialog need one. The positive button opens this app's
     * system details page and raises isFromSettings, so onResume re-checks the permission when the
     * user comes back.
     */
    private void showPreciseLocationRequiredPopup() {
        if (getContext() == null) return;


        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));

        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.attention)
                .setMessage(R.string.precise_location_required)
                .setPositiveButton(R.string.change_location_permission_button, (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(intent);
                    isFromSettings = true;
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Status counts as active only when the system-level notification switch for this app and the
     * in-app notification_enabled preference (default true) are both on. For example, system on
     * with the preference false shows inactive. It returns quietly before onCreateView has run, or
     * if the layout has no such label.
     */
    private void updateNotificationsStatusLabel() {
        if (view == null) return;

        TextView label = view.findViewById(R.id.notifications_status_label);
        if (label == null) return;

        boolean systemEnabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
        boolean appEnabled = sharedPreferences.getBoolean("notification_enabled", true);
        boolean active = systemEnabled && appEnabled;

        label.setText(active
                ? R.string.notifications_status_active
                : R.string.notifications_status_inactive);
    }

    //Write boolean in shared preferences
    public static void writeToSharedPreferencesBoolean(Context c, String key, Boolean value) {
        // open a shared preferences file internal to the app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A read through sharedPreferences right afterwards therefore sees the new value, but a
        // failed disk write is not reported.
        editor.apply();
    }

    //Write string in shared preferences
    public static void writeToSharedPreferencesString(Context c, String key, String value) {
        // open a shared preferences file internal to the app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // Uses the same default file and apply() behavior as the boolean writer. Per
        // SharedPreferences.Editor, a null value removes the key.
        editor.apply();
    }

    /**
     * Sets skip_load_interstitial before switching locales, as the dark-mode and quick-menu
     * handlers do before recreating. setApplicationLocales takes language tags such as it or de,
     * stores them as the per-app locale, and AppCompat recreates running activities when the
     * locales change.
     */
    public void changeAppLanguage(String newLang) {
        sharedPreferences.edit().putBoolean("skip_load_interstitial", true).apply();
        // Apply the per-app language
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(newLang));
    }



    /**
     * Maps the device language to the stored language name used as the default for app_language.
     * it, es, fr and de map to their names, while en and any other language map to english. A
     * device set to pt therefore gets english selected unless a value was saved earlier.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = Locale.getDefault().getLanguage();
        String lang;
        switch (language) {
            case "it":
                lang = "italian";
                break;
            case "es":
                lang = "spanish";
                break;
            case "fr":
                lang = "french";
                break;
            case "de":
                lang = "deutsch";
                break;
            case "en":
            default:
                lang = "english";
        }

        // getActivity() serves as the context, because the fragment is attached by onCreate. On a
        // fresh install these defaults give automatic location on, reliability index off, dark
        // theme style, Celsius, km/h for land wind and knots at sea. The empty icon-style default
        // matches none of the icon buttons later.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        automaticLocation = sharedPreferences.getBoolean(AUTOMATIC_LOCATION_KEY, true);
        quickActionMenu = sharedPreferences.getBoolean(TAB_BAR_ENABLED_KEY, true);
        showWallpaper = sharedPreferences.getBoolean(SHOW_WALLPAPER_KEY, true);
        animatedWallpaper = sharedPreferences.getBoolean(SHOW_VIDEO_WALLPAPER_KEY, true);
        showNews = sharedPreferences.getBoolean(NEWS_ENABLED_KEY, true);
        showReliabilityIndex = sharedPreferences.getBoolean(SHOW_RELIABILITY_KEY, false);
        darkMode = sharedPreferences.getBoolean(DARK_MODE_ENABLED_KEY, true);
        darkModeThemeStyle = sharedPreferences.getString(DARK_MODE_THEME_STYLE_KEY, "dark");
        typologyIcon = sharedPreferences.getString(WEATHER_ICON_STYLE_KEY, "");
        tempUnit = sharedPreferences.getString(TEMP_UNIT_STYLE_KEY, "c");
        windUnit = sharedPreferences.getString(WIND_UNIT_STYLE_KEY, "km");
        seaWindUnit = sharedPreferences.getString(WIND_SEA_UNIT_STYLE_KEY, "kn");
        // this. is required because the local variable language shadows the field.
        this.language = sharedPreferences.getString(LANGUAGE_KEY, lang);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu,
                                    @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.setting_actions, menu);
        // The ActionButton behind action_drawer is given the menu and its own item id. If the item
        // or its action view is missing, the NullPointerException is caught and the menu stays as
        // inflated.
        try {
            ActionButton v = (ActionButton) menu.findItem(R.id.action_drawer).getActionView();
            v.setMenuData(menu, R.id.action_drawer);
        } catch (NullPointerException e) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view fields assigned below are read by onViewCreated, setLocationPermissionButton
        // and the listeners, so those run only after this method.
        view = inflater.inflate(R.layout.fragment_new_settings, container, false);

        //CARDS
        otherCardView = view.findViewById(R.id.otherCardView);
        generalCardView = view.findViewById(R.id.generalCardView);
        notificationsCardView = view.findViewById(R.id.notificationsCardView);
        extraButton = view.findViewById(R.id.extra_button);

        //SWITCHES
        switchAutomaticLocation = view.findViewById(R.id.switch_automatic_location);
        switchQuickActionMenu = view.findViewById(R.id.switch_rapid_settings);
        switchShowReliabilityIndex = view.findViewById(R.id.switch_show_reliability_forecast);
        switchDarkMode = view.findViewById(R.id.switch_dark_mode);

        //SEGMENTED CONTROL
        segmentedControlIconTheme = view.findViewById(R.id.segmentedControlIconTheme);
        segmentedControlTemperature = view.findViewById(R.id.segmentedControlTemperature);
        segmentedControlWallpaper = view.findViewById(R.id.segmentedControlWallpaper);
        segmentedControlWind = view.findViewById(R.id.segmentedControlWind);
        segmentedControlWindSea = view.findViewById(R.id.segmentedControlWindSea);
        segmentedControlGroupLanguage = view.findViewById(R.id.segmentedControlLanguage);

        //BUTTONS
        deleteCacheButton = view.findViewById(R.id.delete_cache_button);
        enableLocalizationButton = view.findViewById(R.id.enable_localization_button);
        personalizeHomeScreen = view.findViewById(R.id.personalize_home_screen);
        advancedLocalization = view.findViewById(R.id.advanced_localization);

        //UI E DARKMODE
        if(ThemeUtils.isDarkModeOn(getContext())){
            // In the dark branch the root, the three cards and all six segmented groups get dark
            // tints. The else branch applies the light equivalents to the same views. The choice
            // follows ThemeUtils, not the darkMode field.
            view.setBackgroundResource(R.color.base_background_dark);

            otherCardView.setBackgroundTintList(getResources().getColorStateList(R.color.card_dark_mode));
            generalCardView.setBackgroundTintList(getResources().getColorStateList(R.color.card_dark_mode));
            notificationsCardView.setBackgroundTintList(getResources().getColorStateList(R.color.card_dark_mode));

            segmentedControlWindSea.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_dark_background));
            segmentedControlTemperature.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_dark_background));
            segmentedControlIconTheme.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_dark_background));
            segmentedControlWind.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_dark_background));
            segmentedControlWallpaper.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_dark_background));
            segmentedControlGroupLanguage.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_dark_background));

        }else{
            view.setBackgroundResource(R.color.base_background_light);
            otherCardView.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            generalCardView.setBackgroundTintList(getResources().getColorStateList(R.color.white));
            notificationsCardView.setBackgroundTintList(getResources().getColorStateList(R.color.white));

            segmentedControlWindSea.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_light_background));
            segmentedControlTemperature.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_light_background));
            segmentedControlIconTheme.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_light_background));
            segmentedControlWind.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_light_background));
            segmentedControlWallpaper.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_light_background));

            segmentedControlGroupLanguage.setBackgroundTintList(getResources().getColorStateList(R.color.segmented_light_background));

        }

        // Top padding keeps the content below the toolbar. If actionBarSize resolves to, say, 56dp
        // on a 3.0-density screen, the top becomes 168 px with 25 px on each side. Without it, a
        // fixed 55dp top and no side padding are used. The 25 values are raw pixels, not dp.
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            view.setPadding(25, actionBarHeight, 25, 0);
        } else {
            int dips = Dips.dipsToIntPixels(55, getActivity());
            view.setPadding(0, dips, 0, 0);
        }

        // The show_back argument swaps the drawer indicator for a back icon. Without it the drawer
        // indicator comes back and, on phones only, the grey menu icon is set, so tablets keep the
        // toolbar's current icon.
        if (getArguments() != null && getArguments().getBoolean("show_back", false)) {
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        } else {
            FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
            boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
            if (!isTablet) {
                FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
            }
        }
        // setHasOptionsMenu makes onCreateOptionsMenu and onOptionsItemSelected run for this
        // fragment.
        setHasOptionsMenu(true);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getString(R.string.menu_settings));
        ThemeUtils.setHeaderBackgroundColor(getActivity());

        AnalyticsUtils.getInstance().sendScreenView(this.getActivity(), "impostazioni");



        // The weather background row is hidden in the light variant. It is also hidden when
        // can_activate_weather_video_bg is false; that key defaults to true.
        if (VariantUtils.isLightVersion()) {
            view.findViewById(R.id.weather_bg_pref_container).setVisibility(View.GONE);
        } else if (!sharedPreferences.getBoolean("can_activate_weather_video_bg", true)) {
            view.findViewById(R.id.weather_bg_pref_container).setVisibility(View.GONE);
        }

        //EXTRAS
        extraButton.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Done leaves the screen through FragmentsManager. Every item, Done included, is still passed
     * to super, and super's result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_settings_done) {
            FragmentsManager.getInstance().goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on first display and on every return, such as from system settings or a permission
     * dialog. The first check forces automatic location off when the permission is gone. The
     * second turns it on only after a trip to settings through one of the dialogs, and only if the
     * permission now exists. The two writes depend on opposite results of the same check, so they
     * do not both happen in one pass. The UI refresh comes last so it reflects either write.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Safety: se l'utente ha revocato FINE dai Settings di sistema
        if (!LocationManager.isForegroundLocationPermissionEnabled(getContext())) {
            sharedPreferences.edit().putBoolean(AUTOMATIC_LOCATION_KEY, false).apply();
            automaticLocation = false;
        }

        if(isFromSettings){
            isFromSettings = false;
            if(LocationManager.isForegroundLocationPermissionEnabled(getContext())){
                sharedPreferences.edit().putBoolean(AUTOMATIC_LOCATION_KEY, true).apply();
                automaticLocation = true;
            }
        }


        // Aggiorna UI (testo/bottone) in base allo stato vero
        setLocationPermissionButton();
        updateNotificationsStatusLabel();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Each button is looked up inside its own group. The callbacks below capture these buttons
        // to recolor their text in dark mode.
        SegmentedControlButton segmentedControlButtonAnimated = segmentedControlWallpaper.findViewById(R.id.buttonAnimated);
        SegmentedControlButton segmentedControlButtonStatic = segmentedControlWallpaper.findViewById(R.id.buttonStatic);
        SegmentedControlButton segmentedControlButtonNeutral = segmentedControlWallpaper.findViewById(R.id.buttonNeutral);
        SegmentedControlButton segmentedControlButtonSimple = segmentedControlIconTheme.findViewById(R.id.buttonSimple);
        SegmentedControlButton segmentedControlButtonCartoon = segmentedControlIconTheme.findViewById(R.id.buttonCartoon);
        SegmentedControlButton segmentedControlButtonReal = segmentedControlIconTheme.findViewById(R.id.buttonReal);
        SegmentedControlButton segmentedControlButtonCelsius = segmentedControlTemperature.findViewById(R.id.buttonCelsius);
        SegmentedControlButton segmentedControlButtonFahrenheit = segmentedControlTemperature.findViewById(R.id.buttonFahrenheit);
        SegmentedControlButton segmentedControlButtonKMWind = segmentedControlWind.findViewById(R.id.buttonKilometers);
        SegmentedControlButton segmentedControlButtonKNWind = segmentedControlWind.findViewById(R.id.buttonKnots);
        SegmentedControlButton segmentedControlButtonKMSea = segmentedControlWindSea.findViewById(R.id.buttonKilometersSea);
        SegmentedControlButton segmentedControlButtonKNSea = segmentedControlWindSea.findViewById(R.id.buttonKnotsSea);

        SegmentedControlButton textButtonItalian = segmentedControlGroupLanguage.findViewById(R.id.buttonItalian);
        SegmentedControlButton textButtonEnglish = segmentedControlGroupLanguage.findViewById(R.id.buttonEnglish);
        SegmentedControlButton textButtonSpanish = segmentedControlGroupLanguage.findViewById(R.id.buttonSpanish);
        SegmentedControlButton textButtonFrench = segmentedControlGroupLanguage.findViewById(R.id.buttonFrench);
        SegmentedControlButton textButtonDeutsch = segmentedControlGroupLanguage.findViewById(R.id.buttonDeutsch);

        //PERMESSI BOTTONE POSIZIONE
        setLocationPermissionButton();

        //QUICK MENU SWITCH ON-OFF
        if (quickActionMenu) {
            switchQuickActionMenu.setChecked(true);
        } else {
            switchQuickActionMenu.setChecked(false);
        }

        //INDICE AFFIDABILITA SWITCH ON-OFF
        if (showReliabilityIndex) {
            switchShowReliabilityIndex.setChecked(true);
        } else {
            switchShowReliabilityIndex.setChecked(false);
        }

        //DARK MODE SWITCH ON-OFF
        if (darkMode) {
            switchDarkMode.setChecked(true);
        } else {
            switchDarkMode.setChecked(false);
        }

        // The wallpaper index comes from two flags, with the animated flag checked first. Animated
        // on gives 0, static only gives 1 and both off gives 2. Animated on with static off also
        // gives 0. Black text marks the initially selected button.
        if (animatedWallpaper) {
            segmentedControlWallpaper.setSelectedIndex(0, false);
            segmentedControlButtonAnimated.setTextColor(Color.BLACK);
        } else if (showWallpaper) {
            segmentedControlWallpaper.setSelectedIndex(1, false);
            segmentedControlButtonStatic.setTextColor(Color.BLACK);
        } else {
            segmentedControlWallpaper.setSelectedIndex(2, false);
            segmentedControlButtonNeutral.setTextColor(Color.BLACK);

        }
        // Recognized icon styles are simple, cartoon and real. Any other stored value, including
        // the empty default, leaves the group with no index set here.
        if (typologyIcon.equals("simple")) {
            segmentedControlIconTheme.setSelectedIndex(0, false);
            segmentedControlButtonSimple.setTextColor(Color.BLACK);
        } else if (typologyIcon.equals("cartoon")) {
            segmentedControlIconTheme.setSelectedIndex(1, false);
            segmentedControlButtonCartoon.setTextColor(Color.BLACK);
        } else if (typologyIcon.equals("real")) {
            segmentedControlIconTheme.setSelectedIndex(2, false);
            segmentedControlButtonReal.setTextColor(Color.BLACK);
        }

        //CELSIUS-FAHRENHEIT
        if (tempUnit.equals("c")) {
            // Only c and f are recognized, and the wind restores below likewise recognize only km
            // and kn. Any other stored value leaves the group unselected.
            segmentedControlTemperature.setSelectedIndex(0, false);
            segmentedControlButtonCelsius.setTextColor(Color.BLACK);
        } else if (tempUnit.equals("f")) {
            segmentedControlTemperature.setSelectedIndex(1, false);
            segmentedControlButtonFahrenheit.setTextColor(Color.BLACK);
        }

        //VENTO KM/H KNOTS
        if (windUnit.equals("km")) {
            segmentedControlWind.setSelectedIndex(0, false);
            segmentedControlButtonKMWind.setTextColor(Color.BLACK);
        } else if (windUnit.equals("kn")) {
            segmentedControlWind.setSelectedIndex(1, false);
            segmentedControlButtonKNWind.setTextColor(Color.BLACK);
        }

        //VENTO MARINA KM/H KNOTS
        if (seaWindUnit.equals("km")) {
            segmentedControlWindSea.setSelectedIndex(0, false);
            segmentedControlButtonKMSea.setTextColor(Color.BLACK);
        } else if (seaWindUnit.equals("kn")) {
            segmentedControlWindSea.setSelectedIndex(1, false);
            segmentedControlButtonKNSea.setTextColor(Color.BLACK);
        }

        // The index order here must match the switch in the language callback: italian 0, english
        // 1, spanish 2, deutsch 3, french 4.
        if (language.equals("italian")) {
            segmentedControlGroupLanguage.setSelectedIndex(0, false);
            textButtonItalian.setTextColor(Color.BLACK);
        } else if (language.equals("english")) {
            segmentedControlGroupLanguage.setSelectedIndex(1, false);
            textButtonEnglish.setTextColor(Color.BLACK);
        } else if (language.equals("spanish")) {
            segmentedControlGroupLanguage.setSelectedIndex(2, false);
            textButtonSpanish.setTextColor(Color.BLACK);
        } else if (language.equals("deutsch")) {
            segmentedControlGroupLanguage.setSelectedIndex(3, false);
            textButtonDeutsch.setTextColor(Color.BLACK);
        } else if (language.equals("french")) {
            segmentedControlGroupLanguage.setSelectedIndex(4, false);
            textButtonFrench.setTextColor(Color.BLACK);
        }

        // Turning the switch off only stores the preference and leaves system permissions alone.
        // Turning it on without permission flips the switch back, which re-enters this listener
        // through the off branch and stores false. The explicit false write repeats that, and then
        // the permission flow starts. If permission is granted, the launcher callback or onResume
        // turns the setting on later.
        switchAutomaticLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Toggle OFF = preferenza utente. Non tocchiamo i permessi di sistema.
                    writeToSharedPreferencesBoolean(getContext(), AUTOMATIC_LOCATION_KEY, false);
                    automaticLocation = false;
                    return;
                }

                // Toggle ON: senza permesso di posizione non si può attivare il posizionamento automatico.
                if (!LocationManager.isForegroundLocationPermissionEnabled(getContext())) {
                    buttonView.setChecked(false);
                    writeToSharedPreferencesBoolean(getContext(), AUTOMATIC_LOCATION_KEY, false);
                    // Avvia il flow: richiesta permessi + eventuale popup GPS
                    requestAutomaticLocationPermission();
                    return;
                }

                // This writes only the preference and the field. System permissions are left alone.
                writeToSharedPreferencesBoolean(getContext(), AUTOMATIC_LOCATION_KEY, true);
                automaticLocation = true;
            }
        });

        //QUICK ACTION SWITCH
        switchQuickActionMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is written before recreate(), in the same order as the dark-mode and
                // language handlers. recreate() restarts the activity so the new tab bar setting
                // takes effect.
                sharedPreferences.edit().putBoolean("skip_load_interstitial", true).apply();
                if (isChecked) {
                    writeToSharedPreferencesBoolean(getContext(), TAB_BAR_ENABLED_KEY, true);
                    AnalyticsUtils.getInstance().sendEvent("abilita tab bar", "on");
                    getActivity().recreate();
                } else {
                    writeToSharedPreferencesBoolean(getContext(), TAB_BAR_ENABLED_KEY, false);
                    AnalyticsUtils.getInstance().sendEvent("abilita tab bar", "off");
                    getActivity().recreate();
                }
            }
        });

        //INDICE AFFIDABILITA SWITCH
        switchShowReliabilityIndex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    writeToSharedPreferencesBoolean(getContext(), SHOW_RELIABILITY_KEY, true);
                } else {
                    writeToSharedPreferencesBoolean(getContext(), SHOW_RELIABILITY_KEY, false);
                }
                // Marks the setting as chosen by the user, whichever direction it was toggled, and
                // writes this alongside the value itself.
                writeToSharedPreferencesBoolean(getContext(), "show_reliability_index_is_user_modified", true);
            }
        });

        // In limited mode the tap goes to MainActivity's CMP flow, but only when the host is a
        // MainActivity; otherwise no screen opens. Outside limited mode the notification settings
        // activity starts, and onResume refreshes the status label when the user returns.
        view.findViewById(R.id.row_notifications_settings).setOnClickListener(v -> {
            if (LimitedModeManager.isActive(getContext())) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showCmpFromLimitedMode();
                }
                return;
            }
            requireContext().startActivity(new Intent(requireContext(), NotificationsSettingsActivity.class));
        });

        //DARK MODE SWITCH
        switchDarkMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The boolean and the theme style string are written together so the two keys
                // agree: on stores dark and off stores light. The activity is then recreated to
                // apply the new theme.
                sharedPreferences.edit().putBoolean("skip_load_interstitial", true).apply();
                if (isChecked) {
                    writeToSharedPreferencesBoolean(getContext(), DARK_MODE_ENABLED_KEY, true);
                    writeToSharedPreferencesString(getContext(), DARK_MODE_THEME_STYLE_KEY, "dark");
                    getActivity().recreate();

                } else {
                    writeToSharedPreferencesBoolean(getContext(), DARK_MODE_ENABLED_KEY, false);
                    writeToSharedPreferencesString(getContext(), DARK_MODE_THEME_STYLE_KEY, "light");
                    getActivity().recreate();
                }


            }
        });

        // Each index writes both flags in a combination the restore code maps back to the same
        // index. 0 sets video and static on, 1 sets video off and static on, and 2 sets both off.
        // Text is recolored only when the darkMode snapshot is true. Every selection sets
        // show_weather_video_bg_is_user_modified. The callback type needs a return value, so null
        // is returned.
        segmentedControlWallpaper.setOnSelectedOptionChangeCallback(selectedIndex -> {
            if (selectedIndex == 0) {
                if (darkMode) {
                    segmentedControlButtonAnimated.setTextColor(Color.BLACK);
                    segmentedControlButtonStatic.setTextColor(Color.WHITE);
                    segmentedControlButtonNeutral.setTextColor(Color.WHITE);
                }
                writeToSharedPreferencesBoolean(getContext(), SHOW_VIDEO_WALLPAPER_KEY, true);
                writeToSharedPreferencesBoolean(getContext(), SHOW_WALLPAPER_KEY, true);
                AnalyticsUtils.getInstance().sendEvent("sfondi animati meteo", "on");
            } else if (selectedIndex == 1) {
                if (darkMode) {
                    segmentedControlButtonStatic.setTextColor(Color.BLACK);
                    segmentedControlButtonAnimated.setTextColor(Color.WHITE);
                    segmentedControlButtonNeutral.setTextColor(Color.WHITE);
                }
                writeToSharedPreferencesBoolean(getContext(), SHOW_VIDEO_WALLPAPER_KEY, false);
                writeToSharedPreferencesBoolean(getContext(), SHOW_WALLPAPER_KEY, true);
                AnalyticsUtils.getInstance().sendEvent("sfondi animati meteo", "off");

            } else {
                if (darkMode) {
                    segmentedControlButtonStatic.setTextColor(Color.WHITE);
                    segmentedControlButtonAnimated.setTextColor(Color.WHITE);
                    segmentedControlButtonNeutral.setTextColor(Color.BLACK);
                }
                writeToSharedPreferencesBoolean(getContext(), SHOW_VIDEO_WALLPAPER_KEY, false);
                writeToSharedPreferencesBoolean(getContext(), SHOW_WALLPAPER_KEY, false);
                AnalyticsUtils.getInstance().sendEvent("sfondi meteo", "off");
            }
            sharedPreferences.edit().putBoolean("show_weather_video_bg_is_user_modified", true).apply();
            return null;
        });

        // Indices 0, 1 and 2 store simple, cartoon or real, matching the restore mapping. Any
        // other index stores nothing and sends no event.
        segmentedControlIconTheme.setOnSelectedOptionChangeCallback(selectedIndex -> {
            if (selectedIndex == 0) {
                writeToSharedPreferencesString(getContext(), WEATHER_ICON_STYLE_KEY, "simple");
                AnalyticsUtils.getInstance().sendEvent("tema icone", "simple");
                if (darkMode) {
                    segmentedControlButtonSimple.setTextColor(Color.BLACK);
                    segmentedControlButtonCartoon.setTextColor(Color.WHITE);
                    segmentedControlButtonReal.setTextColor(Color.WHITE);
                }
            } else if (selectedIndex == 1) {
                writeToSharedPreferencesString(getContext(), WEATHER_ICON_STYLE_KEY, "cartoon");
                AnalyticsUtils.getInstance().sendEvent("tema icone", "cartoon");
                if (darkMode) {
                    segmentedControlButtonSimple.setTextColor(Color.WHITE);
                    segmentedControlButtonCartoon.setTextColor(Color.BLACK);
                    segmentedControlButtonReal.setTextColor(Color.WHITE);
                }
            } else if (selectedIndex == 2) {
                writeToSharedPreferencesString(getContext(), WEATHER_ICON_STYLE_KEY, "real");
                AnalyticsUtils.getInstance().sendEvent("tema icone", "real");
                if (darkMode) {
                    segmentedControlButtonSimple.setTextColor(Color.WHITE);
                    segmentedControlButtonCartoon.setTextColor(Color.WHITE);
                    segmentedControlButtonReal.setTextColor(Color.BLACK);
                }
            }
            return null;
        });


        // Every index other than 0 stores f, so only Celsius needs an explicit match.
        segmentedControlTemperature.setOnSelectedOptionChangeCallback(selectedIndex -> {
            if (selectedIndex == 0) {
                if (darkMode) {
                    segmentedControlButtonCelsius.setTextColor(Color.BLACK);
                    segmentedControlButtonFahrenheit.setTextColor(Color.WHITE);
                }
                writeToSharedPreferencesString(getContext(), TEMP_UNIT_STYLE_KEY, "c");
                AnalyticsUtils.getInstance().sendEvent("temperatura", "C");
            } else {
                if (darkMode) {
                    segmentedControlButtonCelsius.setTextColor(Color.WHITE);
                    segmentedControlButtonFahrenheit.setTextColor(Color.BLACK);
                }
                writeToSharedPreferencesString(getContext(), TEMP_UNIT_STYLE_KEY, "f");
                AnalyticsUtils.getInstance().sendEvent("temperatura", "F");
            }
            return null;
        });


        // Same two-way mapping for land wind: index 0 stores km and any other index stores kn.
        segmentedControlWind.setOnSelectedOptionChangeCallback(selectedIndex -> {
            if (selectedIndex == 0) {
                if (darkMode) {
                    segmentedControlButtonKMWind.setTextColor(Color.BLACK);
                    segmentedControlButtonKNWind.setTextColor(Color.WHITE);
                }
                writeToSharedPreferencesString(getContext(), WIND_UNIT_STYLE_KEY, "km");
                AnalyticsUtils.getInstance().sendEvent("velocità vento", "km/h");
            } else {
                if (darkMode) {
                    segmentedControlButtonKMWind.setTextColor(Color.WHITE);
                    segmentedControlButtonKNWind.setTextColor(Color.BLACK);
                }
                writeToSharedPreferencesString(getContext(), WIND_UNIT_STYLE_KEY, "kn");
                AnalyticsUtils.getInstance().sendEvent("velocità vento", "nodi");
            }
            return null;
        });


        // Same as the land wind handler, but on the sea_wind_unit key, whose stored default is
        // knots rather than km/h.
        segmentedControlWindSea.setOnSelectedOptionChangeCallback(selectedIndex -> {
            if (selectedIndex == 0) {
                if (darkMode) {
                    segmentedControlButtonKMSea.setTextColor(Color.BLACK);
                    segmentedControlButtonKNSea.setTextColor(Color.WHITE);
                }
                writeToSharedPreferencesString(getContext(), WIND_SEA_UNIT_STYLE_KEY, "km");
                AnalyticsUtils.getInstance().sendEvent("velocità vento marine", "km/h");

            } else {
                if (darkMode) {
                    segmentedControlButtonKMSea.setTextColor(Color.WHITE);
                    segmentedControlButtonKNSea.setTextColor(Color.BLACK);
                }
                writeToSharedPreferencesString(getContext(), WIND_SEA_UNIT_STYLE_KEY, "kn");
                AnalyticsUtils.getInstance().sendEvent("velocità vento marine", "nodi");
            }
            return null;
        });

        // Each index passes a language tag to changeAppLanguage and stores the long name that
        // onCreate and the restore code compare against. For example, index 3 applies de and
        // stores deutsch. Indices outside 0 to 4 change nothing.
        segmentedControlGroupLanguage.setOnSelectedOptionChangeCallback((Integer selectedIndex) -> {
            switch (selectedIndex){
                case 0:
                    changeAppLanguage("it");
                    writeToSharedPreferencesString(getContext(), LANGUAGE_KEY, "italian");
                    break;
                case 1:
                    changeAppLanguage("en");
                    writeToSharedPreferencesString(getContext(), LANGUAGE_KEY, "english");
                    break;
                case 2:
                    changeAppLanguage("es");
                    writeToSharedPreferencesString(getContext(), LANGUAGE_KEY, "spanish");
                    break;
                case 3:
                    changeAppLanguage("de");
                    writeToSharedPreferencesString(getContext(), LANGUAGE_KEY, "deutsch");
                    break;
                case 4:
                    changeAppLanguage("fr");
                    writeToSharedPreferencesString(getContext(), LANGUAGE_KEY, "french");
                    break;
            }

            return null;
        });

        // Deletes only files whose names end in .cache that sit directly in DATA_PATH; subfolders
        // are not searched and other files are kept. The results of delete() are ignored, and the
        // toast appears in every case, including when the directory does not exist.
        deleteCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File appDir = new File(AppConfiguration.DATA_PATH);

                if (appDir.exists() && appDir.isDirectory()) {
                    FilenameFilter filter = new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            if (name.endsWith(".cache")) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    };
                    String[] children = appDir.list(filter);
                    for (String child : children) {
                        File f = new File(appDir, child);
                        f.delete();
                    }
                }
                Toast.makeText(getActivity(), R.string.cache_deleted, Toast.LENGTH_LONG).show();
            }
        });

        personalizeHomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CustomizeHomeActivity.class);
                startActivity(intent);
            }
        });

        // Which screen opens depends on BillingManager's isExtraActive: the list of extras when it
        // is active, ExtrasFragment otherwise. Both are placed through FragmentsManager, the same
        // manager onOptionsItemSelected uses to go back.
        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(BillingManager.getInstance(getContext()).isExtraActive()){
                    FragmentsManager.getInstance().setContentFragment(new ExtrasListFragment(), true);
                }else{
                    FragmentsManager.getInstance().setContentFragment(new ExtrasFragment(), true);
                }

            }
        });
    }
}
