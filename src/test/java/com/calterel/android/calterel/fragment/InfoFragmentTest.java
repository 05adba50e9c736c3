/*
 * Three tests drive the info screen reached from the menu. The first fills in the contact form and
 * checks that sending posts the name, address, message and the install's stored user id, then
 * shows the sent toast. The second enters a refused code and then an accepted developer code,
 * picks the first developer menu item and confirms the version dialog. It then checks that the
 * base URL and the push topic prefix take their development values, and sets the preference back.
 * The third opens the device id dialog, recreates the activity and checks that the dialog still
 * shows the stored id.
 */
package com.calterel.android.calterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.TestEnvironment;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.config.DevConstants;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.PushTopicManager;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.stubs.backend.BackendStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The info screen from the menu, its contact form (a multipart sendMail post) and the
 * developer code that switches the web service to the development one.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        // The sendMail reply carries return 1, and the test expects the sent toast after it.
        TestEnvironment.reply("ws/ajax_app.php", "method=sendMail.xml", "<calteRel return=\"1\"/>");
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void theContactFormPostsTheMessage() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            TestEnvironment.clickMenu(activity, MenuItem.Type.INFO);
            TestEnvironment.run(300);
            // Each navigation is followed by a check of the manager's current content fragment, so
            // a failure points at the step that did not move.
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof InfoFragment);

            activity.findViewById(R.id.button_contact).performClick();
            TestEnvironment.run(300);
            assertTrue(FragmentsManager.getInstance().getActualContentFragment() instanceof ContactUsFragment);
            ((EditText) activity.findViewById(R.id.contact_us_name)).setText("Ada");
            ((EditText) activity.findViewById(R.id.contact_us_email)).setText("ada@mail.example");
            ((EditText) activity.findViewById(R.id.contact_us_message)).setText("The radar is late");
            activity.findViewById(R.id.contact_us_send).performClick();
            TestEnvironment.run(1500);

            BackendStandIn.Request mail = TestEnvironment.lastRequest("ajax_app.php", "method", "sendMail");
            // The failure message lists every request the backend received, which shows what was
            // sent when no sendMail request is found.
            assertNotNull(TestEnvironment.backend.requests().toString(), mail);
            assertEquals("POST", mail.method);
            assertEquals("ada@mail.example", mail.params.get("from"));
            assertEquals("Ada", mail.params.get("name"));
            assertEquals("The radar is late", mail.params.get("text"));
            // The install's own id goes with it.
            String uuid = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_uuid", null);
            assertNotNull(uuid);
            // pid must carry the user_uuid preference, so that id has to exist by the time the
            // form is sent.
            assertEquals(uuid, mail.params.get("pid"));
            assertEquals(activity.getString(R.string.contact_us_sent), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theDeveloperCodeSwitchesTheWebServiceToTheDevelopmentOne() {
        TestEnvironment.finishOnboarding();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestEnvironment.run(500);
            TestEnvironment.clickMenu(activity, MenuItem.Type.INFO);
            TestEnvironment.run(300);
            // Before the switch, the base URL is the test backend's ajax_app.php with a trailing
            // ?.
            assertEquals(TestEnvironment.backend.baseUrl() + "/ws/ajax_app.php?", AppConfiguration.getWsBaseUrl(activity));

            activity.findViewById(R.id.meteo_info).performLongClick();
            TestEnvironment.run(200);
            AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText code = codeDialog.findViewById(R.id.dev_code_input);
            code.setText("1234");
            codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnvironment.run(200);
            // The first code is refused and the dialog keeps showing, so the same input field is
            // reused for the second code.
            assertTrue(codeDialog.isShowing());
            code.setText("7K9P2");
            codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnvironment.run(200);

            AlertDialog devMenu = (AlertDialog) ShadowDialog.getLatestDialog();
            // The accepted code opens the developer menu, and its first item must be the
            // use-dev-configs entry.
            assertEquals(activity.getString(R.string.info_use_dev_configs), devMenu.getListView().getAdapter().getItem(0));
            devMenu.getListView().performItemClick(null, 0, 0);
            TestEnvironment.run(200);

            AlertDialog versionDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The version dialog's positive button must be enabled before it is clicked.
            assertTrue(versionDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            // The app would restart itself here; without a launcher entry it only keeps the switch.
            shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, MainActivity.class));
            versionDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Context context = activity;
            assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DevConstants.PREF_DEV_MODE, false));
            // With the preference on, the base URL becomes the development one plus ?, and the
            // push topic prefix becomes dev.
            assertEquals(DevConstants.WS_BASE_URL + "?", AppConfiguration.getWsBaseUrl(context));
            assertEquals("dev", PushTopicManager.envPrefix(context));
            // Nothing may reach the development host from here.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(DevConstants.PREF_DEV_MODE, false).commit();
            // isDevMode follows the same preference, so writing it false turns development mode
            // off at once.
            assertFalse(AppConfiguration.isDevMode(context));
        }
    }

    @Test
    public void theDeviceIdDialogStaysThroughATurn() {
        try (ActivityController<MainActivity> controller = TestEnvironment.startHome()) {
            TestEnvironment.clickMenu(controller.get(), MenuItem.Type.INFO);
            TestEnvironment.run(300);
            // A long click on meteo_version opens a list dialog, and its first item shows the
            // device id dialog fragment.
            controller.get().findViewById(R.id.meteo_version).performLongClick();
            TestEnvironment.run(200);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            TestEnvironment.run(200);

            // recreate rebuilds the activity as a rotation would. The dialog must come back in the
            // InfoFragment's child fragment manager under its tag.
            controller.recreate();
            TestEnvironment.run(500);
            String uuid = PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("user_uuid", null);
            DialogFragment dialog = null;
            // If no InfoFragment is found, or it has no such dialog, dialog stays null and the
            // check below throws.
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof InfoFragment) {
                    dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("INFO_DIALOG_FRAGMENT");
                }
            }
            // The recreated dialog's uuidTextView must show the same user_uuid that the
            // preferences hold.
            assertEquals(uuid, ((TextView) dialog.requireView().findViewById(R.id.uuidTextView)).getText().toString());
        }
    }
}
