/*
 * Reaches the settings screen in two ways and checks what it stores and starts. The tab bar route
 * checks that the unit buttons write preferences at once and that two rows start the home
 * customisation and notification settings activities. The last-menu-row route turns off the tab
 * bar switch, then recreates the activity to check that the bar comes back hidden. No backend
 * reply is registered, since neither test depends on one.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NotificationsSettingsActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Settings (from the tab bar and from the last menu row), with the entries to customize
 * home and the notification settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theTabBarOpensTheSettingsWhichStoreTheUnitsAndOpenTheirScreens() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            activity.findViewById(R.id.tab_bar_button_settings).performClick();
            TestEnvironment.run(300);
            // The settings fragment must be the current content fragment after the tab bar click.
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof SettingsFragment);
            List<String> texts = TestEnvironment.texts(activity.getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains(activity.getString(R.string.menu_settings)));

            // The unit buttons write to the default shared preferences, so the test reads back
            // from there.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            activity.findViewById(R.id.buttonFahrenheit).performClick();
            activity.findViewById(R.id.buttonKnots).performClick();
            // Each click stores its unit at once, with no save step: Fahrenheit as "f" and knots
            // as "kn".
            assertEquals("f", prefs.getString("temp_unit", null));
            assertEquals("kn", prefs.getString("wind_unit", null));

            activity.findViewById(R.id.personalize_home_screen).performClick();
            // getNextStartedActivity removes the intent it returns, so the next call sees only the
            // intent started after this one.
            Intent customize = shadowOf(activity).getNextStartedActivity();
            assertEquals(CustomizeHomeActivity.class.getName(), customize.getComponent().getClassName());

            activity.findViewById(R.id.row_notifications_settings).performClick();
            Intent notifications = shadowOf(activity).getNextStartedActivity();
            assertEquals(NotificationsSettingsActivity.class.getName(), notifications.getComponent().getClassName());
        }
    }

    @Test
    public void theLastMenuRowOpensTheSettingsWhereTheTabBarIsSwitchedOff() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            // The tab bar is visible by default, before the switch is changed.
            assertEquals(View.VISIBLE, activity.getTabBarView().getVisibility());
            TestEnvironment.clickLastMenuRow(activity);
            TestEnvironment.run(300);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof SettingsFragment);

            Switch tabBar = activity.findViewById(R.id.switch_rapid_settings);
            // The switch starts checked, matching the visible tab bar.
            assertTrue(tabBar.isChecked());
            tabBar.performClick();
            TestEnvironment.run(500);
            // The default of true means a missing key fails the assertion; only a stored false
            // passes.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tab_bar_enabled_v2", true));
            // The switch recreates the screen, which comes back without the tab bar.
            controller.recreate();
            TestEnvironment.run(500);
            // controller.get() is called again because recreate replaced the activity, and the old
            // reference would still hold the old tab bar.
            assertEquals(View.GONE, controller.get().getTabBarView().getVisibility());
        }
    }
}
