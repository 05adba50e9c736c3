/*
 * Drives the alerts screen against replies keyed by op. One test edits the first alert and deletes
 * the second; the other builds a new alert by picking its type from a list and its place from the
 * favourites. Every change is checked twice: in the POST the backend received, found by lastPost,
 * and in the list shown afterwards. The screens replace each other as content fragments, so the
 * list and the current fragment are looked up again after each step.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.widget.FavouriteListActivity;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The personal weather alerts: the list from the web service, and adding, editing and
 * deleting an alert, each posted to it. No menu row reaches the screen (menu id 13 is never
 * listed), so it is opened the way that menu case opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeteoAlertFragmentTest {

    /**
     * Alert 11 for place 5913, with params t 2 and z m, which the list shows as (T < 2ºC); the add
     * test builds the same pair from the value 2 and the less-than button.
     */
    private static final String COLD = "<allerta id=\"11\" nome=\"Cold in Roma\" luogo=\"5913\" tipoluogo=\"0\" tipoallerta=\"Temperature\""
            + " preavviso1=\"1\" preavviso2=\"D\" stato=\"1\" prossima=\"0\" automatico=\"0\"><param n=\"t\" v=\"2\"/><param n=\"z\" v=\"m\"/></allerta>";
    /**
     * A second alert, 12, so a deletion can be seen against a row that stays.
     */
    private static final String WINDY = "<allerta id=\"12\" nome=\"Windy\" luogo=\"5914\" tipoluogo=\"0\" tipoallerta=\"Wind\""
            + " preavviso1=\"1\" preavviso2=\"D\" stato=\"1\" prossima=\"0\" automatico=\"0\"><param n=\"v\" v=\"50\"/></allerta>";

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // Each op has its own reply: the list holds both alerts, edit returns alert 11 renamed
        // Frost in Roma, del returns 1, and add returns a copy of alert 11 as id 13 named Ice.
        TestEnvironment.reply("ws/ajax_app.php", "method=meteoAlert.xml", "<allerte>" + COLD + WINDY + "</allerte>");
        TestEnvironment.reply("ws/ajax_app.php", "method=meteoAlert&op=edit.xml",
                "<allerte op=\"edit\">" + COLD.replace("Cold in Roma", "Frost in Roma") + "</allerte>");
        TestEnvironment.reply("ws/ajax_app.php", "method=meteoAlert&op=del.xml", "<allerte return=\"1\"/>");
        TestEnvironment.reply("ws/ajax_app.php", "method=meteoAlert&op=add.xml",
                "<allerte op=\"add\">" + COLD.replace("id=\"11\"", "id=\"13\"").replace("Cold in Roma", "Ice") + "</allerte>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    /**
     * Opens the alert screen straight through FragmentsManager; the first wait lets startup
     * settle, and the second lets the list load.
     */
    private static MainActivity openAlerts(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        TestEnvironment.run(500);
        FragmentsManager.getInstance().setContentFragment(new MeteoAlertFragment(), true);
        TestEnvironment.run(1500);
        return activity;
    }

    /**
     * Read afresh each time, since editing and adding replace the content fragment.
     */
    private static ListView alertList() {
        return FragmentsManager.getInstance().getActualContentFragment().getView().findViewById(R.id.list);
    }

    /**
     * Scans every request and keeps the last POST whose op matches, so repeated posts return the
     * newest. It fails unless one exists and it names the meteoAlert method.
     */
    private static BackendStandIn.Request lastPost(String op) {
        BackendStandIn.Request found = null;
        for (BackendStandIn.Request request : TestEnvironment.backend.requests()) {
            if ("POST".equals(request.method) && op.equals(request.params.get("op"))) {
                found = request;
            }
        }
        assertNotNull("no " + op + " in " + TestEnvironment.backend.requests(), found);
        assertEquals("meteoAlert", found.params.get("method"));
        return found;
    }

    @Test
    public void theAlertsAreListedEditedAndDeleted() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = openAlerts(controller);
            List<String> texts = TestEnvironment.texts(alertList());
            // The place 5913 is shown as Rome, not by the name in the reply.
            assertTrue(texts.toString(), texts.contains("Cold in Roma"));
            assertTrue(texts.toString(), texts.contains("Rome"));
            assertTrue(texts.toString(), texts.contains("(T < 2ºC)"));
            assertTrue(texts.toString(), texts.contains("Windy"));

            // Edit: the row opens the alert, the new name is saved.
            ListView list = alertList();
            // Row 0 is Cold in Roma, the first alert in the list reply.
            list.performItemClick(list.getChildAt(0), 0, 0);
            TestEnvironment.run(300);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof MeteoAlertDetailFragment);
            ((EditText) activity.findViewById(R.id.meteo_alert_name)).setText("Frost in Roma");
            activity.findViewById(R.id.meteo_alert_save).performClick();
            TestEnvironment.run(1500);
            // The edit carries the alert's id and place together with the new name.
            BackendStandIn.Request edit = lastPost("edit");
            assertEquals("11", edit.params.get("id"));
            assertEquals("Frost in Roma", edit.params.get("nome"));
            assertEquals("5913", edit.params.get("luogo"));
            // The list now shows the name from the edit reply, which keeps id 11.
            texts = TestEnvironment.texts(alertList());
            assertTrue(texts.toString(), texts.contains("Frost in Roma"));
            assertFalse(texts.toString(), texts.contains("Cold in Roma"));

            // Delete: a long press asks, OK posts the deletion and the row goes.
            list = alertList();
            // The listener is called directly; after the edit, row 1 is still Windy, id 12.
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnvironment.run(1500);
            // OK posts a deletion with the row's id; the row then leaves the list while the edited
            // one stays.
            assertEquals("12", lastPost("del").params.get("id"));
            texts = TestEnvironment.texts(alertList());
            assertFalse(texts.toString(), texts.contains("Windy"));
            assertTrue(texts.toString(), texts.contains("Frost in Roma"));
        }
    }

    @Test
    public void aNewAlertGetsItsPlaceFromTheFavouritesAndIsAdded() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = openAlerts(controller);
            // The plus action opens an empty alert detail.
            shadowOf(activity).clickMenuItem(R.id.action_plus);
            TestEnvironment.run(300);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof MeteoAlertDetailFragment);
            // The type, picked from its list.
            activity.findViewById(R.id.meteo_alert_type_row).performClick();
            TestEnvironment.run(300);
            // The type list replaces the detail, and picking a type returns to it.
            TestEnvironment.clickContentRow(activity, R.id.list, activity.getString(R.string.meteo_alert_type_5));
            TestEnvironment.run(300);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof MeteoAlertDetailFragment);
            ((EditText) activity.findViewById(R.id.meteo_alert_name)).setText("Ice");
            ((EditText) activity.findViewById(R.id.meteo_alert_value)).setText("2");
            // Less-than sets z to m, as the add post below shows.
            activity.findViewById(R.id.meteo_alert_less_than).performClick();

            // The place: the search's favourites row, then the favourite picked there.
            activity.findViewById(R.id.meteo_alert_location_row).performClick();
            TestEnvironment.run(300);
            ListView categories = FragmentsManager.getInstance().getActualContentFragment().getView().findViewById(R.id.menu_list);
            // Finds the favourites category row by its title. It stays -1 if no row matches, and a
            // later match replaces an earlier one.
            int favourites = -1;
            for (int i = 0; i < categories.getCount(); i++) {
                if (categories.getAdapter().getItem(i).toString().contains(activity.getString(R.string.favourite_title))) {
                    favourites = i;
                }
            }
            categories.performItemClick(null, favourites, favourites);
            // The favourites row starts FavouriteListActivity for a result; Robolectric does not
            // run it, so the test answers with Roma, id 5913, type 0 itself.
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(FavouriteListActivity.class.getName(), pick.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("place_name", "Roma").putExtra("place_id", 5913).putExtra("place_type", 0));
            TestEnvironment.run(300);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof MeteoAlertDetailFragment);
            List<String> texts = TestEnvironment.texts(FragmentsManager.getInstance().getActualContentFragment().getView());
            // The detail shows the place as Rome, not the Roma name given in the result.
            assertTrue(texts.toString(), texts.contains("Rome"));

            activity.findViewById(R.id.meteo_alert_save).performClick();
            TestEnvironment.run(1500);
            // The add post carries the name, place id and place type, the type's label as
            // tipoallerta, and the threshold as t 2 and z m.
            BackendStandIn.Request add = lastPost("add");
            assertEquals("Ice", add.params.get("nome"));
            assertEquals("5913", add.params.get("luogo"));
            assertEquals("0", add.params.get("tipoluogo"));
            assertEquals(activity.getString(R.string.meteo_alert_type_5), add.params.get("tipoallerta"));
            assertEquals("2", add.params.get("t"));
            assertEquals("m", add.params.get("z"));
            // The list shows the added alert from the add reply next to the unchanged Cold in
            // Roma.
            texts = TestEnvironment.texts(alertList());
            assertTrue(texts.toString(), texts.contains("Ice"));
            assertTrue(texts.toString(), texts.contains("Cold in Roma"));
            // One child in the content frame means the detail and picker screens are gone, not
            // stacked under the list.
            assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        }
    }
}
