/*
 * Home-screen card that fetches a location's meteo graph series and lists the temperature chart,
 * plus the weather and precipitation chart when expanded, in a vertical RecyclerView.
 * inflateAndLoad stores the location id and Meteo, then loadWidget wires the expand,
 * more-information and customize controls and starts a WSManager request with this view as its
 * listener. onWSResponse keeps the returned list and builds the adapter through setAdapter, while
 * an error, a null response or an empty list hides the whole card. Toggling expansion flips
 * isExpanded and rebuilds the adapter from the same stored list, so no new request is made.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.ChartsAdapter;
import com.calterel.android.calterel.fragment.ChartsFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoGraphData;
import com.calterel.android.calterel.utils.Dips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public class HomeChartsWidget extends LinearLayout implements WSManager.WSManagerListener {

    /**
     * Location id passed to WSManager.getMeteoGraphs; in the shown code it is set only by
     * inflateAndLoad.
     */
    private int lid;
    private Meteo meteoInfo;
    private RecyclerView recyclerView;
    private ChartsAdapter adapter;
    /**
     * Last list returned by the service, kept so setAdapter can rebuild the chart list on each
     * expand toggle; null until the first response arrives.
     */
    private ArrayList<MeteoGraphData> meteoGraphDataArrayList;
    /**
     * When false only the temperature chart is listed; when true the weather chart is added as
     * well.
     */
    private boolean isExpanded = false;


    /**
     * Plain holder pairing a location id with its Meteo data, with nothing beyond getters and
     * setters.
     */
    public static class HomeChartsData {
        private int lid;
        private Meteo meteoInfo;

        public int getLid() {
            return lid;
        }

        public Meteo getMeteoInfo() {
            return meteoInfo;
        }

        public void setLid(int lid) {
            this.lid = lid;
        }

        public void setMeteoInfo(Meteo meteoInfo) {
            this.meteoInfo = meteoInfo;
        }
    }


    /**
     * The constructors only forward to LinearLayout and leave lid and meteoInfo unset, so a usable
     * widget comes from inflateAndLoad, which fills them before loadWidget runs.
     */
    public HomeChartsWidget(Context context) {
        super(context);
    }



    public HomeChartsWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public HomeChartsWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Both fields must be assigned before loadWidget, because it sends the request with lid
     * straight away; the root of the inflated layout must be a HomeChartsWidget or the cast
     * throws.
     */
    public static HomeChartsWidget inflateAndLoad(Context context, ViewGroup viewGroup, Meteo meteoInfo, int lid){
        HomeChartsWidget homeChartsWidget = (HomeChartsWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_charts_row, viewGroup, false);
        homeChartsWidget.lid = lid;
        homeChartsWidget.meteoInfo = meteoInfo;
        Dips.setMaxWidgetWidth(context, homeChartsWidget);
        homeChartsWidget.loadWidget();
        return homeChartsWidget;
    }


    /**
     * Opens the full charts screen for the stored meteoInfo with show_extended set, by handing a
     * new ChartsFragment to the FragmentsManager singleton; both chart clicks and the
     * more-information row lead here.
     */
    private void openChartFragment(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("meteo_info", meteoInfo);
        bundle.putBoolean("show_extended", true);
        Fragment f = new ChartsFragment();
        f.setArguments(bundle);
        FragmentsManager.getInstance().setContentFragment(f);


    }


    private void setAdapter() {

        // Nothing can be shown until onWSResponse has stored data, so an expand tap before then
        // only flips the flag and the arrow.
        if (meteoGraphDataArrayList == null) {
            return;
        }

        int temperaturaIndex = -1;
        int tempoIndex = -1;
        // The list is reversed unless the temperature chart already comes before the weather chart
        boolean reverseCharts = true;
        ArrayList<MeteoGraphData> chartForAdapters = new ArrayList<>();
        for (int x = 0; x < meteoGraphDataArrayList.size(); x++) {
            // Also skips null entries and any object that is not a MeteoGraphData, which the raw
            // cast in onWSResponse could let into the list.
            if (meteoGraphDataArrayList.get(x) instanceof MeteoGraphData) {
                MeteoGraphData meteoGraphData = meteoGraphDataArrayList.get(x);

                // Titles are replaced in place on the shared model objects when the device
                // language is English; a later rebuild sees the English titles, which match none
                // of these cases, so nothing is translated twice.
                if (Locale.getDefault().getLanguage().equals("en")){
                    if (Objects.equals(meteoGraphData.getNome(), "TEMPO - PRECIPITAZIONI")) {
                        meteoGraphData.setNome("WEATHER - PRECIPITATIONS");
                        meteoGraphData.setDescrizione("(Rain mm - Snow cm)");
                    } else if (Objects.equals(meteoGraphData.getNome(), "TEMPERATURA")) {
                        meteoGraphData.setNome("TEMPERATURE");
                    } else if (Objects.equals(meteoGraphData.getNome(), "VENTO")) {
                        meteoGraphData.setNome("WIND");
                    } else if (Objects.equals(meteoGraphData.getNome(), "UMIDITA'")) {
                        meteoGraphData.setNome("HUMIDITY");
                    } else if (Objects.equals(meteoGraphData.getNome(), "PRESSIONE")) {
                        meteoGraphData.setNome("PRESSURE");
                    }
                }

                // Only these two ids are ever listed; every other chart is skipped.
                if (meteoGraphData.getId().equals("temperatura")) {
                    chartForAdapters.add(meteoGraphData);
                    temperaturaIndex = x;
                } else if (meteoGraphData.getId().equals("tempo") ){
                    if (isExpanded) {
                        chartForAdapters.add(meteoGraphData);
                    }
                    tempoIndex = x;
                }

                // The scan stops as soon as both ids are seen, so later entries are neither listed
                // nor translated. Example: with tempo at 0 and temperatura at 1 while expanded,
                // the list is [tempo, temperatura]; 1 > 0 keeps reverseCharts true and the reverse
                // yields [temperatura, tempo]. In the opposite order the list already starts with
                // temperature, so temperature always leads.
                if (temperaturaIndex != -1 && tempoIndex != -1) {
                    if (temperaturaIndex < tempoIndex) {
                        reverseCharts = false;
                        break;
                    } else {
                        break;
                    }
                }
            }
        }
        // With zero or one collected chart the reverse changes nothing, so a missing id needs no
        // separate case.
        if (reverseCharts) {
            Collections.reverse(chartForAdapters);
        }
        // A fresh adapter is built on every call rather than updating the previous one.
        adapter = new ChartsAdapter(chartForAdapters);
        adapter.setFromHomeWidget(true);
        adapter.setChartClickListener(this::openChartFragment);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * Looks up child views, so it must run after inflation; the reply to the request comes back
     * through the WSManagerListener methods below.
     */
    public void loadWidget(){
        LinearLayoutManager chartsViewManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.charts_rv);
        recyclerView.setLayoutManager(chartsViewManager);

        // Set expand container click listener
        findViewById(R.id.expandContainer).setOnClickListener(v -> {
            isExpanded = !isExpanded;
            ((ImageView) findViewById(R.id.expandArrow)).setRotation(isExpanded ? -90 : 90);
            ((TextView) findViewById(R.id.expandTxt)).setText(isExpanded ? R.string.home_charts_collapse :R.string.home_charts_expand);

            // Refresh adapter
            setAdapter();
        });

        // Set moreInformation click listener
        findViewById(R.id.moreInformationContainer).setOnClickListener(v -> openChartFragment());

        // Set customize button click listener
        findViewById(R.id.customize_widget_button).setOnClickListener(v -> {
            // Inside MainActivity the interstitial load is flagged to be skipped before leaving
            // for the customize screen; any other host just starts the activity.
            if(getContext() instanceof MainActivity)
                ((MainActivity)getContext()).setSkipLoadInterstitial(true);
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });

        // Load data
        WSManager wsManager = new WSManager(getContext(), this);
        wsManager.getMeteoGraphs(lid);
    }

    @Override
    public void onWSConnectionError() {
        // Connection and service errors hide the whole card, loader included.
        setVisibility(View.GONE);
    }

    @Override
    public void onWSError(Exception exception) {
        setVisibility(View.GONE);
    }

    @Override
    public void onWSResponse(Object response) {
        // The loader is hidden on every response, including a null one.
        findViewById(R.id.loader).setVisibility(View.GONE);
        if(response != null) {
            // Unchecked raw cast of the response to the list of graph series.
            meteoGraphDataArrayList = (ArrayList) response;
            if (!meteoGraphDataArrayList.isEmpty()) {
                setAdapter();

            } else {
                setVisibility(View.GONE);
            }

        }else
            setVisibility(View.GONE);
    }

}
