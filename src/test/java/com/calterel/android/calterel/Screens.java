package com.calterel.android.calterel;

import static org.junit.Assert.fail;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calterel.stubs.backend.BackendStandIn;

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
