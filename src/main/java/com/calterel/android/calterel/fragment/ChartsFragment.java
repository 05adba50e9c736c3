/*
 * Shows weather charts for one location, fetched from the web service and listed in a
 * RecyclerView. The location arrives as a serialized Meteo argument in onCreate, onViewCreated
 * starts the request with its lid, and the WSManager callbacks hide the loader and hand the chart
 * list to setAdapter. setAdapter is the single place that builds the adapter: it translates chart
 * and day labels when the device language is English, then picks a compact or extended adapter
 * from currentChartMode. The toolbar toggle and configuration changes both go back through
 * setAdapter, reusing the list kept in meteoGraphDataArrayList. onCreateView changes the shared
 * MainActivity toolbar and drawer state, and onDestroyView puts it back.
 */
package com.calterel.android.calterel.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.ChartsAdapter;
import com.calterel.android.calterel.adapter.ChartsExtendedAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoGraphData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ChartsFragment extends Fragment implements WSManager.WSManagerListener {

    private RecyclerView chartsRV;
    private RecyclerView.LayoutManager layoutManager = null;
    private RecyclerView.Adapter adapter = null;
    private ProgressBar loader = null;
    private Meteo meteoInfo = null;
    private SharedPreferences pref = null;
    /**
     * Holds the last successful web service result; it stays null until onWSResponse runs, so
     * setAdapter does nothing before then.
     */
    private ArrayList<MeteoGraphData> meteoGraphDataArrayList = null;
    private TextView chartModeButton = null;
    private MenuItem chartModeButtonItem = null;

    public enum ChartMode { COMPACT, EXTENDED }
    /**
     * Starts as COMPACT unless the "show_extended" argument is true; the options menu button flips
     * it.
     */
    private ChartMode currentChartMode = ChartMode.COMPACT;

    /**
     * Rebuilds the adapter from meteoGraphDataArrayList each time it is called; a null or empty
     * list leaves the current adapter in place.
     */
    private void setAdapter() {
        if(meteoGraphDataArrayList != null && !meteoGraphDataArrayList.isEmpty()) {

            //if needed, translate charts
            if(Locale.getDefault().getLanguage().equals("en")) {

                // Names and day labels are overwritten in place on the shared list, so a later
                // call finds no Italian text left and changes nothing.
                for(MeteoGraphData chartData : meteoGraphDataArrayList) {
                    if(Objects.equals(chartData.getNome(), "TEMPO - PRECIPITAZIONI")) {
                        chartData.setNome("WEATHER - PRECIPITATIONS");
                        chartData.setDescrizione("(Rain mm - Snow cm)");
                    } else if(Objects.equals(chartData.getNome(), "TEMPERATURA")) {
                        chartData.setNome("TEMPERATURE");
                    } else if(Objects.equals(chartData.getNome(), "VENTO")) {
                        chartData.setNome("WIND");
                    } else if(Objects.equals(chartData.getNome(), "UMIDITA'")) {
                        chartData.setNome("HUMIDITY");
                    } else if(Objects.equals(chartData.getNome(), "PRESSIONE")) {
                        chartData.setNome("PRESSURE");
                    }

                    // Only the first day name found in a value is replaced, because the checks
                    // form an else-if chain.
                    for(Map.Entry<String, String> entry : chartData.getDaysMap().entrySet()) {
                        String newDayLetter = entry.getValue();
                        if(newDayLetter.contains("Lunedi")) {
                            newDayLetter = newDayLetter.replace("Lunedi", "Monday");
                        } else if(newDayLetter.contains("Martedi")) {
                            newDayLetter = newDayLetter.replace("Martedi", "Tuesday");
                        } else if(newDayLetter.contains("Mercoledi")) {
                            newDayLetter = newDayLetter.replace("Mercoledi", "Wednesday");
                        } else if(newDayLetter.contains("Giovedi")) {
                            newDayLetter = newDayLetter.replace("Giovedi", "Thursday");
                        } else if(newDayLetter.contains("Venerdi")) {
                            newDayLetter = newDayLetter.replace("Venerdi", "Friday");
                        } else if(newDayLetter.contains("Sabato")) {
                            newDayLetter = newDayLetter.replace("Sabato", "Saturday");
                        } else if(newDayLetter.contains("Domenica")) {
                            newDayLetter = newDayLetter.replace("Domenica", "Sunday");
                        }
                        // Writes the new text back under the same key, replacing the value rather
                        // than adding an entry.
                        chartData.getDaysMap().put(entry.getKey(), newDayLetter);
                    }
                }
            }

            // Compact mode shows only the temperature and weather charts, with temperature first.
            if(currentChartMode == ChartMode.COMPACT) {

                //use chart recyclerview
                ArrayList<MeteoGraphData> chartDataList = new ArrayList<>();
                int temperatureIndex = -1;
                int weatherIndex = -1;

                int i = 0;
                // i is declared outside the loop so the check after it can tell whether the loop
                // ended early through a break.
                for (; i < meteoGraphDataArrayList.size(); i++) {
                    if(meteoGraphDataArrayList.get(i) instanceof MeteoGraphData) {
                        MeteoGraphData chartData = meteoGraphDataArrayList.get(i);
                        if (chartData.getId().equals("temperatura")) {
                            chartDataList.add(chartData);
                            temperatureIndex = i;
                        } else if (chartData.getId().equals("tempo")) {
                            chartDataList.add(chartData);
                            weatherIndex = i;
                        }

                        // Example: ids [vento, tempo, temperatura] give weatherIndex 1, then
                        // temperatureIndex 2, so the collected [tempo, temperatura] is reversed to
                        // put temperature first.
                        if (temperatureIndex != -1 && weatherIndex != -1) {
                            //we have both, break
                            if (temperatureIndex < weatherIndex) {
                                //we want first the temperature and then the weather chart, break
                                break;
                            } else {
                                Collections.reverse(chartDataList);
                                //we have both but in wrong order, reverse right on fly and then break
                                break;
                            }
                        }
                    }
                }

                // Reaching the end means the loop never broke, so at most one of the two charts
                // was collected.
                if (i == meteoGraphDataArrayList.size()) {
                    //not both charts found, the collected list is reversed as well
                    Collections.reverse(chartDataList);
                }

                adapter = new ChartsAdapter(chartDataList);

            } else {

                // Extended mode passes the whole list, including charts that compact mode leaves
                // out.
                adapter = new ChartsExtendedAdapter(this.getContext(), meteoGraphDataArrayList);
            }

            chartsRV.setAdapter(adapter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Defers the rebuild to a later message on the RecyclerView's queue, 50 ms after the
        // configuration change.
        chartsRV.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAdapter();
            }
        }, 50);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {

            meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
            // Reads the start mode from arguments; a missing flag keeps COMPACT.
            if (getArguments().getBoolean("show_extended", false)) {
                currentChartMode = ChartMode.EXTENDED;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chart_actions, menu);
        chartModeButtonItem = menu.findItem(R.id.action_chart);
        // The menu item uses a custom action view, and its TextView is the button that receives
        // clicks.
        chartModeButton = MenuItemCompat.getActionView(chartModeButtonItem).findViewById(R.id.chart_tv);

        // The label names the mode the next tap switches to, so in extended mode it offers
        // "compact".
        if(currentChartMode == ChartMode.EXTENDED) {
            chartModeButton.setText(getString(R.string.chart_compact));
        }

        chartModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode and relabels the button with the other mode, then rebuilds the
                // list with the data already loaded.
                if(currentChartMode == ChartMode.COMPACT) {
                    chartModeButton.setText(getString(R.string.chart_compact));
                    currentChartMode = ChartMode.EXTENDED;
                } else {
                    chartModeButton.setText(getString(R.string.chart_extended));
                    currentChartMode = ChartMode.COMPACT;
                }
                setAdapter();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_charts, container, false);

        // Switches the shared toolbar into back-arrow mode; onDestroyView undoes each of these
        // changes.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        chartsRV = (RecyclerView) v.findViewById(R.id.charts_rv);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        chartsRV.setLayoutManager(layoutManager);

        loader = (ProgressBar) v.findViewById(R.id.loader);

        pref = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Sets the title only when the location map has a "nome" entry.
        if(meteoInfo != null && meteoInfo.getLocalita() != null && meteoInfo.getLocalita().get("nome") != null) {
            FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(meteoInfo.getLocalita().get("nome"));
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.GONE);
        // Leaves the fake action bar background hidden and reset to a fixed color for whichever
        // screen comes next.
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setBackgroundColor(Color.parseColor("#78757d"));
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

        // Tablets keep the back icon; only phones get the menu icon back.
        if(!getContext().getResources().getBoolean(R.bool.isTablet)) {
            FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a location "lid" no request is made and the loader stays hidden.
        if(meteoInfo != null && meteoInfo.getLocalita() != null && meteoInfo.getLocalita().get("lid") != null) {
            loader.setVisibility(View.VISIBLE);
            // parseInt throws NumberFormatException if the stored lid is not a whole number.
            int lid = Integer.parseInt(meteoInfo.getLocalita().get("lid"));
            WSManager wsmanager = new WSManager(getActivity(), this);
            wsmanager.getMeteoGraphs(lid);
        }
    }

    @Override
    public void onWSConnectionError() {
        // A null activity means the fragment is detached, so no UI is touched.
        if(getActivity() == null) {
            //fragment is going to be closed
            return;
        }
        loader.setVisibility(View.GONE);
        ((MainActivity)getActivity()).showConnectionError();
    }

    @Override
    public void onWSError(Exception e) {
        if(getActivity() == null) {
            //fragment is going to be closed
            return;
        }
        loader.setVisibility(View.GONE);
        // Parse and service errors only show a short toast, leaving the chart list empty.
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWSResponse(Object response) {
        loader.setVisibility(View.GONE);
        if(response != null) {
            // The response object is cast to a list of MeteoGraphData; an empty list leaves the
            // screen without charts.
            meteoGraphDataArrayList = (ArrayList<MeteoGraphData>) response;
            if (!meteoGraphDataArrayList.isEmpty()) {
                setAdapter();
            }
        }
    }
}
