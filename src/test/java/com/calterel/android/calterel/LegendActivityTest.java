/*
 * Checks that the legend screen works on its own. No menu row has type LEGEND, so the activity is
 * built directly. It must show its title in the toolbar and a pager with three pages.
 */
package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.model.MenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The legend. The light variant lists no legend row (menu id 18); the screen is opened with
 * the intent that row sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LegendActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theLegendPagesItsThreeImages() {
        // Fails if any menu row has type LEGEND. The absence of that row is why the screen is
        // built directly below.
        for (MenuItem item : AppConfiguration.getMenuItems(RuntimeEnvironment.getApplication())) {
            assertTrue(item.getType() != MenuItem.Type.LEGEND);
        }
        try (ActivityController<LegendActivity> controller = Robolectric.buildActivity(LegendActivity.class).setup()) {
            LegendActivity activity = controller.get();
            // Every text in the toolbar is collected. The title is then compared with the string
            // resource, so the test does not depend on a translation.
            List<String> texts = TestEnvironment.texts(activity.findViewById(R.id.toolbar));
            assertTrue(texts.toString(), texts.contains(activity.getString(R.string.menu_legend)));
            ViewPager pager = activity.findViewById(R.id.pager);
            assertEquals(3, pager.getAdapter().getCount());
            // A child count above zero shows the pager actually built a page during setup, not
            // only that the adapter reports three.
            assertTrue(pager.getChildCount() > 0);
        }
    }
}
