package com.calterel.android.calterel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The program's start under Robolectric: mvn -q test -Dtest=Launcher [-Dlauncher.seconds=N]
 * [-Dlauncher.lid=LID]. It starts the backend stand-in on the sample data (stubs/backend/data),
 * points the app's settings at it, opens MainActivity as a user who has finished the onboarding
 * (the home with the forecast of the default locality, or of LID through the app's own link), lets
 * it run N seconds (default 5), prints the texts on screen and writes target/screenshot-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launcher {

    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(new File("stubs/backend/data"));
        String base = backend.start();

        // The values the app otherwise gets from its Remote Config console.
        Properties settings = new Properties();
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
        File settingsFile = new File("target/launcher-remote-config.properties");
        settingsFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Remote Config values of the launcher: the backend stand-in at " + base);
        }
        System.setProperty("calterel.remote_config", settingsFile.getAbsolutePath());
        System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
        System.out.println("backend stand-in: " + base + ", settings: " + settingsFile.getAbsolutePath());
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void run() throws Exception {
        // Retrofit calls its callbacks on the main thread only on Android, which it tells by the
        // VM name when its Platform class loads (the app has used no Retrofit yet); on
        // Robolectric's JVM they would come on OkHttp's threads, where views refuse them. Only
        // that class sees the name.
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Launcher.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vmName);
        }

        // What OnboardingActivity stores when the user finishes it.
        android.content.Context app = RuntimeEnvironment.getApplication();
        OnboardingActivity.setOnboardingCompleted(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("notification_permission_can_ask", true)
                .putBoolean("onboarding_cmp_done", true)
                .apply();

        Intent intent = new Intent(app, MainActivity.class);
        String lid = System.getProperty("launcher.lid");
        if (lid != null && !lid.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("calterel://weather/" + lid));
        }

        long seconds = Long.getLong("launcher.seconds", 5);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup()) {
            long end = System.currentTimeMillis() + seconds * 1000;
            do {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            } while (System.currentTimeMillis() < end);

            View root = controller.get().getWindow().getDecorView();
            int width = root.getWidth() > 0 ? root.getWidth() : 720;
            int height = root.getHeight() > 0 ? root.getHeight() : 1480;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            ShadowLooper.idleMainLooper();

            System.out.println("---- texts on screen ----");
            printTexts(root, "");
            System.out.println("---- backend requests ----");
            for (BackendStandIn.Request request : backend.requests()) {
                System.out.println(request.method + " " + request.path + " " + request.params);
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File screenshot = new File("target/screenshot-main.png");
            try (OutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + screenshot.getAbsolutePath());
        }
    }

    /**
     * The visible views' texts, indented as the views nest; hidden branches are left out.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * On Android the default SAX parser reports element local names (its reader processes
     * namespaces unless told otherwise), and the app's XML handlers read them; the JDK's default
     * parser leaves them empty. The run uses this factory so parsing behaves as on a device.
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
        public void setNamespaceAware(boolean awareness) {
            delegate.setNamespaceAware(awareness);
        }

        @Override
        public boolean isNamespaceAware() {
            return delegate.isNamespaceAware();
        }

        @Override
        public void setValidating(boolean validating) {
            delegate.setValidating(validating);
        }

        @Override
        public boolean isValidating() {
            return delegate.isValidating();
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
