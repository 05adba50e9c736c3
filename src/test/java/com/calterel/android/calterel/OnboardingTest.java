/*
 * Walks the onboarding from a fresh install. MainActivity starts OnboardingActivity for a result,
 * and the test builds each activity the app asks for and hands back the results by hand. The
 * ViewFlipper's pages are location (0), notifications (1) and consent (2). The second test starts
 * straight on the consent page by writing the saved locality and the notifications-step flag
 * itself. The backend turns on accetta_o_paghi_enabled and answers the forecast for 5914, so the
 * home's request for that id shows the picked place is the one loaded.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.manager.LimitedModeManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The first run goes through the onboarding (a place, the notifications, the consent with the
 * extras offer) before the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class OnboardingTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.setting("accetta_o_paghi_enabled", "true");
        TestEnvironment.setting("cmp_all_consent_string", "11111111111");
        TestEnvironment.replyForecast(5914, "Milano", "Sunny");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theFirstRunChoosesAPlaceAndEndsInLimitedModeOnTheHomeOfThatPlace() {
        Context app = RuntimeEnvironment.getApplication();
        try (ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup()) {
            // With onboarding not done, setup has already started the onboarding for a result
            // instead of the home's forecast.
            ShadowActivity.IntentForResult onboardingRequest = shadowOf(main.get()).getNextStartedActivityForResult();
            assertEquals(OnboardingActivity.class.getName(), onboardingRequest.intent.getComponent().getClassName());

            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, onboardingRequest.intent).setup().get();
            ViewFlipper pages = onboarding.findViewById(R.id.onboarding_flipper);
            assertEquals(0, pages.getDisplayedChild());

            // The location page: another place, picked in the search.
            onboarding.findViewById(R.id.btn_onboarding_other_location).performClick();
            // The search is built from the intent the onboarding started, so its result matches
            // that request.
            Intent searchRequest = shadowOf(onboarding).getNextStartedActivityForResult().intent;
            SearchHomeActivity search = Robolectric.buildActivity(SearchHomeActivity.class, searchRequest).setup().get();
            ((EditText) search.findViewById(R.id.searchPlaceEditText)).setText("Milan");
            TestEnvironment.run(1000);
            RecyclerView results = search.findViewById(R.id.searchListRecyclerView);
            // Measuring and laying out the results by hand at 720 × 1200 makes the list create its
            // row views, which getChildAt needs.
            results.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 720, 1200);
            View milan = results.getChildAt(0);
            assertTrue(TestEnvironment.texts(milan).toString(), TestEnvironment.texts(milan).contains("Milan"));
            milan.findViewById(R.id.mainContainer).performClick();
            // Picking a row finishes the search with a result. Its code and intent are passed to
            // the onboarding as if Android delivered them.
            assertTrue(search.isFinishing());
            shadowOf(onboarding).receiveResult(searchRequest, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

            // The notifications page: the permission is granted.
            assertEquals(1, pages.getDisplayedChild());
            // The permission is granted before the click, so the button moves straight on to page
            // 2.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            onboarding.findViewById(R.id.btn_onboarding_enable_notifications).performClick();
            assertEquals(2, pages.getDisplayedChild());

            // The consent page: the form closes with no consent given, so the extras are offered;
            // the user goes on in limited mode.
            TestEnvironment.run(500);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertNotNull(offer);
            List<String> offerTexts = TestEnvironment.texts(offer.getWindow().getDecorView());
            assertTrue(offerTexts.toString(), offerTexts.contains("Continue in limited mode"));
            offer.findViewById(R.id.continue_limited_button).performClick();
            // A single choice ends the onboarding. It finishes with RESULT_OK, records completion,
            // turns limited mode on and keeps the notifications enabled on page 1.
            assertTrue(onboarding.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
            assertTrue(OnboardingActivity.isOnboardingCompleted(app));
            assertTrue(LimitedModeManager.isActive(app));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notification_enabled", false));

            // Back on the home: the forecast of the place chosen.
            assertNull(TestEnvironment.firstRequest("ajax_app.php", "method", "situationAndForecast"));
            // The result carries no data. The home takes the place from what the onboarding saved.
            shadowOf(main.get()).receiveResult(onboardingRequest.intent, Activity.RESULT_OK, null);
            TestEnvironment.run(2000);
            List<String> texts = TestEnvironment.texts(main.get().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Milano"));
            assertTrue(texts.toString(), texts.contains("Sunny"));
            // The id sent is 5914, the place picked in the search.
            assertEquals("5914", TestEnvironment.firstRequest("ajax_app.php", "method", "situationAndForecast").params.get("id"));
            assertFalse(main.get().isFinishing());
        }
    }

    @Test
    public void aPlanThatCantBeBoughtBringsTheConsentBack() {
        Context app = RuntimeEnvironment.getApplication();
        // The user left the onboarding on its consent page.
        app.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).edit().putInt("lid", 5914).apply();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onboarding_notifications_step_done", true).apply();
        // Built with no intent and with no MainActivity, so only the onboarding's own state
        // decides the page.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertEquals(2, ((ViewFlipper) onboarding.findViewById(R.id.onboarding_flipper)).getDisplayedChild());
        TestEnvironment.run(500);

        // Play answers no plans here: the purchase doesn't go through, and the consent form and
        // the offer come back.
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer's continue button is the purchase path. When that fails, a different offer
        // dialog must become the latest one.
        offer.findViewById(R.id.continue_button).performClick();
        TestEnvironment.run(500);
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(offer, again);
        assertTrue(again.isShowing());
        assertTrue(TestEnvironment.texts(again.getWindow().getDecorView()).contains("Continue in limited mode"));
        // The onboarding stays open, so the user can still choose limited mode or try again.
        assertFalse(onboarding.isFinishing());
    }
}
