/*
 * Drives a three-page first-run flow in a ViewFlipper: choose a location, either automatically
 * through the fine-location permission or by picking a place in the search screen, then optionally
 * allow notifications, then pass the consent step run by OnboardingCmpStep. Progress is kept in
 * default shared preferences and in the "last_locality_visited" file, so onCreate resumes at the
 * first unfinished page and onResume leaves the location page once a permission or a saved place
 * appears. Permission prompts and the search screen report back through launchers held in fields,
 * and their callbacks move the flipper forward. finishOnboarding runs only as the consent step's
 * completion callback; it records completion, sets RESULT_OK and closes.
 */
package com.calterel.android.calterel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.PushManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.LocationPermissionHelper;

public class OnboardingActivity extends AppCompatActivity {

    /**
     * Read by isOnboardingCompleted and written only through setOnboardingCompleted, which
     * finishOnboarding calls.
     */
    public static final String PREF_ONBOARDING_COMPLETED = "onboarding_completed";
    public static final String PREF_ONBOARDING_CMP_DONE = "onboarding_cmp_done";
    /**
     * Written by every goToCmpStep call and removed in finishOnboarding, so it is true only
     * between reaching the consent page and finishing it; onCreate uses it to reopen straight on
     * that page.
     */
    private static final String PREF_NOTIFICATIONS_STEP_DONE = "onboarding_notifications_step_done";

    private static final String EVENT_START = "onboarding_start";
    private static final String EVENT_AUTOMATIC_POSITION = "onboarding_automatic_position";
    private static final String EVENT_OTHER_LOCATION = "onboarding_other_location";
    private static final String EVENT_ENABLE_POSITION = "onboarding_enable_position";
    private static final String EVENT_GPS_PERMISSION_GRANTED = "onboarding_gps_permission_granted";
    private static final String EVENT_GPS_PERMISSION_DENIED = "onboarding_gps_permission_denied";
    private static final String EVENT_LOCATION_SELECTED = "onboarding_location_selected";
    private static final String EVENT_ASK_NOTIFICATIONS = "onboarding_ask_notifications";
    private static final String EVENT_NOTIFICATIONS_GRANTED = "onboarding_notifications_granted";
    private static final String EVENT_NOTIFICATIONS_DENIED = "onboarding_notifications_denied";
    private static final String EVENT_POSTPONE_NOTIFICATIONS = "onboarding_postpone_notifications";
    private static final String EVENT_COMPLETE = "onboarding_complete";

    /**
     * Child indices of the flipper; they must match the order of pages in activity_onboarding, and
     * onResume relies on location being below notifications.
     */
    private static final int PAGE_LOCATION = 0;
    private static final int PAGE_NOTIFICATIONS = 1;
    private static final int PAGE_CMP = 2;

    private ViewFlipper flipper;
    private OnboardingCmpStep cmpStep;

    /**
     * Launchers are registered as field initializers, which run before onCreate, since
     * registerForActivityResult must be called before the activity is started.
     */
    private final ActivityResultLauncher<String[]> locationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        // Only the fine permission counts, so a coarse-only grant falls through to
                        // the manual search just like a denial.
                        if (Boolean.TRUE.equals(result.get(Manifest.permission.ACCESS_FINE_LOCATION))) {
                            AnalyticsUtils.getInstance().sendEvent(EVENT_GPS_PERMISSION_GRANTED, null);
                            enableAutomaticLocation();
                            goToNotificationsStep();
                        } else {
                            AnalyticsUtils.getInstance().sendEvent(EVENT_GPS_PERMISSION_DENIED, null);
                            launchSearch();
                        }
                    });

    private final ActivityResultLauncher<Intent> searchLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // A cancelled search or one with no data leaves the user on the location
                        // page with nothing saved.
                        if (result.getResultCode() != RESULT_OK || result.getData() == null) return;
                        // The search screen can send the user back to the automatic path, which
                        // re-enters requestLocationPermission and may open the permission prompt
                        // again.
                        if (result.getData().getBooleanExtra("use_current_position", false)) {
                            requestLocationPermission();
                            return;
                        }
                        int lid = result.getData().getIntExtra("place_id", -1);
                        // -1 is the default when no place id was sent, so such results are
                        // ignored.
                        if (lid == -1) return;
                        AnalyticsUtils.getInstance().sendEvent(EVENT_LOCATION_SELECTED, null);
                        PreferenceManager.getDefaultSharedPreferences(this).edit()
                                .putBoolean("automatic_location", false)
                                .apply();
                        // The picked place becomes a favourite only when the list is empty, so
                        // existing favourites are left as they are.
                        if (DBUtils.getFavourites(this, false).isEmpty()) {
                            DBUtils.putFavourites(lid, this, false, 10);
                        }
                        // Storing the id here is what makes isLocationStepDone true on later
                        // launches and in onResume.
                        getSharedPreferences("last_locality_visited", MODE_PRIVATE)
                                .edit()
                                .putInt("lid", lid)
                                .apply();
                        goToNotificationsStep();
                    });

    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    granted -> {
                        if (granted) {
                            onNotificationsEnabled();
                        } else {
                            AnalyticsUtils.getInstance().sendEvent(EVENT_NOTIFICATIONS_DENIED, null);
                        }
                        // Both a grant and a denial advance to consent; refusing notifications
                        // never blocks the flow.
                        goToCmpStep();
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        flipper = findViewById(R.id.onboarding_flipper);

        Button btnMyPosition = findViewById(R.id.btn_onboarding_my_position);
        Button btnOtherLocation = findViewById(R.id.btn_onboarding_other_location);
        Button btnEnableNotifications = findViewById(R.id.btn_onboarding_enable_notifications);
        Button btnNotNow = findViewById(R.id.btn_onboarding_not_now);

        btnMyPosition.setOnClickListener(v -> {
            AnalyticsUtils.getInstance().sendEvent(EVENT_AUTOMATIC_POSITION, null);
            requestLocationPermission();
        });
        btnOtherLocation.setOnClickListener(v -> {
            AnalyticsUtils.getInstance().sendEvent(EVENT_OTHER_LOCATION, null);
            launchSearch();
        });
        btnEnableNotifications.setOnClickListener(v -> {
            AnalyticsUtils.getInstance().sendEvent(EVENT_ASK_NOTIFICATIONS, null);
            requestNotificationPermission();
        });
        btnNotNow.setOnClickListener(v -> {
            AnalyticsUtils.getInstance().sendEvent(EVENT_POSTPONE_NOTIFICATIONS, null);
            goToCmpStep();
        });

        // preload the cmp form while the user interacts with the previous pages, so the cmp step is ready sooner
        cmpStep = OnboardingCmpStep.preload(this);

        // resume the flow from the first missing step
        if (isNotificationStepDone()) {
            // Checked first, so a relaunch after the notifications page goes straight to consent
            // even if the location check would now fail.
            goToCmpStep();
        } else if (isLocationStepDone()) {
            flipper.setDisplayedChild(PAGE_NOTIFICATIONS);
        } else {
            flipper.setDisplayedChild(PAGE_LOCATION);
            // The start event is sent only for a fresh flow, not when resuming a later page.
            AnalyticsUtils.getInstance().sendEvent(EVENT_START, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // leave the location page once the location step is done
        if (flipper != null && flipper.getDisplayedChild() < PAGE_NOTIFICATIONS && isLocationStepDone()) {
            // Covers permission granted outside this screen, for example after the
            // location-services dialog; the index check keeps it from pulling the user back from
            // the notifications or consent page.
            goToNotificationsStep();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either a granted fine permission or a stored locality id counts; an id of -1 or no stored id
     * means no place was picked.
     */
    private boolean isLocationStepDone() {
        return hasLocationPermission()
                || getSharedPreferences("last_locality_visited", MODE_PRIVATE)
                .getInt("lid", -1) != -1;
    }

    private boolean isNotificationStepDone() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_NOTIFICATIONS_STEP_DONE, false);
    }

    private void requestLocationPermission() {
        // With device location services off, no permission is requested and no event sent; the
        // user stays on the page and onResume checks again later.
        if (!LocationManager.isLocationServicesEnabled(this)) {
            LocationPermissionHelper.showLocationServicesDisabledDialog(this);
            return;
        }
        // An existing grant skips the system prompt and the enable-position event.
        if (hasLocationPermission()) {
            enableAutomaticLocation();
            goToNotificationsStep();
            return;
        }
        AnalyticsUtils.getInstance().sendEvent(EVENT_ENABLE_POSITION, null);
        // Coarse is requested too, but the callback decides only on the fine result.
        locationPermissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    private void enableAutomaticLocation() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("automatic_location", true)
                .apply();
    }

    private void requestNotificationPermission() {
        // The runtime notification permission exists only from API 33; on older versions
        // notifications are treated as enabled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                onNotificationsEnabled();
                goToCmpStep();
            } else {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            onNotificationsEnabled();
            goToCmpStep();
        }
    }

    /**
     * Shared by the permission callback and both direct paths in requestNotificationPermission:
     * sends the granted event, turns on both notification preferences and starts push setup.
     */
    private void onNotificationsEnabled() {
        AnalyticsUtils.getInstance().sendEvent(EVENT_NOTIFICATIONS_GRANTED, null);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("notification_enabled", true)
                .putBoolean("notification_current_location_enabled", true)
                .apply();
        PushManager.initialize(this);
    }

    private void launchSearch() {
        Intent intent = new Intent(this, SearchHomeActivity.class);
        intent.putExtra("from_location_dialog", true);
        intent.putExtra("from_onboarding", true);
        searchLauncher.launch(intent);
    }

    private void goToNotificationsStep() {
        flipper.setDisplayedChild(PAGE_NOTIFICATIONS);
    }

    /**
     * The flag is written before the consent step runs, so a recreated activity resumes here; show
     * may call finishOnboarding at once when preloading has already settled with nothing to
     * display.
     */
    private void goToCmpStep() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(PREF_NOTIFICATIONS_STEP_DONE, true)
                .apply();
        flipper.setDisplayedChild(PAGE_CMP);
        cmpStep.show(this::finishOnboarding);
    }

    private void finishOnboarding() {
        setOnboardingCompleted(this);
        AnalyticsUtils.getInstance().sendEvent(EVENT_COMPLETE, null);
        // mark the cmp step as done by the onboarding and clear the intermediate step flag
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("notification_permission_can_ask", true)
                .putBoolean(PREF_ONBOARDING_CMP_DONE, true)
                .remove(PREF_NOTIFICATIONS_STEP_DONE)
                .apply();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * super is not called, so a back press neither closes the activity nor changes the flipper
     * page.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled during the onboarding
    }

    /**
     * Static so other screens can check the flag without an activity instance.
     */
    public static boolean isOnboardingCompleted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ONBOARDING_COMPLETED, false);
    }

    public static void setOnboardingCompleted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_ONBOARDING_COMPLETED, true)
                .apply();
    }
}
