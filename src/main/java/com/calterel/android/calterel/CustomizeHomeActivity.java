/*
 * Reads the stored home widget list from JSON and shows it in a reorderable RecyclerView. The
 * adapter reports switch changes and drags back through the listener methods, and the whole list
 * is written back after each change. The activity and the adapter share one list object, so
 * enabling, disabling or renumbering an item changes the same objects that saveWidgets serializes.
 * A drag starts only when a row calls requestDrag. That call hands the row's view holder to the
 * ItemTouchHelper created in onCreate.
 */
package com.calterel.android.calterel;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.adapter.CustomizeHomeWidgetAdapter;
import com.calterel.android.calterel.model.HomeWidget;
import com.calterel.android.calterel.utils.ItemMoveCallback;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user switch the home widgets on or off and drag them into another order. Every change
 * is written at once to the stored widget list (HomeWidget.SETTINGS_KEY), which the home reads.
 */
public class CustomizeHomeActivity extends AppCompatActivity implements CustomizeHomeWidgetAdapter.CustomizeWidgetEnabledListener {

    /**
     * Parsed from preferences in onCreate and shared with the adapter; each save serializes this
     * whole list.
     */
    private List<HomeWidget> widgets;
    private ItemTouchHelper touchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout is
        // styled with it.
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_customize_home);

        // Content is laid out behind the system bars; the container's insets are handed to
        // WindowInsetUtils instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.customize_home_button));
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(v -> finish());

        // The stored list is written on first use; this is a no-op once it exists.
        HomeWidget.initDefaultWidgets(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The TypeToken keeps the generic element type, so Gson builds HomeWidget objects rather
        // than untyped maps.
        Type type = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
        // The empty default applies only when the key is absent; Gson returns null for an empty
        // string, so this depends on initDefaultWidgets having stored the list first.
        widgets = new Gson().fromJson(sharedPreferences.getString(HomeWidget.SETTINGS_KEY, ""), type);

        RecyclerView recyclerView = findViewById(R.id.customize_widget_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter reorders this same list in place, so saving it keeps the new order.
        CustomizeHomeWidgetAdapter adapter = new CustomizeHomeWidgetAdapter(this, widgets, this);
        recyclerView.setAdapter(adapter);

        // The helper is kept in a field because requestDrag needs it; ItemMoveCallback passes drag
        // moves on to the adapter.
        touchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * The user switched a widget on: the flag is set on the shared object and the full list is
     * stored.
     */
    @Override
    public void onItemAdded(HomeWidget model) {
        model.setEnabled(true);
        saveWidgets();
    }

    @Override
    public void onItemDeleted(HomeWidget model) {
        model.setEnabled(false);
        saveWidgets();
    }

    /**
     * Renumbers each item by its index in the given list: if C is dragged above A and B, the order
     * is C, A, B and the positions become 0, 1, 2.
     */
    @Override
    public void onListReordered(List<HomeWidget> list) {
        // Positions follow the order shown.
        for (int i = 0; i < list.size(); ++i)
            list.get(i).setPosition(i);
        saveWidgets();
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * Stores every widget with its enabled flag and position as one JSON string; apply() writes
     * asynchronously, so the method returns before the data reaches disk.
     */
    private void saveWidgets() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString(HomeWidget.SETTINGS_KEY, new Gson().toJson(widgets))
                .apply();
    }
}
