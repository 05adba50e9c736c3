package com.calterel.android.calterel;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterel.stubs.backend.BackendStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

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
    /**
     * The port of the first backend of this sandbox: the app's services (the Retrofit clients)
     * keep the address they first read across the test classes that share a sandbox, so later
     * backends listen there too.
     */
    private static int port = 0;
    private static File settingsFile;
    private static final Properties settings = new Properties();

    private TestEnvironment() {
    }

    /** Starts the backend stand-in on the data folder (a new empty one if null) and writes the settings. */
    public static String start(File dataFolder) throws IOException {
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

        data = dataFolder != null ? dataFolder : Files.createTempDirectory("backend").toFile();
        backend = new BackendStandIn(data);
        String base = backend.start(port);
        port = Integer.parseInt(base.substring(base.lastIndexOf(':') + 1));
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
        settingsFile = Files.createTempFile("remote-config", ".properties").toFile();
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

    public static void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Writes a reply file for the backend stand-in: data/path/name. */
    public static void reply(String path, String name, String body) throws IOException {
        File dir = new File(data, path);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body.getBytes(StandardCharsets.UTF_8));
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
