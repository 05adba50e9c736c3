/*
 * Tests the app's home-screen widgets against a local stub backend that holds a Milano forecast
 * with eight hourly rows. The first test finds every widget provider the package declares. For
 * each one it reads the provider info XML and creates the widget without a place. It then runs the
 * configuration activity that XML names, picking Milano through a faked search result and saving.
 * Last, it waits for the widget to show the place. The second test opens the configuration in edit
 * mode over saved preferences for widget 7 and checks that the background transparency survives a
 * save.
 */
package com.calterel.android.calterel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.SearchHomeActivity;
import com.calterel.android.calterel.TestEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widgets as the launcher drives them: placed (the system's update, no place yet),
 * configured through the configuration screen their provider info names (a place picked from the
 * search), then updated with the web service's forecast of that place.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Attributes in the provider info XML are looked up by this namespace URI.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The loop appends eight hourly rows, for 11:00 up to 18:00, since h stops before 19.
        StringBuilder hours = new StringBuilder();
        for (int h = 11; h < 19; h++) {
            hours.append("<riga ora=\"").append(h).append(":00\" simbolo=\"2\" temperatura=\"9°C\" temperaturaF=\"48°F\"/>");
        }
        TestEnvironment.replyForecast(5914, "Milano", "Fog banks", "aria_iqa_index=\"2\" aria_iqa_flag=\"#50CCAA\"",
                "<previsione day=\"0\" step=\"hourly\">" + hours + "</previsione>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void eachDeclaredWidgetIsConfiguredAndShowsTheForecastOfItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What a device's installation last visited; until then the configuration has nothing to offer.
        app.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).edit().putInt("lid", 5913).apply();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        // The shadow acts as the widget host: it creates widgets from a provider class and returns
        // the views they last set.
        ShadowAppWidgetManager host = shadowOf(appWidgetManager);

        List<String> providers = new ArrayList<>();
        // Only receivers of this package that handle APPWIDGET_UPDATE are counted as widget
        // providers.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0)) {
            providers.add(receiver.activityInfo.name);
        }
        // Adding or removing a widget receiver in the manifest changes this count and fails the
        // test.
        assertEquals(providers.toString(), 8, providers.size());

        for (String providerName : providers) {
            ComponentName provider = new ComponentName(app, providerName);
            ActivityInfo receiver = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
            // The receiver's meta-data holds the resource id of its appwidget-provider XML.
            XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            // Skips START_DOCUMENT and anything before it, stopping on the root element.
            while (info.next() != XmlPullParser.START_TAG) {
            }
            assertEquals("appwidget-provider", info.getName());
            // Falls back to 0 if the XML has no initialLayout attribute.
            int initialLayout = info.getAttributeResourceValue(ANDROID, "initialLayout", 0);
            ComponentName configure = new ComponentName(app, info.getAttributeValue(ANDROID, "configure"));

            // Placed: the system's first update, with no place chosen and no location permission.
            @SuppressWarnings("unchecked")
            int widgetId = host.createWidget((Class<? extends AppWidgetProvider>) Class.forName(providerName), initialLayout);
            // Gives the first update time to put its no-location message into the widget's views.
            TestEnvironment.run(300);
            assertTrue(providerName, TestEnvironment.texts(host.getViewFor(widgetId))
                    .contains(app.getString(R.string.widget_no_location_message)));

            // The launcher opens the configuration screen the provider info names.
            AppWidgetProviderInfo providerInfo = new AppWidgetProviderInfo();
            providerInfo.provider = provider;
            providerInfo.configure = configure;
            // Registers the provider info under the new widget id, as a launcher would before
            // opening the configuration.
            host.putWidgetInfo(widgetId, providerInfo);
            Intent configureIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setComponent(configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The configuration class is loaded by the name the provider info gives, so each
            // provider is tested with the screen it declares.
            @SuppressWarnings("unchecked")
            Activity configuration = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(configure.getClassName()), configureIntent).setup().get();
            ShadowActivity shadowConfiguration = shadowOf(configuration);

            // Choosing a specific place must start SearchHomeActivity, flagged as coming from the
            // widget configuration.
            configuration.findViewById(R.id.widget_config_location_specific_radio).performClick();
            Intent search = shadowConfiguration.getNextStartedActivity();
            assertNotNull(providerName, search);
            assertEquals(SearchHomeActivity.class.getName(), search.getComponent().getClassName());
            assertTrue(search.getBooleanExtra("from_widget_config", false));
            // Delivers the search result as if the user had picked Milano, id 5914, type 0.
            shadowConfiguration.receiveResult(search, Activity.RESULT_OK, new Intent()
                    .putExtra("place_name", "Milano").putExtra("place_id", 5914).putExtra("place_type", 0));
            // Saving must set RESULT_OK and finish the activity, which is what a launcher waits
            // for before keeping the widget.
            configuration.findViewById(R.id.widget_config_save).performClick();
            assertEquals(Activity.RESULT_OK, shadowConfiguration.getResultCode());
            assertTrue(configuration.isFinishing());

            // Waits up to 10000 ms, because the widget's view may not exist yet or may still show
            // older text right after the save.
            TestEnvironment.runUntil(() -> host.getViewFor(widgetId) != null
                    && TestEnvironment.texts(host.getViewFor(widgetId)).contains("Milano"), 10000);
            List<String> texts = TestEnvironment.texts(host.getViewFor(widgetId));
            // The message names the provider and its texts, so a failure shows which of the eight
            // widgets lacked the place.
            assertTrue(providerName + " " + texts, texts.contains("Milano"));
        }
    }

    @Test
    public void editingAWidgetKeepsItsSavedTransparency() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).edit().putInt("lid", 5913).apply();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every key ends in the widget id 7. commit writes at once, so the values are stored
        // before the activity reads them.
        prefs.edit().putInt("widget_location_option_7", 1).putInt("widget_bg_type_7", 1)
                .putInt("widget_bg_color_7", 2).putFloat("widget_bg_color_alpha_7", .8f).commit();
        // What the widget's edit button opens.
        Intent edit = new Intent(app, ConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra("place_id", 5914).putExtra("place_name", "Milano").putExtra("place_type", 0)
                .putExtra(ConfigurationActivity.EDIT_EXTRA, true);
        // EDIT_EXTRA opens the configuration in edit mode for widget 7, with Milano already given
        // as its place.
        Activity configuration = Robolectric.buildActivity(ConfigurationActivity.class, edit).setup().get();
        // The saved alpha of 0.8 shows as 80 percent.
        assertEquals("80%", ((TextView) configuration.findViewById(R.id.widget_config_background_color_alpha_label)).getText().toString());

        configuration.findViewById(R.id.widget_config_save).performClick();
        // After the save the stored alpha must still be 0.8, within 0.001.
        assertEquals(.8f, prefs.getFloat("widget_bg_color_alpha_7", 0), 0.001f);
    }
}
