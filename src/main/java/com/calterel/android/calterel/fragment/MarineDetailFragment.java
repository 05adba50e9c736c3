package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.DayForecastAdapter;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.model.MarineForecast;
import com.calterel.android.calterel.model.MarineForecastHeader;
import com.calterel.android.calterel.model.MarineWaterTemperature;
import com.calterel.android.calterel.model.Meteo;

import java.util.ArrayList;

/**
 * One day of the marine detail pager: the day's marine rows (header, hours, water temperature on
 * day 0) in a DayForecastAdapter, with the shared rectangle ad at the bottom while the day is
 * selected.
 */
public class MarineDetailFragment extends Fragment {

    private ListView hoursList;
    private DayForecastAdapter listAdapter;
    /**
     * Raw list because it mixes the header, MarineForecast rows, the optional water temperature
     * and the ad view.
     */
    private ArrayList dayForecastArray = null;
    private MeteoRectangleAdView adView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marine_detail, container, false);

        Meteo meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        // Must be a valid index into getMarine(), or get() throws IndexOutOfBoundsException.
        int dayIndex = getArguments().getInt("selected_day_index");
        String city = meteoInfo.getLocalita().get("nome");

        dayForecastArray = new ArrayList();
        // The header is always first, so size() > 1 below means at least one MarineForecast row,
        // and the cast at the end is safe from hitting the header.
        dayForecastArray.add(new MarineForecastHeader());
        for (int i = 0; i < meteoInfo.getMarine().get(dayIndex).size(); i++) {
            dayForecastArray.add(new MarineForecast(meteoInfo.getMarine().get(dayIndex).get(i)));
        }
        // As in the day detail: on day 0 the water temperature closes the marine block, otherwise
        // the last marine row is marked as the final one.
        if (dayIndex == 0 && meteoInfo.getAcqua() != null) {
            dayForecastArray.add(new MarineWaterTemperature(meteoInfo.getAcqua()));
        } else if (dayForecastArray.size() > 1) {
            ((MarineForecast) dayForecastArray.get(dayForecastArray.size() - 1)).setLastRow(true);
        }
        // An ad handed over before the view existed goes at the bottom.
        if (adView != null) {
            dayForecastArray.add(adView);
        }

        // The tide column is shown for the same location as in the day detail.
        boolean isSpecialLocation = meteoInfo.getLocalita().get("lid") != null && meteoInfo.getLocalita().get("lid").equals("7729");

        hoursList = view.findViewById(R.id.marine_hours_list);
        hoursList.setDivider(null);
        hoursList.setDividerHeight(0);
        // The pager already names the marine forecast, so the header drops its title.
        listAdapter = new DayForecastAdapter(getActivity(), dayForecastArray, city, isSpecialLocation, getChildFragmentManager(), meteoInfo, false);
        hoursList.setAdapter(listAdapter);

        return view;
    }

    /**
     * Puts the shared rectangle ad at the bottom of this day's list.
     */
    public void addFooterBanner(MeteoRectangleAdView adView) {
        this.adView = adView;
        // Before onCreateView only the field is kept; onCreateView appends the ad.
        if (dayForecastArray != null) {
            // Removing first keeps a repeated call from putting the same ad in the list twice.
            dayForecastArray.remove(adView);
            dayForecastArray.add(adView);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the shared ad out of this day's list, so another day can show it.
     */
    public void removeFooter() {
        if (dayForecastArray != null && adView != null) {
            dayForecastArray.remove(adView);
            listAdapter.notifyDataSetChanged();
        }
        // Cleared even when the list is not built yet, so a later onCreateView does not add the
        // ad.
        this.adView = null;
    }
}
