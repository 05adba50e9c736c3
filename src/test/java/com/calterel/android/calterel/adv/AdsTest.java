/*
 * Checks which ad units MainActivity requests and how its ad views look when the ad SDKs return no
 * fill, with ad-unit names and switches set as remote settings on a backend shared by the class.
 * Before each test, onboarding is finished and the consent form is shown. After each test, consent
 * and purchases are cleared, because they persist across tests. The helper startLeaveAndReturn
 * starts the activity, waits for the forecast, sends it to the background and back, and returns
 * only the units requested during that call. The tests check all four units and their hidden
 * views, the floor banner's fallback to a feed view, and no requests at all once the extra is
 * bought.
 */
package com.calterel.android.calterel.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.BillingManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ads of the start, the floor banner, the home 300x250, the home native ad with its feed
 * passback and the interstitial on coming back, asked for through the app's own ad views and
 * hidden on the stand-ins' no fill; and none asked for once the extra is bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class AdsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Roma", "Fog banks");
        // Each setting maps an ad placement to a unit name; the first test expects four of these
        // names among the requests.
        TestEnvironment.setting("adv_adunit_320_50_floor", "/floor");
        TestEnvironment.setting("adv_adunit_300x250_home", "/home-300x250");
        TestEnvironment.setting("adv_adunit_300_250_basso", "/300x250");
        TestEnvironment.setting("adv_adunit_interstitial", "/interstitial");
        // These switches turn on the home native ad and its feed passback, which the first test
        // finds inside NativeAdHomeWidget.
        TestEnvironment.setting("adv_gam_native_home_enabled", "true");
        TestEnvironment.setting("adv_adunit_native_home", "/native-home");
        TestEnvironment.setting("adv_outbrain_home_native_enabled", "true");
        TestEnvironment.setting("adv_outbrain_home_native_adunit", "feed-home");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Before
    public void consentGiven() {
        // The user accepted the consent form of the onboarding.
        TestEnvironment.finishOnboarding();
        // The form is shown without an activity and both error callbacks ignore errors; the run
        // below lets its callbacks finish before the test body starts.
        UserMessagingPlatform.loadConsentForm(RuntimeEnvironment.getApplication(),
                form -> form.show(null, error -> { }), error -> { });
        TestEnvironment.run(100);
    }

    @After
    public void forgetConsentAndPurchases() {
        // Both stand for the device, which outlives one test here.
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).reset();
        // An empty list with an OK result clears the extra bought in the last test, so its ads-off
        // state does not carry over.
        reportPurchases(Collections.emptyList());
    }

    /** What the billing client reports to its listener when the purchases change. */
    private static void reportPurchases(List<Purchase> purchases) {
        // Calls the manager's listener method directly with an OK result, so no billing connection
        // is needed.
        BillingManager.getInstance(RuntimeEnvironment.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchases);
    }

    /**
     * Depth-first walk that returns the view itself, if it matches, followed by every matching
     * descendant in child order. A view that is not a ViewGroup yields at most itself.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Starts the app, lets the user leave it and come back, and returns the ad units asked for. */
    private static List<String> startLeaveAndReturn(ActivityController<MainActivity> controller) {
        // Counts the units already requested, because the list is read again at the end; only the
        // requests made after this point are returned.
        int before = MobileAds.requestedAdUnits().size();
        controller.setup();
        View screen = controller.get().getWindow().getDecorView();
        // Waits up to 10000 ms for "Roma" to appear, meaning the forecast has loaded, then 1000 ms
        // more for the ad requests to go out.
        TestEnvironment.runUntil(() -> TestEnvironment.texts(screen).contains("Roma"), 10000);
        TestEnvironment.run(1000);
        // Taking the activity to stopped and back to resumed is the return that should ask for the
        // interstitial.
        controller.pause().stop();
        controller.restart().start().resume();
        TestEnvironment.run(500);
        List<String> asked = MobileAds.requestedAdUnits();
        return asked.subList(before, asked.size());
    }

    @Test
    public void theAdsAreAskedForAndHiddenOnNoFill() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)) {
            List<String> asked = startLeaveAndReturn(controller);
            // containsAll ignores order and extra units, so "/300x250" and others may also appear.
            assertTrue(asked.toString(), asked.containsAll(List.of("/floor", "/home-300x250", "/native-home", "/interstitial")));

            View screen = controller.get().getWindow().getDecorView();
            assertEquals(View.GONE, controller.get().getAdView().getVisibility());
            List<MeteoRectangleAdView> rectangles = find(screen, MeteoRectangleAdView.class);
            // Without this check, an empty list would let the loop below pass with nothing tested.
            assertFalse(rectangles.isEmpty());
            for (MeteoRectangleAdView rectangle : rectangles) {
                assertEquals(View.GONE, rectangle.getVisibility());
            }
            // get(0) throws if the home native widget was never added.
            NativeAdHomeWidget nativeAd = find(screen, NativeAdHomeWidget.class).get(0);
            assertEquals(View.GONE, nativeAd.findViewById(R.id.widget_inner_container).getVisibility());
            assertEquals(View.GONE, nativeAd.findViewById(R.id.widget_display_container).getVisibility());
            // The feed passback was placed, with nothing in it.
            ViewGroup feed = nativeAd.findViewById(R.id.widget_outbrain_container);
            // One child with zero height means the feed view was added but got no content.
            assertEquals(1, feed.getChildCount());
            assertEquals(0, feed.getChildAt(0).getHeight());
        }
    }

    @Test
    public void theFloorBannerFallsBackToTheFeedPassback() throws Exception {
        // Turns on the floor's feed passback for this test only; the finally block turns it off
        // again.
        TestEnvironment.setting("adv_outbrain_pb_320_50_floor_enabled", "true");
        TestEnvironment.setting("adv_outbrain_pb_320_50_floor_adunit", "feed-floor");
        // This test's app has already started: the values come with its next fetch.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)) {
            // The floor shows from the second request on, once the sponsored background has answered.
            startLeaveAndReturn(controller);
            // The floor stays visible because its single child is the passback view filling in for
            // the missing banner.
            MeteoBannerAdView floor = controller.get().getAdView();
            assertEquals(View.VISIBLE, floor.getVisibility());
            assertEquals(1, floor.getChildCount());
        } finally {
            // Only the switch is reset; the "feed-floor" unit name stays set but has no effect
            // while the switch is off.
            TestEnvironment.setting("adv_outbrain_pb_320_50_floor_enabled", "false");
        }
    }

    @Test
    public void noAdIsAskedForWithTheExtraBought() throws Exception {
        // An acknowledged purchase of the extra subscription product, reported as a purchase
        // update in the same way the after-test cleanup reports an empty list.
        reportPurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.0001\",\"packageName\":\"com.calterel.android.calterel\",\"productId\":\"extra_sub_annuale\","
                        + "\"purchaseTime\":1765700000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":true}",
                "signature")));
        // Confirms the manager treats the extra as active before the app starts, so an empty
        // request list below is due to the purchase.
        assertTrue(BillingManager.getInstance(RuntimeEnvironment.getApplication()).isExtraActive());

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)) {
            List<String> asked = startLeaveAndReturn(controller);
            // Equality with an empty list rules out every unit, including the interstitial on
            // return.
            assertEquals(Collections.emptyList(), asked);

            View screen = controller.get().getWindow().getDecorView();
            assertTrue(TestEnvironment.texts(screen).contains("Roma"));
            assertEquals(View.GONE, controller.get().getAdView().getVisibility());
            // With the extra active, the rectangle and native views are never added, not merely
            // hidden.
            assertTrue(find(screen, MeteoRectangleAdView.class).isEmpty());
            assertTrue(find(screen, NativeAdHomeWidget.class).isEmpty());
        }
    }
}
