package com.calterel.android.calterel;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.calterel.stubs.backend.BackendStandIn;

import java.util.List;

/**
 * What a user does on the screens the tests walk through: tap a list row by its words, tap a row
 * of the left menu.
 */
public final class TestScreens {

    private TestScreens() {
    }

    /** Taps the row of the list that shows the text. */
    public static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = TestEnvironment.texts(row);
            if (texts.contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** Taps the row of the left menu with the label. */
    public static void clickMenu(Activity activity, String label) {
        clickRow(activity.findViewById(R.id.left_drawer).findViewById(R.id.menu_list), label);
    }

    /** Taps the row of the content's list (by id) that shows the text. */
    public static void clickContentRow(Activity activity, int listId, String text) {
        clickRow(activity.findViewById(R.id.content_frame).findViewById(listId), text);
    }

    /** The texts shown in the content frame. */
    public static List<String> content(Activity activity) {
        return TestEnvironment.texts(activity.findViewById(R.id.content_frame));
    }

    /** The last request the backend received whose path ends with the text and whose params hold the pairs. */
    public static BackendStandIn.Request lastRequest(String pathEnd, String... pairs) {
        BackendStandIn.Request found = null;
        for (BackendStandIn.Request request : TestEnvironment.backend.requests()) {
            boolean match = request.path.endsWith(pathEnd);
            for (int i = 0; match && i < pairs.length; i += 2) {
                match = pairs[i + 1].equals(request.params.get(pairs[i]));
            }
            if (match) {
                found = request;
            }
        }
        return found;
    }

    /**
     * The smallest forecast of Roma (5913) that the app takes (a place of type 0 needs five days)
     * and the home shows: the place, the weather of now, the sun and moon of today and the days
     * from 14/12/2026; extra goes before the end (a marine block...).
     */
    public static String romaForecast(String extra) {
        return forecast(5913, "Roma", extra);
    }

    /** The same forecast for another place of type 0. */
    public static String forecast(int lid, String name, String extra) {
        StringBuilder days = new StringBuilder();
        for (int day = 14; day < 19; day++) {
            days.append("<giorno data=\"").append(day).append("/12/2026\" simbolo=\"3\" min=\"7°\" max=\"15°\" minF=\"45°\" maxF=\"59°\"")
                    .append(" min_full=\"7,0°\" max_full=\"15,0°\" minF_full=\"45,0°\" maxF_full=\"59,0°\" wind=\"NE 11 km/h\" windKN=\"NE 6 nodi\"")
                    .append(" wind_color=\"#8BC34A\" wind_rotation=\"45\" precipitazioni_valore=\"0 mm\" precipitazioni_ico=\"0\"")
                    .append(" precipitazioni_colore=\"#42A5F5\" precipitazioni_accumulo_neve=\"-\" attendibilita_prob=\"92\" attendibilita_colore=\"#4CAF50\"/>");
        }
        return "<calteRel refresh=\"30\">"
                + "<localita lid=\"" + lid + "\" nome=\"" + name + "\" type=\"0\" lat=\"41.8933\" lon=\"12.4829\" nid=\"IT\" alt=\"21\" tzname=\"Europe/Rome\"/>"
                + "<situazione simbolo=\"3\" temperatura=\"13°C\" temperaturaF=\"55°F\" umidita=\"64%\" pressione=\"1021 hPa\" wind=\"NE 11 km/h\"/>"
                + "<descrizione>Partly cloudy</descrizione><lastUpdate>10:30</lastUpdate><dataLocale>14/12/2026 10:30</dataLocale>"
                + "<effemeridi sole_sorge=\"07:29\" sole_tramonta=\"16:39\" luna_leva=\"10:52\" luna_cala=\"21:18\" fase_lunare=\"Waxing crescent\"/>"
                + "<giornaliere>" + days + "</giornaliere>" + extra + "</calteRel>";
    }

    /** Turns a home widget on in the home's customization screen, as its check box does. */
    public static void enableHomeWidget(String label) {
        try (ActivityController<CustomizeHomeActivity> controller = Robolectric.buildActivity(CustomizeHomeActivity.class).setup()) {
            RecyclerView list = controller.get().findViewById(R.id.customize_widget_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox box = list.getChildAt(i).findViewById(R.id.customize_widget_checkbox);
                if (label.contentEquals(box.getText())) {
                    if (!box.isChecked()) {
                        box.performClick();
                    }
                    return;
                }
            }
            fail("no home widget " + label);
        }
    }

    /** Scrolls the list to its first row whose item is of the type and returns that row's view. */
    public static View showRow(ListView list, Class<?> itemType) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (itemType.isInstance(adapter.getItem(i))) {
                list.setSelection(i);
                TestEnvironment.run(300);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        fail("no row of " + itemType.getSimpleName());
        return null;
    }
}
