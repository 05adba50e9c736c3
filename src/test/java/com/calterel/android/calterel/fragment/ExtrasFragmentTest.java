package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.android.calterel.model.MeteoExtras;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/**
 * The "Plus" menu row opens the offer while nothing is bought, and the extras list (each
 * extra a page of the web service) once Play reports a bought extra.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasFragmentTest {

    /**
     * A single OK result, reused for the purchase update and for the reset.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // Two extras with indexes 3 and 4. The index of the first one ends up in the page URL
        // checked below.
        TestEnvironment.reply("ws/ajax_app.php", "method=listExtra.xml",
                "<calteRel><extra index=\"3\">Seasonal outlook</extra><extra index=\"4\">Ski report</extra></calteRel>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void unpaidThePlusRowOpensTheOffer() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            // No purchase has been reported, so the extra is not active.
            assertFalse(BillingManager.getInstance(activity).isExtraActive());
            TestEnvironment.clickMenu(activity, MenuItem.Type.EXTRA);
            TestEnvironment.run(500);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof ExtrasFragment);
            // Without the store no plan is on sale, so the plans stay hidden.
            assertTrue(activity.findViewById(R.id.main_container).getVisibility() != View.VISIBLE);
        }
    }

    @Test
    public void aBoughtExtraOpensTheExtrasList() throws Exception {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            BillingManager billing = BillingManager.getInstance(activity);
            // What Play reports after a purchase of the annual extra (this test's own call).
            billing.onPurchasesUpdated(OK, Collections.singletonList(new Purchase(
                    "{\"productId\":\"" + BillingManager.EXTRA_SUB_ANNUALE + "\",\"purchaseState\":0,"
                            + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature")));
            // The finally block clears the purchase even when an assertion fails, so
            // BillingManager does not carry an active extra into the other test.
            try {
                assertTrue(billing.isExtraActive());
                TestEnvironment.clickMenu(activity, MenuItem.Type.EXTRA);
                TestEnvironment.run(1500);
                assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof ExtrasListFragment);
                List<String> texts = TestEnvironment.texts(activity.findViewById(R.id.extra_list));
                assertTrue(texts.toString(), texts.contains("Seasonal outlook"));
                assertTrue(texts.toString(), texts.contains("Ski report"));

                // An extra opens its page from the web service.
                ListView list = activity.findViewById(R.id.extra_list);
                // Child 0 is the first extra, the one with index 3.
                list.performItemClick(list.getChildAt(0), 0, 0);
                Intent page = shadowOf(activity).getNextStartedActivity();
                assertEquals(NewsDetailActivity.class.getName(), page.getComponent().getClassName());
                String url = ((MeteoExtras) page.getSerializableExtra("extra")).getUrl();
                assertTrue(url, url.startsWith(TestEnvironment.backend.baseUrl() + "/ws/ajax_app.php?"));
                assertTrue(url, url.contains("method=loadPlus") && url.endsWith("&index=3"));
            } finally {
                // An empty purchase list reported as OK clears the active extra, which the check
                // after the try confirms.
                billing.onPurchasesUpdated(OK, Collections.<Purchase>emptyList());
            }
            assertFalse(billing.isExtraActive());
        }
    }
}
