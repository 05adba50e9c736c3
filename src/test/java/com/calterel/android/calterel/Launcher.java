package com.calterel.android.calterel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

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

    @BeforeClass
    public static void startBackend() throws Exception {
        System.out.println("backend stand-in: " + TestEnvironment.start(new File("stubs/backend/data")));
    }

    @AfterClass
    public static void stopBackend() {
        TestEnvironment.stop();
    }

    @Test
    public void run() throws Exception {
        TestEnvironment.finishOnboarding();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String lid = System.getProperty("launcher.lid");
        if (lid != null && !lid.isEmpty()) {
            // The app's own link opens the home on that locality instead of the default one; an
            // empty property counts as unset.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("calterel://weather/" + lid));
        }

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup()) {
            // The property is read in seconds and run in milliseconds: the default 5 gives 5000.
            TestEnvironment.run(Long.getLong("launcher.seconds", 5) * 1000);

            View root = controller.get().getWindow().getDecorView();
            // A decor view that was never laid out reports width 0; the fallback 720×1480 px is
            // 360dp×740dp at xhdpi (2×), the size named in @Config.
            int width = root.getWidth() > 0 ? root.getWidth() : 720;
            int height = root.getHeight() > 0 ? root.getHeight() : 1480;
            // Measured and laid out at exactly the bitmap's size, so the texts and the drawing
            // below both reflect that size.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            // Runs work posted by the layout pass before the texts are read.
            ShadowLooper.idleMainLooper();

            System.out.println("---- texts on screen ----");
            for (String text : TestEnvironment.texts(root)) {
                // Newlines are flattened so each view's text prints on one line.
                System.out.println(text.replace('\n', ' '));
            }
            System.out.println("---- backend requests ----");
            for (BackendStandIn.Request request : TestEnvironment.backend.requests()) {
                System.out.println(request.method + " " + request.path + " " + request.params);
            }

            // Same size as the layout, so the drawing fills the bitmap without cropping.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File screenshot = new File("target/screenshot-main.png");
            try (OutputStream out = new FileOutputStream(screenshot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + screenshot.getAbsolutePath());
        }
    }
}
