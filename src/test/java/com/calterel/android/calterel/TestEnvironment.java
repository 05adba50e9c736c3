package com.calterel.android.calterel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
 * things a device does that Robolectric's JVM doesn't; the replies the tests write for the
 * stand-in and the requests it received; and what a user does on the screens (a tap on a menu
 * row or a list row) and sees there (the texts). Call {@link #start} from @BeforeClass, which
 * Robolectric runs before it creates the Application.
 */
public final class TestEnvironment {

    /**
     * Null until the first start; after that it stays running for every later test class of the
     * sandbox, and stop() only empties it.
     */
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
        // This must happen before retrofit2.Platform first loads. If an earlier start already
        // loaded it, forName below does nothing, because a class is initialized once per class
        // loader.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Passing true runs the class's static initializer now, while the name still reads
            // "Dalvik".
            Class.forName("retrofit2.Platform", true, TestEnvironment.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored at once, so only Platform's initializer ever sees the changed name.
            System.setProperty("java.vm.name", vmName);
        }

        // Only the first start creates the server, the data folder and the settings file. Later
        // starts reuse them, so the base URL given to the app never changes.
        if (backend == null) {
            data = Files.createTempDirectory("backend").toFile();
            backend = new BackendStandIn(data);
            backend.start();
            settingsFile = Files.createTempFile("remote-config", ".properties").toFile();
        }
        // Merges into the data folder: files of the sample replace same-named ones, and other
        // files stay.
        if (sampleFolder != null) {
            copy(sampleFolder, data);
        }
        String base = backend.baseUrl();
        // Drops every value that setting() added for an earlier class, so each class begins from
        // the defaults below.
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
        // Set only after the file holds the full set of values, so the path never names an empty
        // settings file.
        System.setProperty("calterel.remote_config", settingsFile.getAbsolutePath());
        return base;
    }

    /** Sets a Remote Config value; it takes effect at the app's next fetch (its next start). */
    public static void setting(String key, String value) throws IOException {
        // The value stays in the file for the rest of the class, until the next start clears it,
        // unless a test sets it back.
        settings.setProperty(key, value);
        writeSettings();
    }

    private static void writeSettings() throws IOException {
        // Rewrites the whole file each time, so it always holds every current value.
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            settings.store(out, "Remote Config values: the backend stand-in at " + backend.baseUrl());
        }
    }

    /** Empties the data folder and forgets the requests, for the next test class. */
    public static void stop() {
        // Only the folder's contents go; the folder itself and the running server stay for the
        // next class. A null listing, when the folder is not a directory, counts as empty.
        File[] files = data.listFiles();
        try {
            for (File f : files == null ? new File[0] : files) {
                delete(f);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        // Without this, firstRequest and lastRequest of the next class would match this class's
        // requests.
        backend.clearRequests();
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            // An existing target file is overwritten, never appended to.
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Depth first: Files.delete fails on a non-empty directory, so children go before their
     * parent. A plain file lists null and has no children.
     */
    private static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c);
        }
        Files.delete(f.toPath());
    }

    /** Writes a reply file for the backend stand-in: data/path/name. */
    public static void reply(String path, String name, String body) throws IOException {
        reply(path, name, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a binary reply file (an image...) for the backend stand-in: data/path/name. */
    public static void reply(String path, String name, byte[] body) throws IOException {
        // The path may hold several levels, as in "weatherapi/v1/warnings/places/5913", and mkdirs
        // creates all the missing ones. A file already there is replaced.
        File dir = new File(data, path);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body);
    }

    /** The smallest forecast of the locality that the home shows, its weather "Partly cloudy". */
    public static void replyForecast(int lid, String name) throws IOException {
        replyForecast(lid, name, "Partly cloudy");
    }

    /** The smallest forecast of the locality that the home shows, with the description of its weather now. */
    public static void replyForecast(int lid, String name, String description) throws IOException {
        replyForecast(lid, name, description, "", "");
    }

    /**
     * Writes the situationAndForecast reply of a locality of type 0, the smallest the app takes (a
     * place of type 0 needs five days) and the home shows: the place, the weather now (with the
     * description), the sun and moon of today and the days from 14/12/2026. dayAttrs are added to
     * every day (the air-quality fields...), after goes after the days (the hours, a marine
     * block...).
     */
    public static void replyForecast(int lid, String name, String description, String dayAttrs, String after)
            throws IOException {
        StringBuilder days = new StringBuilder();
        // Days 14 to 18 make the five days that a place of type 0 needs. Fewer days would fall
        // short of the smallest reply the app takes.
        for (int day = 14; day < 19; day++) {
            days.append("<giorno data=\"").append(day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\" minF=\"45°\" maxF=\"59°\"")
                    .append(" min_full=\"7,0°\" max_full=\"15,0°\" minF_full=\"45,0°\" maxF_full=\"59,0°\" wind=\"NE 11 km/h\" windKN=\"NE 6 nodi\"")
                    .append(" wind_color=\"#8BC34A\" wind_rotation=\"45\" precipitazioni_valore=\"0 mm\" precipitazioni_ico=\"0\"")
                    .append(" precipitazioni_colore=\"#42A5F5\" precipitazioni_accumulo_neve=\"-\" attendibilita_prob=\"92\" attendibilita_colore=\"#4CAF50\" ")
                    .append(dayAttrs).append("/>");
        }
        // The name and the description go into the XML unescaped, so they must not contain < or &.
        reply("ws/ajax_app.php", "method=situationAndForecast&id=" + lid + ".xml", "<calteRel refresh=\"30\">"
                + "<localita lid=\"" + lid + "\" nome=\"" + name + "\" type=\"0\" lat=\"41.8933\" lon=\"12.4829\" nid=\"IT\" alt=\"21\" tzname=\"Europe/Rome\"/>"
                + "<situazione simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\" umidita=\"64%\" pressione=\"1021 hPa\" wind=\"NE 11 km/h\"/>"
                + "<descrizione>" + description + "</descrizione><lastUpdate>10:30</lastUpdate><dataLocale>14/12/2026 10:30</dataLocale>"
                + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\" luna_leva=\"10:52\" luna_cala=\"21:18\" fase_lunare=\"Waxing crescent\"/>"
                + "<giornaliere>" + days + "</giornaliere>" + after + "</calteRel>");
    }

    /**
     * Writes the current situation of the localities (type 0) that a list asks for by their ids:
     * lid, name and temperature of each.
     */
    public static void replySituation(String ids, String... places) throws IOException {
        StringBuilder xml = new StringBuilder("<calteRel>");
        // Places come in threes: lid, name, temperature. Six values make two localities. A length
        // that is not a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < places.length; i += 3) {
            xml.append("<localita lid=\"").append(places[i]).append("\" nome=\"").append(places[i + 1]).append("\" type=\"0\"/>")
                    .append("<situazione simbolo=\"3\" temperatura=\"").append(places[i + 2]).append("\"/>")
                    .append("<descrizione>Partly cloudy</descrizione>");
        }
        reply("ws/ajax_app.php", "method=situation&id=" + ids + ".xml", xml.append("</calteRel>").toString());
    }

    /**
     * The first request the backend received whose path ends with pathEnd and whose params hold
     * the pairs (name, value, name, value...); null if none.
     */
    public static BackendStandIn.Request firstRequest(String pathEnd, String... pairs) {
        List<BackendStandIn.Request> found = requests(pathEnd, pairs);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The last request the backend received whose path ends with pathEnd and whose params hold
     * the pairs (name, value, name, value...); null if none.
     */
    public static BackendStandIn.Request lastRequest(String pathEnd, String... pairs) {
        List<BackendStandIn.Request> found = requests(pathEnd, pairs);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Pairs come in twos. An odd count throws on the last name. An empty pathEnd matches every
     * path, because every string ends with "".
     */
    private static List<BackendStandIn.Request> requests(String pathEnd, String... pairs) {
        List<BackendStandIn.Request> found = new ArrayList<>();
        for (BackendStandIn.Request request : backend.requests()) {
            boolean match = request.path.endsWith(pathEnd);
            for (int i = 0; match && i < pairs.length; i += 2) {
                // The expected value is the receiver of equals, so a missing param (null) fails
                // the match instead of throwing.
                match = pairs[i + 1].equals(request.params.get(pairs[i]));
            }
            if (match) {
                found.add(request);
            }
        }
        return found;
    }

    /** What OnboardingActivity stores when the user finishes it. */
    public static void finishOnboarding() {
        Context app = RuntimeEnvironment.getApplication();
        OnboardingActivity.setOnboardingCompleted(app);
        // apply writes to disk later, but readers of these preferences in the same process see the
        // values at once.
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
        // Reached by reflection: renaming the field breaks this only at run time, with
        // NoSuchFieldException.
        Field current = LocationManager.class.getDeclaredField("currentLocation");
        current.setAccessible(true);
        current.set(LocationManager.getInstance(), location);
    }

    /** MainActivity as a user who has finished the onboarding, with the home loaded. */
    public static ActivityController<MainActivity> startHome() {
        finishOnboarding();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two seconds of wall time for the home's network replies to arrive and be shown.
        run(2000);
        return controller;
    }

    /** Runs the main looper for about the given time, letting background work (network) finish. */
    public static void run(long millis) {
        // Wall clock. The loop runs at least once, even for 0. Each pass moves the device clock
        // 100 ms but sleeps only 20 ms, so run(500) can advance the device clock by up to about
        // 2.5 s.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the condition holds (work on other threads included), for at
     * most the given time; returns whether it holds.
     */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // The condition is checked before the deadline, so a last success still returns true. It
        // is rechecked after every run(100).
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
        }
        return true;
    }

    /**
     * Runs the main looper for the given time of the device's clock, drawing the window at every
     * frame as a device does: what moves only while drawn (a drawer that opens) gets where it goes.
     */
    public static void runDrawing(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out: a width or height of 0 makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 16 ms per frame is about 60 frames a second. For example, 500 ms gives 31 frames, and
        // under 16 ms gives none.
        for (long frames = millis / 16; frames > 0; frames--) {
            root.draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the menu drawer and clicks the row of the given menu entry type, as a user does. */
    public static void clickMenu(MainActivity activity, int type) {
        ListView menu = openMenu(activity);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            // Rows whose item is not a MenuItem are passed over.
            if (item instanceof MenuItem && ((MenuItem) item).getType() == type) {
                clickMenuRow(menu, i);
                return;
            }
        }
        throw new AssertionError("no menu row of type " + type);
    }

    /**
     * Opens the search from the menu drawer and goes down its lists (area, nation, place...),
     * clicking the row of each text in turn.
     */
    public static void search(MainActivity activity, String... rows) {
        clickMenu(activity, MenuItem.Type.SEARCH);
        for (String row : rows) {
            clickContentRow(activity, R.id.menu_list, row);
        }
    }

    /** Opens the menu drawer and clicks its last row (the settings), as a user does. */
    public static void clickLastMenuRow(MainActivity activity) {
        ListView menu = openMenu(activity);
        // Relies on the settings being the menu's last row.
        clickMenuRow(menu, menu.getCount() - 1);
    }

    private static ListView openMenu(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        run(300);
        ListView menu = activity.findViewById(R.id.menu_list);
        if (menu == null) {
            throw new AssertionError("no menu list");
        }
        return menu;
    }

    private static void clickMenuRow(ListView menu, int row) {
        // The row view comes fresh from the adapter, not from the laid-out children, so rows that
        // are not on screen can be clicked too.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, menu.getItemIdAtPosition(row));
        run(500);
    }

    /**
     * Clicks the row whose texts include the text, as a tap on it does: of a list, the first such
     * row of its adapter, shown or not; of a recycler, the first shown one (its clickable view if
     * it has one).
     */
    public static void clickRow(ViewGroup list, String text) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            Adapter adapter = adapterView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a new row, so every row is searched,
                // shown or not.
                View row = adapter.getView(i, null, list);
                if (texts(row).contains(text)) {
                    adapterView.performItemClick(row, i, adapter.getItemId(i));
                    run(300);
                    return;
                }
            }
        } else {
            // Only the children laid out are searched; a row that is scrolled away is not found.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (texts(row).contains(text)) {
                    View clickable = row.findViewById(R.id.clickable);
                    (clickable != null ? clickable : row).performClick();
                    run(300);
                    return;
                }
            }
        }
        // The message lists every text the list shows, to tell a wrong text from a missing row.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Clicks the row of the content's list (by id) whose texts include the text. */
    public static void clickContentRow(Activity activity, int listId, String text) {
        clickRow(activity.findViewById(R.id.content_frame).findViewById(listId), text);
    }

    /** Long-presses the first row of the list whose texts include the text. */
    public static void longClickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                // Calls the listener directly, so the list must have one. Unlike clickRow, it does
                // not run the looper afterwards.
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rowTexts(list));
    }

    /** Every row of the list, as the list shows it when scrolled to it. */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The texts of every row of the list, laid out or not. */
    public static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.addAll(texts(row));
        }
        return texts;
    }

    /** Scrolls the list to its first row whose item is of the type and returns that row's view, shown a second. */
    public static View showRow(ListView list, Class<?> itemType) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (itemType.isInstance(adapter.getItem(i))) {
                list.setSelection(i);
                run(1000);
                // Child indexes start at the first visible position. For example, row 7 with row 5
                // on top is child 2.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row of " + itemType.getSimpleName());
    }

    /** Turns a home widget on in the home's customization screen, as its check box does. */
    public static void enableHomeWidget(String label) {
        // Closing the controller destroys the activity, also on the early return, so the check box
        // click must have stored the choice by then.
        try (ActivityController<CustomizeHomeActivity> controller = Robolectric.buildActivity(CustomizeHomeActivity.class).setup()) {
            RecyclerView list = controller.get().findViewById(R.id.customize_widget_list);
            // Only laid-out rows are searched; a widget scrolled off the list is reported as
            // missing.
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox box = list.getChildAt(i).findViewById(R.id.customize_widget_checkbox);
                if (label.contentEquals(box.getText())) {
                    if (!box.isChecked()) {
                        box.performClick();
                    }
                    return;
                }
            }
            throw new AssertionError("no home widget " + label);
        }
    }

    /** The texts shown in the content frame. */
    public static List<String> contentTexts(Activity activity) {
        return texts(activity.findViewById(R.id.content_frame));
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, even children that are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so an empty label never shows up in the lists that tests match
        // against.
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

        /**
         * newInstance would read the system property set in start and build this class again,
         * without end; newDefaultInstance ignores that property.
         */
        private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

        public AndroidSaxParserFactory() {
            // With namespaces on, the parser fills in the local names that the app's handlers
            // read.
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
