package com.calterel.android.calterel;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * What the launcher and the tests share: the backend stand-in with its data folder, the settings
 * file that points the app at it (the values the Remote Config console would give), and the two
 * things a device does that Robolectric's JVM doesn't. Call {@link #start} from @BeforeClass, which
 * Robolectric runs before it creates the Application.
 */
public final class TestEnvironment {

    public static BackendStandIn backend;
    public static File data;
    private static File settingsFile;
    private static final Properties settings = new Properties();

    private TestEnvironment() {
    }

    /**
     * Starts the backend stand-in with the replies of the sample folder (none if null) and writes the
     * settings. One server serves every test class of a Robolectric sandbox, because the app's
     * singletons (Retrofit clients) keep the address they were first given.
     */
    public static String start(File sampleFolder) throws IOException {
        // On a device the default SAX parser reports element local names, which the app's XML
        // handlers read; the JDK's default parser leaves them empty.
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        // Retrofit calls back on the main thread only on Android, which it tells by the VM name
        // when its Platform class loads; only that class sees the name.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestEnvironment.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }

        if (backend == null) {
            data = Files.createTempDirectory("backend").toFile();
            backend = new BackendStandIn(data);
            backend.start();
            settingsFile = Files.createTempFile("remote-config", ".properties").toFile();
        }
        if (sampleFolder != null) {
            copy(sampleFolder, data);
        }
        String base = backend.baseUrl();
        settings.clear();
        settings.setProperty("ws_base_url", base + "/ws/ajax_app.php");
        settings.setProperty("ws_cache_base_ttl", "30");
        settings.setProperty("weather_api_base_url", base + "/weatherapi/");
        settings.setProperty("weather_api_token", "stand-in");
        settings.setProperty("webcam_api_url", base + "/webcam/api/");
        settings.setProperty("webcam_api_token", "stand-in");
        settings.setProperty("push_service_api_base_url", base + "/push/v1/");
        settings.setProperty("push_service_api_key", "stand-in");
        settings.setProperty("snow_provider_url", base + "/snow/");
        settings.setProperty("snow_provider_token", "stand-in");
        settings.setProperty("climatic_average_api_base_url", base + "/climatic/");
        settings.setProperty("interactive_air_quality_maps_check_url", base + "/airquality/maps.json");
        settings.setProperty("radar_v1_config_json_url", base + "/radar/v1/config.json");
        settings.setProperty("radar_v2_config_json_url", base + "/radar/v2/config.json");
        settings.setProperty("pollini_section_url", base + "/pages/pollini.html");
        settings.setProperty("video_webview_player_url", base + "/pages/video.html");
        settings.setProperty("privacy_policy_url", base + "/pages/privacy.html");
        settings.setProperty("eula_url", base + "/pages/eula.html");
        settings.setProperty("webcam_widget_enabled", "true");
        settings.setProperty("news_widget_enabled", "true");
        settings.setProperty("ephemerides_widget_enabled", "true");
        settings.setProperty("climatic_average_widget_enabled", "true");
        settings.setProperty("widget_air_quality_enabled", "true");
        settings.setProperty("push_service_enabled", "true");
        settings.setProperty("accetta_o_paghi_enabled", "false");
        settings.setProperty("analytics_enabled", "false");
        settings.setProperty("adv_display_refresh", "30");
        settings.setProperty("adv_refresh_after_no_fill", "30");
        writeSettings();
        System.setProperty("calterel.remote_config", settingsFile.getAbsolutePath());
        return base;
    }

    /** Sets a Remote Config value; it takes effect at the app's next fetch (its next start). */
    public static void setting(String key, String value) throws IOException {
        settings.setProperty(key, value);
        writeSettings();
    }

    private static void writeSettings() throws IOException {
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Remote Config values: the backend stand-in at " + backend.baseUrl());
        }
    }

    /** Empties the data folder and forgets the requests, for the next test class. */
    public static void stop() {
        File[] files = data.listFiles();
        try {
            for (File f : files == null ? new File[0] : files) {
                delete(f);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        backend.clearRequests();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        Files.delete(f.toPath());
    }

    /** Writes a reply file for the backend stand-in: data/path/name. */
    public static void reply(String path, String name, String body) throws IOException {
        File dir = new File(data, path);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** The smallest forecast of a locality the home shows: its name, the weather now and five days. */
    public static void replyForecast(int lid, String name) throws IOException {
        StringBuilder days = new StringBuilder();
        for (int day = 14; day < 19; day++) {
            days.append("<giorno data=\"").append(day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\"/>");
        }
        reply("ws/ajax_app.php", "method=situationAndForecast&id=" + lid + ".xml",
                "<calteRel refresh=\"30\"><localita lid=\"" + lid + "\" nome=\"" + name + "\" type=\"0\"/><dataLocale>14/12/2026 10:30</dataLocale>"
                        + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\"/>"
                        + "<situazione simbolo=\"3\" temperatura=\"13°C\"/><descrizione>Partly cloudy</descrizione>"
                        + "<giornaliere>" + days + "</giornaliere></calteRel>");
    }

    /** What OnboardingActivity stores when the user finishes it. */
    public static void finishOnboarding() {
        Context app = RuntimeEnvironment.getApplication();
        OnboardingActivity.setOnboardingCompleted(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_permission_can_ask", true)
                .putBoolean("onboarding_cmp_done", true)
                .apply();
    }

    /**
     * Gives LocationManager the device's position (null for none), as the fused location provider
     * would; Robolectric has no provider. LocationManager lives as long as the process, so a test
     * that sets a position clears it at its end.
     */
    public static void position(Location location) throws ReflectiveOperationException {
        Field current = LocationManager.class.getDeclaredField("currentLocation");
        current.setAccessible(true);
        current.set(LocationManager.getInstance(), location);
    }

    /** Runs the main looper for about the given time, letting background work (network) finish. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Opens the menu drawer and clicks the row of the given menu entry type, as a user does. */
    public static void clickMenu(MainActivity activity, int type) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ListView menu = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getType() == type) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getItemIdAtPosition(i));
                run(500);
                return;
            }
        }
        throw new AssertionError("no menu row of type " + type);
    }

    /** Clicks the shown row (of a list or recycler) whose texts include the text. */
    public static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                View clickable = row.findViewById(R.id.clickable);
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    int position = adapterView.getPositionForView(row);
                    adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
                } else {
                    (clickable != null ? clickable : row).performClick();
                }
                run(300);
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /**
     * Runs the main looper until the condition holds (work on other threads included), for at
     * most the given time; returns whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
        }
        return true;
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * The default SAX parser of a device: it reports element local names, as the app's handlers
     * expect.
     */
    public static class AndroidSaxParserFactory extends SAXParserFactory {

        private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

        public AndroidSaxParserFactory() {
            delegate.setNamespaceAware(true);
        }

        @Override
        public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
            return delegate.newSAXParser();
        }

        @Override
        public void setFeature(String name, boolean value)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            delegate.setFeature(name, value);
        }

        @Override
        public boolean getFeature(String name)
                throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
            return delegate.getFeature(name);
        }
    }
}
