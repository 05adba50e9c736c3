/*
 * Shows a home-screen news card: a ViewPager of news items, a notification bell, and buttons for
 * the full news list and for home customization. inflateAndLoad inflates the row, stores the
 * listener and calls loadWidget, which wires the buttons, tints the bell and requests news through
 * a WSManager with this view as listener. onWSResponse picks the category with id "0", hands its
 * list to the listener and builds the pager adapter; error callbacks or a null response hide the
 * whole card. The bell is set up again whenever the window becomes visible, so permission or
 * preference changes made on other screens show on return.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NotificationsSettingsActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.adapter.HomeNewsPagerAdapter;
import com.calterel.android.calterel.manager.LimitedModeManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsCategory;
import com.calterel.android.calterel.utils.Dips;

import java.util.ArrayList;
import java.util.List;

public class HomeNewsListWidget extends LinearLayout implements WSManager.WSManagerListener {

    // region ---Data
    private HomeDayAdapter.HomeWidgetsListener widgetsListener;
    /**
     * Stays null until a response contains category "0" with a list; a later response without that
     * category leaves the previous list in place.
     */
    private List<MeteoNews> meteoNewsList;
    // endregion
    
    // region ---Constructor
    public HomeNewsListWidget(Context context) {
        super(context);
    }

    public HomeNewsListWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeNewsListWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // endregion
    // region ---Services
    public static HomeNewsListWidget inflateAndLoad(Context context, ViewGroup container, HomeDayAdapter.HomeWidgetsListener homeWidgetsListener) {
        // Inflated with attachToRoot false; the caller attaches it, and the cast requires the
        // layout root to be this class.
        HomeNewsListWidget widget = (HomeNewsListWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_news_row, container, false);
        widget.widgetsListener = homeWidgetsListener;
        Dips.setMaxWidgetWidth(context, widget);
        widget.loadWidget();
        return widget;
    }

    // endregion

    private void setAdapter() {
        ViewPager pager = findViewById(R.id.news_widget_pager);

        try{
            // The context must be a MainActivity to supply the fragment manager; any exception
            // here, including a failed cast, is caught and ignored, leaving the pager without a
            // new adapter.
            HomeNewsPagerAdapter adapter = new HomeNewsPagerAdapter(getContext(), ((MainActivity) getContext()).getSupportFragmentManager(), meteoNewsList, false);
            pager.setAdapter(adapter);
        }catch(Exception e){

        }
    }

    /** Bell in header: grey tint unless the system permission and the notification preferences allow news notifications. */
    private void setupNotificationsBell() {
        ImageView bell = findViewById(R.id.news_notifications_icon);
        // Layouts without the bell view skip the tint and click setup entirely.
        if (bell == null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean systemEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        // With these defaults and no saved preferences, global is true but news is false, so the
        // bell stays grey until news notifications are explicitly enabled.
        boolean globalNotifications = pref.getBoolean("notification_enabled", true);
        boolean newsNotifications = pref.getBoolean("notification_news_enabled", false);

        if (systemEnabled && globalNotifications && newsNotifications) {
            bell.clearColorFilter();
        }
        else {
            bell.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_IN);
        }

        // Checks run in a fixed order: limited mode first, then the system notification
        // permission, and only then the in-app settings screen.
        bell.setOnClickListener(v -> {
            Context ctx = getContext();
            // In limited mode no settings open; a MainActivity host calls showCmpFromLimitedMode,
            // and any other host does nothing.
            if (LimitedModeManager.isActive(ctx)) {
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).showCmpFromLimitedMode();
                }
                return;
            }
            if (!NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
                // A host implementing NotificationPermissionGate chooses how to get the
                // permission; otherwise the system notification settings for this package open
                // directly.
                if (ctx instanceof NotificationPermissionGate) {
                    ((NotificationPermissionGate) ctx).requestNotificationsOrOpenSettings();
                }
                else {
                    ctx.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName()));
                }
            }
            else {
                // Once notifications are allowed, this opens the in-app preferences; the next
                // visibility change re-reads them to update the tint.
                ctx.startActivity(new Intent(ctx, NotificationsSettingsActivity.class));
            }
        });
    }

    public void loadWidget() {
        View customizeButton = findViewById(R.id.customize_widget_button);
        customizeButton.setOnClickListener(v -> {
            if (getContext() instanceof MainActivity) {
                ((MainActivity)getContext()).setSkipLoadInterstitial(true);
            }
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });

        // Also called from onWindowVisibilityChanged; repeated calls only reset the tint and
        // replace the listener.
        setupNotificationsBell();

        ViewGroup moreInformationButton = findViewById(R.id.moreInformationContainer);
        moreInformationButton.setOnClickListener(view -> {
            if (widgetsListener != null)
                widgetsListener.onOpenNewsListClick();
        });

        // A new WSManager is created on each call, so every loadWidget issues a fresh request; its
        // result comes back through the WSManagerListener callbacks below.
        WSManager wsManager = new WSManager(getContext(), this);
        wsManager.getNews();
    }

    // region ---Inherited methods

    @Override
    public void onWSConnectionError() {
        // Connection failures hide the card, and nothing in this class makes it visible again.
        this.setVisibility(GONE);
    }

    @Override
    public void onWSError(Exception ex) {
        this.setVisibility(GONE);
    }

    @Override
    public void onWSResponse(Object data) {
        if (data != null){
            // Unchecked cast: the news response must be an ArrayList of MeteoNewsCategory, or this
            // throws.
            ArrayList<MeteoNewsCategory> newsCategoryList = (ArrayList<MeteoNewsCategory>)data;
            MeteoNewsCategory category = null;
            // The loop never breaks, so if several categories have id "0", the last one wins.
            for (int i = 0; i < newsCategoryList.size(); i++){
                MeteoNewsCategory cat = newsCategoryList.get(i);
                if (cat.getId().equals("0"))
                    category = cat;
            }

            if (category != null && category.getNewsList() != null){
                meteoNewsList = category.getNewsList();
                if(this.widgetsListener != null){
                    // The listener receives the list cast to ArrayList, so the category's list
                    // must actually be one.
                    this.widgetsListener.onNewsListLoaded((ArrayList<MeteoNews>) meteoNewsList);
                }
            }
            // Runs even when no category "0" was found, building the adapter from whatever
            // meteoNewsList holds.
            setAdapter();
        }
        else {
            this.setVisibility(GONE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a change to VISIBLE refreshes the bell, for example on returning from the
        // notification settings screens.
        if (visibility == View.VISIBLE) {
            setupNotificationsBell();
        }
    }

    // endregion
}
