/*
 * Binds up to four switches to boolean preferences, and two locality lists to sets of integer ids
 * kept by NotificationLocationsStore. Adding a locality opens SearchHomeActivity through an
 * activity-result launcher, and pickingFor records which list the returned place_id joins. Each
 * switch toggle, add and remove first writes preferences, then calls PushManager.initialize, then
 * redraws the lists. PushManager therefore always sees the new state. Each list and its add button
 * are shown only while the matching switch is on.
 */
package com.calterel.android.calterel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.calterel.android.calterel.manager.NotificationLocationsStore;
import com.calterel.android.calterel.manager.PushManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

import java.util.Set;

/**
 * Notification preferences: news, current location, tomorrow's forecast and weather alerts for
 * chosen localities. Every change is stored at once and handed to PushManager.initialize, which
 * brings the topic subscriptions in line and tells the push service.
 */
public class NotificationsSettingsActivity extends AppCompatActivity {

    /**
     * Preference key of the id set for tomorrow's forecast; the alerts key below works the same
     * way.
     */
    private static final String TOMORROW_LOCATIONS = "notification_tomorrow_locations";
    private static final String ALERTS_LOCATIONS = "notification_alerts_locations";

    private SharedPreferences prefs;

    /**
     * The preference key the next picked locality is added to.
     */
    private String pickingFor;

    /**
     * registerForActivityResult has to be called before the activity is started, so the launcher
     * is created in a field initializer rather than on click.
     */
    private final ActivityResultLauncher<Intent> searchLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled search, a result without data, or no pending list leaves the stored
                // sets unchanged.
                if (result.getResultCode() != RESULT_OK || result.getData() == null || pickingFor == null) {
                    return;
                }
                // A missing place_id reads as 0 and is treated as no pick.
                int lid = result.getData().getIntExtra("place_id", 0);
                if (lid == 0) {
                    return;
                }
                Set<Integer> lids = NotificationLocationsStore.readLids(prefs, pickingFor);
                // The set ignores a duplicate, but the set is still written and the push settings
                // refreshed.
                lids.add(lid);
                NotificationLocationsStore.writeLids(prefs, pickingFor, lids);
                settingsChanged();
                fillLocations();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_notifications_settings);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.notifications_settings_title));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(v -> finish());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The light variant has no news notifications.
        if (VariantUtils.isLightVersion()) {
            findViewById(R.id.notifications_news_switch).setVisibility(View.GONE);
        } else {
            bindSwitch(R.id.notifications_news_switch, "notification_news_enabled");
        }
        bindSwitch(R.id.notifications_current_location_switch, "notification_current_location_enabled");
        bindSwitch(R.id.notifications_tomorrow_switch, "notification_tomorrow_enabled");
        bindSwitch(R.id.notifications_alerts_switch, "notification_alerts_enabled");

        findViewById(R.id.notifications_tomorrow_add).setOnClickListener(v -> pickLocation(TOMORROW_LOCATIONS, false));
        // Weather alerts exist only for Italian localities.
        findViewById(R.id.notifications_alerts_add).setOnClickListener(v -> pickLocation(ALERTS_LOCATIONS, true));

        fillLocations();
    }

    private void bindSwitch(int switchId, String prefKey) {
        SwitchCompat switchView = findViewById(switchId);
        // An unset key reads as false, so a switch is off until the user turns it on.
        switchView.setChecked(prefs.getBoolean(prefKey, false));
        // The listener is attached after setChecked, so showing the stored value does not trigger
        // a save.
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean(prefKey, isChecked).apply();
            settingsChanged();
            fillLocations();
        });
    }

    private void pickLocation(String prefKey, boolean italianOnly) {
        // Remembered for the result callback, which adds the picked id under this key.
        pickingFor = prefKey;
        Intent intent = new Intent(this, SearchHomeActivity.class);
        intent.putExtra("from_notification_settings", true);
        // The alerts list asks the search screen for Italian localities only.
        intent.putExtra("italian_only", italianOnly);
        searchLauncher.launch(intent);
    }

    /**
     * Shows the locality lists of the enabled switches.
     */
    private void fillLocations() {
        fillLocationList(R.id.notifications_tomorrow_locations, R.id.notifications_tomorrow_add,
                prefs.getBoolean("notification_tomorrow_enabled", false), TOMORROW_LOCATIONS);
        fillLocationList(R.id.notifications_alerts_locations, R.id.notifications_alerts_add,
                prefs.getBoolean("notification_alerts_enabled", false), ALERTS_LOCATIONS);
    }

    private void fillLocationList(int containerId, int addButtonId, boolean enabled, String prefKey) {
        LinearLayout container = findViewById(containerId);
        // The rows are rebuilt from scratch on every call, so the old ones are removed first.
        container.removeAllViews();
        container.setVisibility(enabled ? View.VISIBLE : View.GONE);
        findViewById(addButtonId).setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (Integer lid : NotificationLocationsStore.readLids(prefs, prefKey)) {
            View row = inflater.inflate(R.layout.activity_notifications_settings_location_row, container, false);
            // The locality name comes from the database; when none is found, the row shows the
            // numeric id.
            String name = DBUtils.getLocName(String.valueOf(lid), "0", this);
            ((TextView) row.findViewById(R.id.notifications_location_name)).setText(name != null ? name : String.valueOf(lid));
            // The remove handler reads the set again instead of reusing the loop's copy, so it
            // works on what is stored at click time.
            row.findViewById(R.id.notifications_location_remove).setOnClickListener(v -> {
                Set<Integer> lids = NotificationLocationsStore.readLids(prefs, prefKey);
                lids.remove(lid);
                NotificationLocationsStore.writeLids(prefs, prefKey, lids);
                settingsChanged();
                fillLocations();
            });
            container.addView(row);
        }
    }

    /**
     * Brings the topic subscriptions in line and tells the push service, as onboarding does.
     */
    private void settingsChanged() {
        // Called after every stored change so the subscriptions follow the new preferences.
        PushManager.initialize(this);
    }
}
