/*
 * Runs the main activity with limited mode turned on through LimitedModeManager and checks which
 * screens the menu and the tab bar let through. The class backend turns on accetta_o_paghi_enabled
 * and returns ALL_CONSENT as cmp_all_consent_string. The first test writes the same value to
 * IABTCF_PurposeConsents, and only after that does the continue button end limited mode. Dialogs
 * are read with ShadowDialog.getLatestDialog. Whether a screen opened is judged by the fragment in
 * content_frame.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.fragment.EarthquakeFragment;
import com.calterel.android.calterel.fragment.ExtrasFragment;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.fragment.InfoFragment;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.model.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * In limited mode (consent declined) only a few screens open; the others ask for the consent
 * again, and so does Info's privacy button; full consent ends limited mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class LimitedModeTest {

    /**
     * The same value goes to the backend setting and, in the first test, to the stored purpose
     * consents, so the two match exactly.
     */
    private static final String ALL_CONSENT = "11111111111";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.setting("accetta_o_paghi_enabled", "true");
        TestEnvironment.setting("cmp_all_consent_string", ALL_CONSENT);
        TestEnvironment.replyForecast(5913, "Roma", "Partly cloudy");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void aBlockedMenuRowAsksForConsentAndOpensOnceItIsGiven() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks onboarding as done so MainActivity opens the home instead of starting the
        // onboarding for a result.
        TestEnvironment.finishOnboarding();
        // Set before the activity is built, so the menu already applies limited mode on its first
        // click.
        LimitedModeManager.setActive(app, true);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            // 1500 ms lets the home load its forecast before the menu is used.
            TestEnvironment.run(1500);

            TestEnvironment.clickMenu(main, MenuItem.Type.EARTHQUAKE);
            TestEnvironment.run(300);
            Dialog intro = ShadowDialog.getLatestDialog();
            assertTrue(intro.isShowing());
            assertTrue(TestEnvironment.texts(intro.getWindow().getDecorView()).contains("Review consent"));
            // The blocked row leaves the home in the content frame while the dialog is up.
            assertTrue(content(main) instanceof HomeFragment);

            // In the consent form the user accepts everything: the form stores the consent string.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", ALL_CONSENT).apply();
            // The consent string is written before the click, so the button already finds full
            // consent when it runs.
            intro.findViewById(R.id.continue_button).performClick();
            TestEnvironment.run(500);
            assertFalse(intro.isShowing());
            // Full consent has switched limited mode off, and the dialog is gone.
            assertFalse(LimitedModeManager.isActive(app));

            // The same row now opens the earthquake screen directly.
            TestEnvironment.clickMenu(main, MenuItem.Type.EARTHQUAKE);
            TestEnvironment.run(300);
            assertTrue(content(main) instanceof EarthquakeFragment);
        }
    }

    @Test
    public void infoReopensTheConsentAndDecliningItKeepsLimitedMode() {
        Context app = RuntimeEnvironment.getApplication();
        TestEnvironment.finishOnboarding();
        LimitedModeManager.setActive(app, true);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            TestEnvironment.run(1500);

            // Info is open in limited mode; its privacy button shows the consent form again, which
            // closes with no consent given: the extras are offered, and the user stays limited.
            TestEnvironment.clickMenu(main, MenuItem.Type.INFO);
            TestEnvironment.run(300);
            // Info is one of the screens that open in limited mode.
            assertTrue(content(main) instanceof InfoFragment);
            main.findViewById(R.id.button_gdpr).performClick();
            TestEnvironment.run(500);
            Dialog offer = ShadowDialog.getLatestDialog();
            List<String> offerTexts = TestEnvironment.texts(offer.getWindow().getDecorView());
            assertTrue(offerTexts.toString(), offerTexts.contains("Continue in limited mode"));
            // The offer closes on the click itself, so no clock advance is needed before the
            // checks.
            offer.findViewById(R.id.continue_limited_button).performClick();
            assertFalse(offer.isShowing());
            assertTrue(LimitedModeManager.isActive(app));

            // A screen opened from outside the menu (the tab bar's places) is stopped by the
            // fragments' gate, which offers the subscription.
            Fragment info = content(main);
            main.findViewById(R.id.tab_bar_button_location).performClick();
            TestEnvironment.run(300);
            Dialog intro = ShadowDialog.getLatestDialog();
            // A new dialog, the gate's, which has the subscribe button.
            assertNotSame(offer, intro);
            assertTrue(content(main) == info);
            intro.findViewById(R.id.subscribe_button).performClick();
            TestEnvironment.run(300);
            // Subscribing from the gate opens the extras screen in the content frame.
            assertTrue(content(main) instanceof ExtrasFragment);
        }
    }

    private static Fragment content(MainActivity main) {
        // content_frame holds the screen chosen from the menu. findFragmentById returns null when
        // no fragment is attached there.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
