package com.calterel.android.calterel.fragment;

import static org.junit.Assert.fail;

import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MenuItem;

/**
 * Taps on the rows of the menu drawer, as a user does: the drawer is opened and the row clicked.
 */
final class MenuTaps {

    private MenuTaps() {
    }

    /** The row of the menu item with the given type, or -1 when the menu doesn't show it. */
    static int row(MainActivity activity, int type) {
        ListView list = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the drawer and clicks the row of the given menu type. */
    static void tap(MainActivity activity, int type) {
        int row = row(activity, type);
        if (row == -1) {
            fail("the menu shows no row of type " + type);
        }
        tapRow(activity, row);
    }

    /** Opens the drawer and clicks the last row (settings). */
    static void tapLast(MainActivity activity) {
        ListView list = activity.findViewById(R.id.menu_list);
        tapRow(activity, list.getCount() - 1);
    }

    private static void tapRow(MainActivity activity, int row) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        ListView list = activity.findViewById(R.id.menu_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
    }
}
