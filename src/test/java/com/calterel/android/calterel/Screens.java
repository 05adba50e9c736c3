package com.calterel.android.calterel;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calterel.stubs.backend.BackendStandIn;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What a user does on the list screens, and what the backend stand-in received.
 */
public final class Screens {

    private Screens() {
    }

    /** Taps the first row of the list that shows the text. */
    public static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (TestEnvironment.texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** The texts of every row of the list, laid out or not. */
    public static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.addAll(TestEnvironment.texts(adapter.getView(i, null, list)));
        }
        return texts;
    }

    /** Long-presses the first row of the list that shows the text. */
    public static void longClickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (TestEnvironment.texts(row).contains(text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, i, adapter.getItemId(i));
                return;
            }
        }
        fail("no row shows " + text);
    }

    /**
     * Runs the main looper for the given time of the device's clock, drawing the window at every
     * frame as a device does: what moves only while drawn (a drawer that opens) gets where it goes.
     */
    public static void runDrawing(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long frames = millis / 16; frames > 0; frames--) {
            root.draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The last request to the web service with the method, null if none. */
    public static BackendStandIn.Request lastWsRequest(String method) {
        BackendStandIn.Request found = null;
        for (BackendStandIn.Request request : TestEnvironment.backend.requests()) {
            if (method.equals(request.params.get("method"))) {
                found = request;
            }
        }
        return found;
    }
}
