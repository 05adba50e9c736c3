package com.calterel.android.calterel.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * What the radar, satellite, air-quality, map and chart tests share: a small forecast of Roma
 * (5913), the start of MainActivity on it, and the user's clicks on the drawer menu and on list
 * rows.
 */
final class JobScreens {

    /** A 1x1 PNG, for image replies. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private JobScreens() {
    }

    /**
     * The WS forecast of Roma: five days (the fewest the app takes) of one row each, day n at
     * (9 + 3n):00; dayAttrs are added to every day and rowAttrs to every row (e.g. the
     * air-quality fields).
     */
    static void replyForecast(String dayAttrs, String rowAttrs) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<calteRel refresh=\"30\">"
                + "<localita lid=\"5913\" nome=\"Roma\" type=\"0\" lat=\"41.8933\" lon=\"12.4829\" pid=\"RM\" rid=\"LAZ\" nid=\"IT\"/>"
                + "<situazione simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\"/>"
                + "<descrizione>Partly cloudy</descrizione><lastUpdate>10:30</lastUpdate>"
                + "<dataLocale>14/12/2026 10:30</dataLocale>"
                + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\" luna_leva=\"10:52\" luna_cala=\"21:18\"/><giornaliere>");
        for (int day = 0; day < 5; day++) {
            xml.append("<giorno data=\"").append(14 + day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\" ")
                    .append(dayAttrs).append("/>");
        }
        xml.append("</giornaliere>");
        for (int day = 0; day < 5; day++) {
            xml.append("<previsione day=\"").append(day).append("\" step=\"trihoral\">")
                    .append("<riga ora=\"").append(9 + 3 * day).append(":00\" simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\" ")
                    .append(rowAttrs).append("/></previsione>");
        }
        xml.append("</calteRel>");
        TestEnvironment.reply("ws/ajax_app.php", "method=situationAndForecast&id=5913.xml", xml.toString());
    }

    /** Writes a binary reply file for the backend stand-in: data/path/name. */
    static void reply(String path, String name, byte[] body) throws IOException {
        File dir = new File(TestEnvironment.data, path);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), body);
    }

    /** MainActivity as a user who has finished the onboarding, with the home loaded. */
    static ActivityController<MainActivity> startHome() {
        TestEnvironment.finishOnboarding();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestEnvironment.run(2000);
        return controller;
    }

    /** Opens the drawer and clicks the menu row of the given type. */
    static void clickMenu(MainActivity activity, int type) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        TestEnvironment.run(300);
        ListView menu = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getType() == type) {
                clickRow(menu, i);
                return;
            }
        }
        throw new AssertionError("no menu row of type " + type);
    }

    /** Clicks the row at the position, as a tap on it does. */
    static void clickRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            list.setSelection(position);
            TestEnvironment.run(200);
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The last request of the WS method the backend received. */
    static BackendStandIn.Request lastRequest(String method) {
        BackendStandIn.Request last = null;
        for (BackendStandIn.Request request : new ArrayList<>(TestEnvironment.backend.requests())) {
            if (method.equals(request.params.get("method"))) {
                last = request;
            }
        }
        if (last == null) {
            throw new AssertionError("no " + method + " request in " + paths());
        }
        return last;
    }

    static List<String> paths() {
        List<String> out = new ArrayList<>();
        for (BackendStandIn.Request request : new ArrayList<>(TestEnvironment.backend.requests())) {
            out.add(request.path + " " + request.params);
        }
        return out;
    }
}
