/*
 * Shared base for the home screen list, where homeArray mixes day lists, ads, news, snow, air
 * quality, marine, radar, webcam and chart widgets with plain marker strings. getItemViewType
 * inspects each element's class, and for strings their exact text, to pick one of 21 row types;
 * subclasses inflate and fill the rows. The adapter also holds two ad views, adView and
 * nestedAdView, whose setters notify the list when they change. Only rows of type 0 accept clicks.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.model.AirQuality;
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.CustomizeHomeButton;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.MarineWidgetForecast;
import com.calterel.android.calterel.model.MeteoNewsHomeList;
import com.calterel.android.calterel.model.WebcamWidgetData;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.views.HomeChartsWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FooterBannerNewsAdapter
    extends BaseAdapter {
    /**
     * May be null, which getCount reports as an empty list.
     */
    protected ArrayList homeArray;
    protected Context context;
    private MeteoRectangleAdView adView;
    private MeteoRectangleAdView nestedAdView;

    /**
     * The type ids are not declared in order, but together they cover 0 to 20 with no gaps or
     * duplicates, matching getViewTypeCount.
     */
    public static final int BANNER_ROW = 1;
    public static final int DAY_ROW = 0;
    public static final int NEWS_ROW = 2;
    public static final int TABOOLA_ROW = 3;
    public static final int SNOW_ROW = 5;
    public static final int AIR_QUALITY_ROW = 9;
    public static final int MARINE_WIDGET_ROW = 11;
    public static final int INTERACTIVE_RADAR_WIDGET_ROW = 12;
    public static final int EPHEMERIDES_WIDGET_ROW = 16;
    public static final int WEBCAM_WIDGET_ROW = 13;
    public static final int CLIMATIC_AVERAGES_WIDGET_ROW = 17;
    public static final int NATIVE_AD_WIDGET_ROW = 14;
    public static final int NEWS_WIDGET_ROW = 15;
    public static final int CHARTS_WIDGET_ROW = 10;
    public static final int HEADER_ROW_NEWS = 18;
    public static final int HEADER_ROW_RADAR = 19;
    public static final int NEXT_DAYS_BUTTON = 6;
    public static final int LESS_DAYS_BUTTON = 7;
    public static final int CUSTOMIZE_HOME_BUTTON = 8;
    public static final int NOTIFICATIONS_WIDGET_ROW = 20;

    public static final int CUSTOM_ADV_NATIVE_IMAGE = 4;

    public FooterBannerNewsAdapter(Context context, ArrayList homeArray) {
        this.context = context;
        this.homeArray = homeArray;
    }

    /**
     * The element must be a MeteoRectangleAdView. It is removed from its former parent before
     * being added, because a view can belong to only one parent and addView throws otherwise.
     */
    protected View createBannerRow(int position) {
        View advView = (MeteoRectangleAdView) homeArray.get (position);
        View row = ( (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate (R.layout
                .forecast_banner_footer, null);

        ViewParent vparent = advView.getParent();
        if (vparent instanceof ViewGroup) {
            ( (ViewGroup) vparent).removeView (advView);
        }

        ( (LinearLayout) row).addView (advView, new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                               ViewGroup.LayoutParams.WRAP_CONTENT));

        return row;
    }

    @Override
    public int getViewTypeCount () {
        return 21;
    }

    @Override
    public int getCount () {
        if (homeArray == null) {
            return 0;
        }
        return homeArray.size();
    }

    @Override
    public boolean isEnabled (int position) {
        // Type 0 is DAY_ROW, and it is also what BaseAdapter's default getItemViewType returns. As
        // a result, day rows and any element the checks in getItemViewType do not recognise are
        // clickable.
        return getItemViewType (position) == 0;
    }


    public MeteoRectangleAdView getAdView () {
        return adView;
    }

    public MeteoRectangleAdView getNestedAdView () {
        return nestedAdView;
    }

    /**
     * Unlike getCount, this reads homeArray without a null check, so it relies on being asked only
     * for positions below getCount.
     */
    @Override
    public int getItemViewType (int position) {

        // A non-empty List whose first element is a Map is a day row; any other non-empty list
        // falls back to the default type. An empty list skips this block and matches none of the
        // later checks either.
        if (homeArray.get (position) instanceof List && ! ( (List) homeArray.get (position)).isEmpty()) {
            if (( (List) homeArray.get (position)).get (0) instanceof Map) {
                return DAY_ROW;
            }
            return super.getItemViewType (position);
        }

        if (homeArray.get (position) instanceof MeteoRectangleAdView) {
            return BANNER_ROW;
        }

        if (homeArray.get (position) instanceof AdvCustomBackgroundManager) {
            return CUSTOM_ADV_NATIVE_IMAGE;
        }
        if (homeArray.get (position) instanceof SkiinfoReport) {
            return SNOW_ROW;
        }
        // Marker strings are matched by exact text; any other string falls through to the default
        // type.
        if (homeArray.get (position) instanceof String && "next_days_button".equals (homeArray.get (position))) {
            return NEXT_DAYS_BUTTON;
        }
        if (homeArray.get (position) instanceof String && "less_days_button".equals (homeArray.get (position))) {
            return LESS_DAYS_BUTTON;
        }

        if (homeArray.get (position) instanceof CustomizeHomeButton) {
            return CUSTOMIZE_HOME_BUTTON;
        }

        if (homeArray.get (position) instanceof AirQuality) {
            return AIR_QUALITY_ROW;
        }

        if (homeArray.get (position) instanceof HomeChartsWidget.HomeChartsData) {
            return CHARTS_WIDGET_ROW;
        }

        if (homeArray.get (position) instanceof MarineWidgetForecast) {
            return MARINE_WIDGET_ROW;
        }

        // Radar and news widgets each have a header form and a body form, chosen by isInHeader.
        if (homeArray.get (position) instanceof InteractiveRadarMapWidget) {
            InteractiveRadarMapWidget radarMapWidget = (InteractiveRadarMapWidget) homeArray.get (position);
            if (radarMapWidget.isInHeader()) {
                return HEADER_ROW_RADAR;
            }
            return INTERACTIVE_RADAR_WIDGET_ROW;
        }

        if (homeArray.get(position) instanceof WebcamWidgetData){
            return WEBCAM_WIDGET_ROW;
        }

        if (homeArray.get (position) instanceof MeteoNewsHomeList) {
            MeteoNewsHomeList newsWidget = (MeteoNewsHomeList) homeArray.get (position);
            if (newsWidget.isInHeader()) {
                return HEADER_ROW_NEWS;
            }
            return NEWS_WIDGET_ROW;
        }

        if (homeArray.get (position) instanceof String && "native_ad_widget".equals (homeArray.get (position))) {
            return NATIVE_AD_WIDGET_ROW;
        }

        if (homeArray.get (position) instanceof EphemeridesWidgetData) {
            return EPHEMERIDES_WIDGET_ROW;
        }

        if (homeArray.get (position) instanceof ClimaticAveragesWidgetData) {
            return CLIMATIC_AVERAGES_WIDGET_ROW;
        }

        if (homeArray.get (position) instanceof String && "notifications_widget".equals (homeArray.get (position))) {
            return NOTIFICATIONS_WIDGET_ROW;
        }

        // BaseAdapter returns 0 here, so every unmatched element shares the DAY_ROW type.
        return super.getItemViewType (position);
    }

    /**
     * Compares by reference: passing the same instance again does nothing. A new instance, or null
     * after a non-null one, triggers notifyDataSetChanged so the rows rebind.
     */
    public void setAdView (MeteoRectangleAdView adViewObj) {
        if (this.adView == adViewObj) {
            return;
        }
        this.adView = adViewObj;
        notifyDataSetChanged();
    }

    public void setNestedAdView(MeteoRectangleAdView nestedAdView) {
        if (this.nestedAdView == nestedAdView) {
            return;
        }
        this.nestedAdView = nestedAdView;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying, so a following notifyDataSetChanged is needed for the
     * list to redraw.
     */
    public void setHomeArray (ArrayList homeArray) {
        this.homeArray = homeArray;
    }
}
