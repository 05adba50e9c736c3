/*
 * Checks the news against fixed replies. A home started with a stored widget list holding only the
 * news row shows the latest article, and its click leads to the article detail with the body
 * loaded. The second test opens the news screen from the home, then a category from the search
 * action. Both tests go through startWithNewsRow, which must write the preferences before the home
 * is started.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.model.HomeWidget;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The news. The light variant leaves the news row out of its default home widgets and hides
 * the menu entry; the row shows when the stored widget list holds it (as one restored from a backup
 * of another install does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class HomeNewsFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Rome");
        // Two categories, Latest with id 0 and Science with id 4, each holding one article; the
        // home row and the news screen read this list.
        TestEnvironment.reply("ws/ajax_app.php", "method=listNews.xml", "<calteRel>"
                + "<categoria id=\"0\" nome=\"Latest\" visibile=\"1\"><notizia id=\"101\" timestamp=\"1765700000\""
                + " url=\"https://news.example/101\">Storm on the coast</notizia></categoria>"
                + "<categoria id=\"4\" nome=\"Science\" visibile=\"1\"><notizia id=\"102\" timestamp=\"1765600000\""
                + " url=\"https://news.example/102\">Why clouds float</notizia></categoria></calteRel>");
        // The body of article 101 comes as HTML inside CDATA, and the detail screen loads it into
        // its WebView.
        TestEnvironment.reply("ws/ajax_app.php", "method=getNews&id=101.xml", "<calteRel><notizia id=\"101\""
                + " url=\"https://news.example/101\"><![CDATA[<p>Strong winds on the coast tonight.</p>]]></notizia></calteRel>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    private static ActivityController<MainActivity> startWithNewsRow() {
        // Marks the light widgets as initialised and stores a list holding only the news row,
        // enabled at position 0. apply updates the in-memory preferences at once, so they are in
        // place when startHome builds the activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("widget_initialized_v1_light", true)
                .putString(HomeWidget.SETTINGS_KEY, "[{\"type\":" + HomeWidget.NEWS + ",\"position\":0,\"enabled\":true}]")
                .apply();
        return TestEnvironment.startHome();
    }

    @Test
    public void theHomeNewsRowOpensTheArticle() {
        try (ActivityController<MainActivity> controller = startWithNewsRow()) {
            MainActivity main = controller.get();
            ViewGroup pager = main.findViewById(R.id.news_widget_pager);
            assertTrue(TestEnvironment.texts(pager).toString(), TestEnvironment.texts(pager).contains("Storm on the coast"));

            // The click starts an activity that Robolectric only records, so the test builds
            // NewsDetailActivity itself from the recorded intent.
            pager.findViewById(R.id.clickable).performClick();
            Intent article = shadowOf(main).getNextStartedActivity();
            try (ActivityController<NewsDetailActivity> detail = Robolectric.buildActivity(NewsDetailActivity.class, article).setup()) {
                // Gives the article request time to answer before the title and the WebView
                // content are read.
                TestEnvironment.run(1000);
                assertEquals("Storm on the coast", detail.get().getSupportActionBar().getTitle().toString());
                WebView webView = detail.get().findViewById(R.id.webview);
                // The detail loads its HTML through loadDataWithBaseURL; the check looks for the
                // paragraph text, not the markup around it.
                assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Strong winds on the coast tonight."));
            }
        }
    }

    @Test
    public void theNewsScreenListsTheCategoriesAndOneCategorysNews() {
        try (ActivityController<MainActivity> controller = startWithNewsRow()) {
            MainActivity main = controller.get();
            // The more-information link opens the news screen, which lists the articles of both
            // categories: one from Latest, one from Science.
            main.findViewById(R.id.moreInformationContainer).performClick();
            TestEnvironment.run(1500);
            List<String> texts = TestEnvironment.texts(main.findViewById(R.id.news_list));
            assertTrue(texts.toString(), texts.contains("Storm on the coast"));
            assertTrue(texts.toString(), texts.contains("Why clouds float"));

            // The search action opens the category list; picking Science shows that category's
            // article and sets the toolbar title to its name.
            shadowOf(main).clickMenuItem(R.id.action_search);
            TestEnvironment.run(500);
            TestEnvironment.clickRow(main.findViewById(R.id.news_categories_lv), "Science");
            TestEnvironment.run(500);
            List<String> category = TestEnvironment.texts(main.findViewById(R.id.content_frame));
            assertTrue(category.toString(), category.contains("Why clouds float"));
            assertEquals("Science", main.getSupportActionBar().getTitle().toString());
        }
    }
}
