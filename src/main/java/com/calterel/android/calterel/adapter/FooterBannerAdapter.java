/*
 * Shared base for lists whose data array mixes row kinds, where the class of each element decides
 * its view type: hour maps, bottom items, marine rows, radar, ephemerides and climatic widgets,
 * and ad banners. Subclasses build the rows themselves, while createBannerRow wraps an ad view
 * element in the banner footer layout. getItemViewType, isEnabled and getCount all read the same
 * data list, which setData replaces.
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
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.DayForecastBottomItem;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.MarineForecast;
import com.calterel.android.calterel.model.MarineForecastButton;
import com.calterel.android.calterel.model.MarineForecastHeader;
import com.calterel.android.calterel.model.MarineWaterTemperature;

import java.util.ArrayList;
import java.util.Map;

public abstract class FooterBannerAdapter extends BaseAdapter {
    protected ArrayList data;
    protected Context context;
    /**
     * Stays empty when the two-argument constructor is used.
     */
    protected String city = "";

    /**
     * The ten type constants run from 0 to 9, matching getViewTypeCount. ListView requires every
     * type returned for a valid element to be below that count.
     */
    public static final int HOUR_ROW = 0;
    public static final int BOTTOM_HOUR_ROW = 1;
    public static final int BANNER_ROW = 2;
    public static final int MARINE_FORECAST_HEADER = 3;
    public static final int MARINE_ROW = 4;
    public static final int MARINE_WATER_TEMP_ROW = 5;
    public static final int INTERACTIVE_RADAR = 6;
    public static final int FORECAST_BUTTON = 7;
    public static final int EPHEMERIDES_WIDGET = 8;
    public static final int CLIMATIC_AVERAGES_WIDGET = 9;

    public FooterBannerAdapter(Context context, ArrayList data, String city) {
        this.context = context;
        this.data = data;
        this.city = city;
    }

    public FooterBannerAdapter(Context context, ArrayList data) {
        this.context = context;
        this.data = data;
    }


    /**
     * The element at position must be a MeteoRectangleAdView, or the cast throws. A view can have
     * only one parent, so the ad is detached from any previous row before being added; otherwise
     * addView throws IllegalStateException. The row argument is not read, and the result is always
     * a newly inflated footer.
     */
    protected View createBannerRow(View row, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MeteoRectangleAdView advView = (MeteoRectangleAdView) data.get(position);
        row = layoutInflater.inflate(R.layout.forecast_banner_footer, null);

        ViewParent vparent = advView.getParent();
        if (vparent instanceof ViewGroup) {
            ((ViewGroup) vparent).removeView(advView);
        }

        ((LinearLayout) row).addView(advView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return row;
    }


    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions, and elements of any class not listed below, give -1.
        if (position < 0 || position >= data.size()) {
            return -1;
        }
        // Any Map element counts as an hour row, whatever keys it holds.
        if (data.get(position) instanceof Map) {
            return HOUR_ROW;
        } else if (data.get(position) instanceof DayForecastBottomItem) {
            return BOTTOM_HOUR_ROW;
        } else if (data.get(position) instanceof MeteoRectangleAdView) {
            return BANNER_ROW;
        } else if (data.get(position) instanceof MarineForecastHeader) {
            return MARINE_FORECAST_HEADER;
        } else if (data.get(position) instanceof MarineForecast) {
            return MARINE_ROW;
        } else if (data.get(position) instanceof MarineWaterTemperature) {
            return MARINE_WATER_TEMP_ROW;
        } else if (data.get(position) instanceof InteractiveRadarMapWidget) {
            return INTERACTIVE_RADAR;
        } else if (data.get(position) instanceof MarineForecastButton) {
            return FORECAST_BUTTON;
        } else if (data.get(position) instanceof EphemeridesWidgetData) {
            return EPHEMERIDES_WIDGET;
        } else if (data.get(position) instanceof ClimaticAveragesWidgetData) {
            return CLIMATIC_AVERAGES_WIDGET;
        }
        return -1;
    }

    public Object getObject(int position) {
        return data.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only hour, marine, radar and forecast-button rows respond to clicks. Banners, the marine
        // header, water temperature, ephemerides and climatic rows are disabled, as is anything
        // typed -1.
        if (getItemViewType(position) == HOUR_ROW) {
            return true;
        }
        if (getItemViewType(position) == MARINE_ROW) {
            return true;
        }
        if (getItemViewType(position) == INTERACTIVE_RADAR) {
            return true;
        }
        if (getItemViewType(position) == FORECAST_BUTTON) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller has to trigger the
     * refresh.
     */
    public void setData(ArrayList data) {
        this.data = data;
    }
}
