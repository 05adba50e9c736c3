/*
 * Builds list rows for favourite locations, pairing each favourites map with the Meteo at the same
 * index in meteoArrayList. getView fills in the location name and type icon, plus a default
 * checkmark in the extended layout, from the favourites map. It then calls setContentForRowView to
 * add the icon and temperature from the Meteo, and in extended mode also the background, update
 * time and description. Rows that received weather data are kept in rowViews and returned
 * unchanged on later calls. updateMeteoArrayList swaps in fresh Meteo objects, empties that cache
 * and notifies the list. The constructor reads the favourite_extended_view preference (default
 * true) once to choose between the extended and mini layouts.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavouritesAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> favourites;
    /**
     * When false, the checkmark is never shown, whatever the entry's predefined value is.
     */
    private boolean usePredefined;
    /**
     * Runs parallel to favourites: index i here must describe entry i there, because getView reads
     * both lists with the same position. It stays null until setMeteoArrayList is called, and rows
     * built before then carry no weather.
     */
    private ArrayList<Meteo> meteoArrayList;
    private boolean extendedView;
    /**
     * Per-position cache of finished rows. Its length is fixed to favourites.size() at
     * construction, so favourites must not grow afterwards or getView indexes past the end.
     */
    private View[] rowViews;
    public FavouritesAdapter(Context context, List<Map<String, String>> favourites, boolean usePredefined) {
        super();
        this.context = context;
        this.favourites = favourites;
        this.usePredefined = usePredefined;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.extendedView = sharedPrefs.getBoolean("favourite_extended_view", true);
        rowViews = new View[favourites.size()];

        // Every slot starts empty, so each row is built on its first request.
        for (int i = 0; i < rowViews.length; i++) {
            rowViews[i] = null;
        }
    }


    @Override
    public int getCount() {
        return favourites.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void setContentForRowView(View rowView, Meteo meteo, int position) {
        HashMap<String, String> situazione = meteo.getSituazione();
        ImageView imgView = rowView.findViewById(R.id.fav_weather_icon);
        // A location whose type is "5" shows the highway sign together with its sigla code instead
        // of a weather icon. Other locations get the icon for the situazione's simbolo, or no
        // image when there is no situazione.
        if (meteo.getLocalita() != null && ((String) meteo.getLocalita().get("type")).equalsIgnoreCase("5")) {
            imgView.setImageResource(R.drawable.cartelloautostrada);
            TextView highwayHeaderCode = rowView.findViewById(R.id.fav_highway_header_code);
            highwayHeaderCode.setText((CharSequence) meteo.getLocalita().get("sigla"));
            highwayHeaderCode.setVisibility(View.VISIBLE);
        } else {
            if (situazione != null) {
                imgView.setImageResource(MeteoResourceUtil.getWeatherIcon(context, situazione.get("simbolo")));
            } else {
                imgView.setImageDrawable(null);
            }
        }

        TextView tempLabel = rowView.findViewById(R.id.fav_temp_label);
        // The text is set even when situazione is null, but the label is made visible only when
        // weather data exists; otherwise the layout's own visibility stays.
        tempLabel.setText(MeteoResourceUtil.getPrefferedTemp(context, meteo.getSituazione(), "temperatura"));
        if (situazione != null) {
            tempLabel.setVisibility(View.VISIBLE);
        }

        if (extendedView) {
            if (situazione != null) {
                rowView.setBackgroundResource(MeteoResourceUtil.getWeatherBackgroundStrip(context, situazione.get("simbolo")));
            } else {
                // Resource id 0 removes any background strip left over from a Meteo shown earlier.
                rowView.setBackgroundResource(0);
            }

            TextView timeLabel = rowView.findViewById(R.id.fav_time_label);
            timeLabel.setText(meteo.getLastUpdate());

            TextView weatherLabel = rowView.findViewById(R.id.fav_weather_label);
            weatherLabel.setText(meteo.getDescrizione() != null ? meteo.getDescrizione() : "");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A cached row is returned as is, so later changes to meteoArrayList do not show for that
        // position until the adapter is rebuilt or updateMeteoArrayList clears the cache.
        View rowView = rowViews[position];
        if (rowView != null) {
            return rowView;
        }

        // convertView is never used; each row that is not cached is inflated anew from the
        // extended or the mini layout.
        if (extendedView) {
            rowView = mLayoutInflater.inflate(R.layout.favourite_list_item, null);


            Map<String, String> entry = favourites.get(position);

            TextView locationLabel = rowView.findViewById(R.id.fav_location_label);
            locationLabel.setText(entry.get("citta"));

            ImageView weatherIcon = rowView.findViewById(R.id.fav_type_icon);
            // The type and predefined values must parse as integers, or parseInt throws
            // NumberFormatException. Type 0 keeps the layout's default icon; any other value
            // indexes DBUtils.symbolType.
            int type = Integer.parseInt(entry.get("type"));
            if (type != 0) {
                weatherIcon.setImageResource(DBUtils.symbolType[type]);
            }

            ImageView checkMark = rowView.findViewById(R.id.fav_checkmark);
            if (Integer.parseInt(entry.get("predefined")) == 1 && usePredefined) {
                checkMark.setVisibility(View.VISIBLE);
            }

            // Only a row that received weather content is cached. A row built before data arrived
            // is rebuilt on every call, so it picks up weather once meteoArrayList is set and has
            // a situazione for that position.
            if (meteoArrayList != null && meteoArrayList.get(position).getSituazione() != null) {
                setContentForRowView(rowView, meteoArrayList.get(position), position);
                rowViews[position] = rowView;
            }

        } else {
            rowView = mLayoutInflater.inflate(R.layout.favourite_list_mini_item, null);


            Map<String, String> entry = favourites.get(position);

            TextView locationLabel = rowView.findViewById(R.id.fav_location_label);
            locationLabel.setText(entry.get("citta"));

            ImageView weatherIcon = rowView.findViewById(R.id.fav_type_icon);
            int type = Integer.parseInt(entry.get("type"));
            if (type != 0) {
                weatherIcon.setImageResource(DBUtils.symbolType[type]);
            }

            if (meteoArrayList != null && meteoArrayList.get(position).getSituazione() != null) {
                setContentForRowView(rowView, meteoArrayList.get(position), position);
                rowViews[position] = rowView;
            }
        }

        return rowView;
    }

    public void setMeteoArrayList(ArrayList<Meteo> meteoArrayList) {
        this.meteoArrayList = meteoArrayList;
    }

    /**
     * Must be called after setMeteoArrayList, since it walks meteoArrayList. Each stored Meteo
     * whose localita lid and type both equal those of an entry in data is replaced by that entry
     * at the same index; entries in data that match nothing are ignored. For example, stored
     * [A(lid 7, type 1), B] with data [A2(lid 7, type 1)] becomes [A2, B].
     */
    public void updateMeteoArrayList(ArrayList<Meteo> data) {
        Meteo singleLocationData;
        for (int i = 0; i < meteoArrayList.size(); i++) {
            Meteo location_fav = meteoArrayList.get(i);
            for (int j = 0; j < data.size(); j++) {
                singleLocationData = data.get(j);
                if (location_fav.getLocalita().get("lid").equals(singleLocationData.getLocalita().get("lid"))
                        && location_fav.getLocalita().get("type").equals(singleLocationData.getLocalita().get("type"))) {
                    meteoArrayList.remove(location_fav);
                    meteoArrayList.add(i, singleLocationData);
                }
            }
        }
        // Clearing the cache is what lets the new data appear; without it, getView would keep
        // returning rows built from the old Meteo objects.
        Arrays.fill(rowViews, null);
        notifyDataSetChanged();

    }
}
