/*
 * Builds a bottom tab bar of six image buttons from an inflated layout. Each tap leads to a screen
 * change, a share sheet or the report activity. Every click goes through buttonSelected, which
 * records the tapped ID. For home, locations, radar and settings it also swaps the icons so only
 * the tapped button shows its theme-specific selected drawable. Share and report taps read the
 * current weather data from the fragments manager singleton and do nothing when required fields
 * are missing. Bar visibility follows a stored preference, and the light variant hides the radar
 * button.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.SendReportActivity;
import com.calterel.android.calterel.fragment.LocationsListFragment;
import com.calterel.android.calterel.fragment.SettingsFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;

public class TabBarView extends LinearLayout {

    private ImageView homeButton;
    private ImageView locationButton;
    private ImageView radarButton;
    private ImageView shareButton;
    private ImageView reportsButton;
    private ImageView settingsButton;
    /**
     * Written on every tap, including share and report taps that leave the highlighted icon
     * unchanged.
     */
    private int selectedButtonID;

    public TabBarView(Context context) {
        super(context);
        init(context);
    }

    public TabBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without attaching (false) and then added explicitly, so the inflated
        // LinearLayout becomes this view's single child.
        LinearLayout mainLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_tab_bar, this, false);
        this.addView(mainLayout);
        homeButton = mainLayout.findViewById(R.id.tab_bar_button_home);
        homeButton.setOnClickListener(view -> buttonSelected(view.getId()));
        locationButton = mainLayout.findViewById(R.id.tab_bar_button_location);
        locationButton.setOnClickListener((view -> buttonSelected(view.getId())));
        radarButton = mainLayout.findViewById(R.id.tab_bar_button_radar);
        // In the light variant the radar container is hidden and the weight sum drops to 5 for the
        // five remaining buttons. The radar button gets no click listener, though resetButtons
        // still sets its image.
        if (VariantUtils.isLightVersion()) {
            mainLayout.findViewById(R.id.tab_bar_button_radar_container).setVisibility(GONE);
            mainLayout.setWeightSum(5);
        } else {
            radarButton.setOnClickListener(view -> buttonSelected(view.getId()));
        }
        shareButton = mainLayout.findViewById(R.id.tab_bar_button_share);
        shareButton.setOnClickListener((view -> buttonSelected(view.getId())));
        reportsButton = mainLayout.findViewById(R.id.tab_bar_button_reports);
        reportsButton.setOnClickListener((view -> buttonSelected(view.getId())));
        settingsButton = mainLayout.findViewById(R.id.tab_bar_button_settings);
        settingsButton.setOnClickListener((view -> buttonSelected(view.getId())));
        // Home is the initial selection. Construction also reads the visibility preference and
        // reports the analytics property through changeVisibility.
        selectedButtonID = R.id.tab_bar_button_home;
        changeVisibility();
        setHomeSelected();
    }

    /**
     * Restores every button, radar included, to its unselected drawable. Each setXSelected method
     * calls this first, so only the button it then sets appears highlighted.
     */
    private void resetButtons () {
        homeButton.setImageResource(R.drawable.tab_bar_home);
        locationButton.setImageResource(R.drawable.tab_bar_location);
        radarButton.setImageResource(R.drawable.tab_bar_radar);
        shareButton.setImageResource(R.drawable.tab_bar_share);
        reportsButton.setImageResource(R.drawable.tab_bar_reports);
        settingsButton.setImageResource(R.drawable.tab_bar_settings);
    }

    /**
     * The bar is shown when the key is missing, because the default is true. The analytics user
     * property is refreshed on every call, whether the bar ends up shown or hidden.
     */
    public void changeVisibility() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean tabBarEnabled = sharedPreferences.getBoolean("tab_bar_enabled_v2", true);
        if (tabBarEnabled) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
        AnalyticsUtils.getInstance().setUserPropertyTabBar();
    }

    /**
     * Only the home, location, radar and settings branches change the highlighted icon. Share and
     * reports launch other screens and leave the icons as they were.
     */
    private void buttonSelected(int buttonID) {
        selectedButtonID = buttonID;
        if (buttonID == R.id.tab_bar_button_home) {
            setHomeSelected();
            // Home and radar delegate to the current menu fragment. Location and settings instead
            // replace the content fragment with a new instance on every tap.
            FragmentsManager.getInstance().getActualMenuFragment().showHome(true);
        } else if (buttonID == R.id.tab_bar_button_location) {
            setLocationSelected();
            LocationsListFragment fragment = new LocationsListFragment();
            FragmentsManager.getInstance().setContentFragment(fragment, true);
        } else if (buttonID == R.id.tab_bar_button_radar) {
            setRadarSelected();
            FragmentsManager.getInstance().getActualMenuFragment().showRadarInteractive();
        } else if (buttonID == R.id.tab_bar_button_share) {
            Meteo meteo = FragmentsManager.getInstance().getCurrentMeteoInfo();
            // No share sheet opens without weather data and a content URL.
            if (meteo == null || meteo.getAdvContentUrl() == null) {
                return;
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // replace removes every occurrence of the literal "?standard=1", so a URL ending in it
            // is shared without that suffix.
            sendIntent.putExtra(Intent.EXTRA_TEXT, meteo.getAdvContentUrl().replace("?standard=1", ""));
            sendIntent.setType("text/plain");

            // Wrapping the intent in a chooser shows the system app picker, titled Share, on every
            // tap.
            Intent shareIntent = Intent.createChooser(sendIntent, "Share");
            getContext().startActivity(shareIntent);
        } else if (buttonID == R.id.tab_bar_button_reports) {
            Meteo meteo = FragmentsManager.getInstance().getCurrentMeteoInfo();
            // Both maps must be present, because their nome and simbolo entries are cast to String
            // and passed as extras. A value of another type would fail the cast.
            if (meteo == null || meteo.getLocalita() == null || meteo.getSituazione() == null) {
                return;
            }
            FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
            Intent intent = new Intent(getContext(), SendReportActivity.class);
            intent.putExtra("city", (String) meteo.getLocalita().get("nome"));
            intent.putExtra("bg_id", (String) meteo.getSituazione().get("simbolo"));
            // Started through the main activity with request code 1001, so the result goes to that
            // activity's onActivityResult rather than to this view.
            FragmentsManager.getInstance().getMainActivity().startActivityForResult(intent, 1001);
        } else if (buttonID == R.id.tab_bar_button_settings) {
            setSettingsSelected();
            FragmentsManager.getInstance().setContentFragment(new SettingsFragment(), false);
        }
    }

    public void setHomeSelected() {
        resetButtons();
        // The drawable name is built from the theme name: a theme named t gives
        // tab_bar_home_selected_t. The other setXSelected methods follow the same pattern.
        homeButton.setImageDrawable(MeteoResourceUtil.getDrawableIdFromStringName(getContext(), "tab_bar_home_selected_" + ThemeUtils.getThemeName(getContext())));
    }

    public void setLocationSelected() {
        resetButtons();
        locationButton.setImageDrawable(MeteoResourceUtil.getDrawableIdFromStringName(getContext(), "tab_bar_location_selected_" + ThemeUtils.getThemeName(getContext())));
    }

    public void setRadarSelected() {
        resetButtons();
        radarButton.setImageDrawable(MeteoResourceUtil.getDrawableIdFromStringName(getContext(), "tab_bar_radar_selected_" + ThemeUtils.getThemeName(getContext())));
    }

    public void setReportsSelected() {
        resetButtons();
        reportsButton.setImageDrawable(MeteoResourceUtil.getDrawableIdFromStringName(getContext(), "tab_bar_reports_selected_" + ThemeUtils.getThemeName(getContext())));
    }

    public void setSettingsSelected() {
        resetButtons();
        settingsButton.setImageDrawable(MeteoResourceUtil.getDrawableIdFromStringName(getContext(), "tab_bar_settings_selected_" + ThemeUtils.getThemeName(getContext())));
    }

}
