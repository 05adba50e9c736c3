package com.calterel.android.calterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.calterel.android.calterel.fragment.ReportsListFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A weather report with a photo, sent from the tab bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SendReportActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestEnvironment.start(null);
        TestEnvironment.replyForecast(5913, "Rome");
    }

    @AfterClass
    public static void stopBackend() {
        // Pairs with startBackend and runs once after every test of the class.
        TestEnvironment.stop();
    }

    @Test
    public void aReportWithAPhotoReachesTheWebServiceAndTheReportsFollow() throws Exception {
        TestEnvironment.finishOnboarding();
        // The attach flow works with a file on external storage, so the write permission is
        // granted before any screen starts and no permission step can stop the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without an activity that resolves ACTION_IMAGE_CAPTURE, the package manager reports no
        // camera app. This resolve entry lets the screen start the capture intent, which
        // Robolectric records instead of launching.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity main = controller.get();
            TestEnvironment.run(1500);
            main.findViewById(R.id.tab_bar_button_reports).performClick();
            // The tab click only queues the intent. The test builds SendReportActivity from it by
            // hand and later reuses it to return the result to main.
            ShadowActivity.IntentForResult send = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(1001, send.requestCode);

            try (ActivityController<SendReportActivity> reportController = Robolectric.buildActivity(SendReportActivity.class, send.intent).setup()) {
                SendReportActivity report = reportController.get();
                // The city comes from the forecast served in startBackend.
                assertTrue(TestEnvironment.texts(report.findViewById(R.id.autocomplete_city)).contains("Rome"));

                // The photo: the disclaimer is accepted, the camera app writes the picture.
                report.findViewById(R.id.send_attach_photo_button).performClick();
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Lets the dialog's positive click reach the point where the capture intent is
                // started, so the next line finds it queued.
                TestEnvironment.run(200);
                ShadowActivity.IntentForResult capture = shadowOf(report).getNextStartedActivityForResult();
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
                // The skycast directory is not created here, so it must already exist when the
                // result arrives, or FileOutputStream throws. The file is written before
                // receiveResult so the screen finds it when it handles the result.
                File photo = new File(Environment.getExternalStorageDirectory(), "skycast/tempPhoto.jpg");
                try (OutputStream out = new FileOutputStream(photo)) {
                    // A blank 120 by 90 bitmap compressed as JPEG at quality 90 is enough for the
                    // upload. Only its presence and the form part's name are checked.
                    Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // Answers the capture request with RESULT_OK and no data intent, so the screen has
                // to take the picture from the file just written.
                shadowOf(report).receiveResult(capture.intent, Activity.RESULT_OK, null);

                // The assertions below expect this item to be posted as simbolo 3.
                report.findViewById(R.id.send_weather_item_2).performClick();
                ((EditText) report.findViewById(R.id.userName)).setText("Anna");
                report.findViewById(R.id.Send).performClick();
                // Polls at most 50 times at 100 ms each, 5 seconds of run time, and stops as soon
                // as the screen finishes itself after a successful send. A failed send leaves it
                // open, and the isFinishing assertion then fails.
                for (int i = 0; i < 50 && !report.isFinishing(); i++) {
                    TestEnvironment.run(100);
                }

                BackendStandIn.Request posted = TestEnvironment.lastRequest("");
                assertEquals("POST", posted.method);
                assertEquals("android", posted.params.get("platform"));
                assertEquals("sendSegnalazione", posted.params.get("method"));
                assertEquals("Rome", posted.params.get("citta"));
                assertEquals("5913", posted.params.get("lid"));
                assertEquals("3", posted.params.get("simbolo"));
                assertEquals("Anna", posted.params.get("nome"));
                // ISO-8859-1 maps every byte to one char, so the binary JPEG in the body cannot
                // break decoding and the part headers can still be searched as text.
                String body = new String(posted.body, StandardCharsets.ISO_8859_1);
                assertTrue(body.contains("name=\"foto\"; filename=\"photo.jpg\""));
                assertTrue(report.isFinishing());
                // This RESULT_OK is the result the test passes on to main below.
                assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
            }

            // Back in the main screen, the users' reports of the locality follow.
            shadowOf(main).receiveResult(send.intent, Activity.RESULT_OK, null);
            // Gives main time to react to the result before the content fragment is checked.
            TestEnvironment.run(500);
            assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ReportsListFragment);
        }
    }
}
