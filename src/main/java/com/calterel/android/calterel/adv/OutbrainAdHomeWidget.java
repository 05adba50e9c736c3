/*
 * Builds a home-screen row hosting a smart-feed web view, skipped when the billing extra is
 * active. inflateAndLoad inflates the layout and calls loadWidget, which creates the widget,
 * registers this row as height delegate, enables widget events and adds the widget to the layout's
 * container. A feed click makes the main activity skip its next interstitial load.
 */
package com.calterel.android.calterel.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.fentario.OBSDK.SFWebView.SFWebViewHeightDelegate;
import com.fentario.OBSDK.SFWebView.SFWebViewWidget;

import org.json.JSONObject;

/**
 * Outbrain smartfeed row for the home screen.
 */
public class OutbrainAdHomeWidget extends LinearLayout implements SFWebViewHeightDelegate {

    /**
     * Stays null when loading is skipped because the billing extra is active.
     */
    private SFWebViewWidget mSFSmartfeedWidget = null;

    //======================================================================================================================================================================
    //	CONSTRUCTOR
    //======================================================================================================================================================================

    public OutbrainAdHomeWidget(Context context) {
        super(context);

    }

    public OutbrainAdHomeWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OutbrainAdHomeWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static OutbrainAdHomeWidget inflateAndLoad(Context context, ViewGroup parent, HomeDayAdapter.HomeWidgetsListener listener) {

        // The layout root must be this class for the cast to succeed; attachToRoot is false, so
        // the caller must add the returned row to parent itself.
        OutbrainAdHomeWidget row = (OutbrainAdHomeWidget) LayoutInflater.from(context)
                .inflate(R.layout.home_widget_outbrain_ad_row, parent, false);

        row.loadWidget();

        return row;
    }


    private void loadWidget() {

        // With the extra active the method returns before anything is created, so the container
        // stays empty.
        if (BillingManager.getInstance().isExtraActive())
            return;

        // OBSDK Smartfeed
        mSFSmartfeedWidget = new SFWebViewWidget(this, "https://www.weather.example", "MB_21", "YOUR_OUTBRAIN_PARTNER_KEY");
        // Registered through a static setter on the widget class rather than on
        // mSFSmartfeedWidget.
        SFWebViewWidget.setHeightDelegateWeakReference(this);
        SFWebViewWidget.isWidgetEventsEnabled = true;

        // Matching is case-insensitive and only click events act; every other event is ignored.
        mSFSmartfeedWidget.setSfWebViewEventsListener((eventType, payload) -> {
            // After a click on the feed, skip loading the next interstitial.
            if (eventType.equalsIgnoreCase("click")) {
                if (FragmentsManager.getInstance().getMainActivity() != null) {
                    FragmentsManager.getInstance().getMainActivity().setSkipLoadInterstitial(true);
                }
            }
        });

        // Add the smart feed to its placeholder on the container view
        LinearLayout.LayoutParams smartfeedWidgetParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // The inflated layout must contain this container, otherwise addView throws a
        // NullPointerException.
        LinearLayout outbrainContainer = findViewById(R.id.widget_outbrain_container);
        outbrainContainer.addView(mSFSmartfeedWidget, smartfeedWidgetParams);
    }

    /**
     * Always returns 0, so no bottom padding is added for any widget.
     */
    @Override
    public int bottomPaddingForWidget(String s) {
        return 0;
    }
}
