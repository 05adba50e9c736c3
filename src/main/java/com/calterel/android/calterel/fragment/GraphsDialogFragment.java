/*
 * Shows a dialog with two charts for one location: a smoothed line chart of daily minimum and
 * maximum temperatures and a bar chart of rainfall. The location arrives as a serialized Meteo
 * argument read in onCreate. onCreateView configures both charts, and onViewCreated asks WSManager
 * for graph data by the location's "lid" while a loader is visible. The response comes back
 * through the listener callbacks. onWSResponse stores each series in a field and calls a fill
 * method, which plots value n at x = n, counting from 1. XAxisFormatter turns each x into a day of
 * month counted from today.
 */
package com.calterel.android.calterel.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoGraphData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the WSManager listener, so chart data reaches the view only through
 * onWSResponse and the fill methods it calls.
 */
public class GraphsDialogFragment extends DialogFragment implements WSManager.WSManagerListener {
    /**
     * Durations passed to the chart animate calls, in milliseconds.
     */
    private static final int TEMPERATURE_CHART_ANIMATION_TIME = 400;
    private static final int RAIN_CHART_ANIMATION_TIME = 400;
    /**
     * Bezier smoothing strength shared by the min and max temperature lines.
     */
    private static final float TEMPERATURE_CHART_CUBIC_INTENSITY = 0.2f;
    private static final float AXIS_LINE_WIDTH = 1.5f;
    /**
     * Alpha written into the dialog window's attributes in onCreateView.
     */
    private static final float BG_ALPHA = 0.9f;

    /**
     * Shown while the WS request is pending; each of the three callbacks hides it again.
     */
    private ProgressBar loader = null;
    private LinearLayout mainContainer;

    /**
     * Cached by initTemperatureChart so fillTemperatureChart can set one label per day; stays null
     * if the chart returns no axis.
     */
    private XAxis temperatureChartXAxis = null;
    /**
     * The series fields stay null until onWSResponse finds matching graph data; the fill methods
     * skip null or empty lists.
     */
    private ArrayList<Float> minTemperatures = null;
    private ArrayList<Float> maxTemperatures;
    private BarChart rainChart;
    private XAxis rainChartXAxis;
    private ArrayList<Float> rains = null;
    private TextView temperatureChartTV;
    private TextView rainChartNameTV;
    private TextView rainChartDescriptionTV;
    private LineChart temperatureChart;
    /**
     * Stays null when the fragment has no arguments, which leaves the name unset and sends no
     * request.
     */
    private Meteo meteoInfo = null;

    /* ************** *
     * Inner Classes  *
     * ************** */

    /**
     * <p>
     * This is a @{@link IValueFormatter} implementation to convert numbers into a string with one decimal
     */
    public class RainFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        /**
         * <p>
         * Constructor that initialize {@link IValueFormatter}
         * </p>
         */
        public RainFormatter() {
            // Keeps grouping separators and exactly one decimal in the default locale's symbols,
            // e.g. 1234.56 becomes "1,234.6" in an English locale.
            mFormat = new DecimalFormat("###,###,##0.0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            // Only the value is used; the entry, data set index and view port are ignored.
            return mFormat.format(value);
        }
    }

    /**
     * <p>
     * This is a @{@link IValueFormatter} implementation to convert a number into a string with ° at the end
     * </p>
     */
    public class TemperatureFormatter implements IValueFormatter {

        private DecimalFormat mFormat;

        /**
         *  Constructor that initialize {@link IValueFormatter}
         */
        public TemperatureFormatter() {
            // No decimals, so values are rounded half-even to whole degrees: 21.6 gives "22" and
            // 2.5 gives "2", then the degree sign is appended.
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

            return mFormat.format(value)+"°";
        }
    }

    /**
     * <p>
     * This is a @{@link IAxisValueFormatter} implementation to format the month day
     * </p>
     */
    public class XAxisFormatter implements IAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            // x = 0 is the axis minimum set in both init methods; data starts at x = 1, so this
            // slot gets a blank label.
            if(value == 0){
                return "";
            }
            // x = 1 maps to today; x = 3 gives addDays 2, the day after tomorrow. The int cast
            // truncates fractional positions, so 2.5 also becomes 1 day ahead.
            double addDays = value - 1;

            // A fresh Calendar in the default time zone on every call. Calendar.add rolls over
            // month ends, so the label wraps to 1 after the month's last day.
            Calendar date = Calendar.getInstance();
            date.add( Calendar.DATE, (int) addDays);
            int monthDay = date.get(Calendar.DAY_OF_MONTH);



            DecimalFormat mFormat = new DecimalFormat("###,###,##0");

            return mFormat.format(monthDay);
        }
    }

    /* ***************** *
     * LifeCycle methods *
     * ***************** */

    /**
     * <p>
     * Called by androidOS when dialog fragment is created, reads the meteo info from the arguments
     * </p>
     *
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        // Only the "meteo_info" argument is read; it must hold a Meteo for the cast to succeed.
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        }
    }

    /**
     * <p>
     * Called by {@link android.app.FragmentManager} to customize dialog's window, removing its title
     * </p>
     *
     * @param savedInstanceState {@link Bundle}
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow()!=null){
            // The no-title feature must be requested before the dialog's content is set, which
            // happens after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    /**
     * <p>
     * Called by androidOS when dialog fragment is called
     * </p>
     *
     * @param inflater  {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @param savedInstanceState {@link Bundle}
     *
     * @return the inflated {@link View} of dialog fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_graphs_dialog, container, false);

        if(getDialog().getWindow()!=null){
            // Writes the alpha into the window's attribute object; the null check covers a dialog
            // without a window.
            getDialog().getWindow().getAttributes().alpha = BG_ALPHA;
        }

        // Both views are kept in fields because the WS callbacks toggle their visibility later.
        mainContainer = rootView.findViewById(R.id.main_container);
        loader = rootView.findViewById(R.id.loader);

        // Init location name TV
        TextView localityNameTV = rootView.findViewById(R.id.location_tv);
        // Each level is checked because Meteo, its Localita map or the "nome" entry may be
        // missing; then the layout's default text stays.
        if(meteoInfo!=null && meteoInfo.getLocalita()!=null && meteoInfo.getLocalita().get("nome")!=null){
            localityNameTV.setText(meteoInfo.getLocalita().get("nome"));
        }

        // Close button
        ImageButton closeButton = rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        temperatureChartTV = rootView.findViewById(R.id.temperature_chart_name_tv);
        rainChartNameTV = rootView.findViewById(R.id.rain_chart_name_tv);
        rainChartDescriptionTV = rootView.findViewById(R.id.rain_chart_description_tv);

        temperatureChart = rootView.findViewById(R.id.temperature_chart);
        // Must run after the view lookup and before any response arrives, since it caches
        // temperatureChartXAxis for fillTemperatureChart.
        initTemperatureChart();

        rainChart = rootView.findViewById(R.id.rain_chart);
        // Same ordering for the bar chart, which caches rainChartXAxis.
        initRainChart();

        return rootView;
    }

    /**
     * <p>
     * Called by {@link android.app.FragmentManager} to manage fragment dimension and content
     * </p>
     *
     */
    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, so its window exists when the size is set here.
        final Resources mResources = getResources();

        // Sizes the window to the screen less fixed dp margins. At density 2.0 on a 1080x1920
        // screen, margin is 20 px and topMargin 60 px, giving 1060x1860.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mResources.getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mResources.getDisplayMetrics());
        int width = mResources.getDisplayMetrics().widthPixels - margin;
        int height = mResources.getDisplayMetrics().heightPixels - topMargin;
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * <p>
     * Called by androidOS when dialog fragment is added, used to start request to WS
     * </p>
     *
     * @param view  {@link View}
     * @param savedInstanceState {@link Bundle}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The request is sent only when a "lid" entry exists; otherwise the loader is not shown
        // and no callback runs.
        if(meteoInfo!=null && meteoInfo.getLocalita()!=null && meteoInfo.getLocalita().get("lid")!=null){
            // Show loader
            loader.setVisibility(View.VISIBLE);

            // "lid" must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise, and nothing here catches it.
            int lid = Integer.parseInt(meteoInfo.getLocalita().get("lid"));
            // Each created view makes its own WSManager with this fragment as listener; results
            // arrive through the callbacks below.
            WSManager wsManager = new WSManager(getActivity(), this);
            wsManager.getMeteoGraphs(lid);
        }
    }

    /* *********************** *
     * WSManagerListener Methods *
     * *********************** */

    /**
     * <p>
     * It's called when a WSManager request fails because of a connection error
     * </p>
     *
     */
    @Override
    public void onWSConnectionError() {

        // Unlike onWSResponse, the error callbacks leave mainContainer in its layout state.
        loader.setVisibility(View.GONE);
    }

    /**
     * <p>
     * It's called when a WSManager request return an error
     * </p>
     *
     */
    @Override
    public void onWSError(Exception ex) {
        // The exception is not shown or logged; only the loader is hidden.
        loader.setVisibility(View.GONE);
    }

    /**
     * <p>
     * It's called when a WSManager request return a response
     * </p>
     *
     * @param response the response from WS
     */
    @Override
    public void onWSResponse(Object response) {
        loader.setVisibility(View.GONE);
        // The container is shown even when the response is null or empty, leaving both charts
        // without data.
        mainContainer.setVisibility(View.VISIBLE);


        // The response must be an ArrayList of MeteoGraphData; the unchecked cast throws
        // ClassCastException for other list types.
        if(response!=null && !((ArrayList<MeteoGraphData>) response).isEmpty()) {

            ArrayList<MeteoGraphData> responseArray = (ArrayList<MeteoGraphData>) response;

            for (int i = 0; i < responseArray.size(); i++) {

                MeteoGraphData meteoGraphData = responseArray.get(i);

                // Id "tempo" feeds the rain chart from its "totprec" series, and "temperatura"
                // feeds both temperature lines. Other ids are ignored, and a repeated id refills
                // the chart with the later entry.
                if (meteoGraphData.getId().equals("tempo")) {

                    rainChartNameTV.setText(meteoGraphData.getNome());
                    rainChartDescriptionTV.setText(meteoGraphData.getDescrizione());
                    // May be null if the map lacks the key; fillRainChart then leaves the chart
                    // unchanged.
                    rains = meteoGraphData.getDataMap().get("totprec");

                    fillRainChart();

                } else if (meteoGraphData.getId().equals("temperatura")) {

                    // Name and description share one label, separated by a space.
                    temperatureChartTV.setText(meteoGraphData.getNome() + " " +meteoGraphData.getDescrizione());
                    minTemperatures = meteoGraphData.getDataMap().get("min");
                    maxTemperatures = meteoGraphData.getDataMap().get("max");

                    fillTemperatureChart();
                }
            }
        }
    }

    /* ***************** *
     * Private methods   *
     * ***************** */

    /**
     * <p>
     * This method fill the rain chart with data and animates it
     * </p>
     */
    private void fillRainChart(){

        // On null or empty data the chart keeps whatever it showed before.
        if(rains!=null && !rains.isEmpty()) {

            List<BarEntry> entries = new ArrayList<>();

            if(rainChartXAxis!=null) {
                // One label per bar: five rain values give five day labels.
                rainChartXAxis.setLabelCount(rains.size());
            }

            // Counting from 1 keeps x = 0 blank and gives the first bar today's day of month.
            int i = 1;
            for (float entry:rains) {
                BarEntry barEntry = new BarEntry(i, entry);
                entries.add(barEntry);
                i++;
            }

            BarDataSet dataSet = new BarDataSet(entries,"Rains");
            dataSet.setColor(Color.BLUE);
            dataSet.setValueTextColor(Color.BLACK);
            dataSet.setValueTextSize(8f);
            // This colour is drawn behind each bar because initRainChart turns bar shadows on.
            dataSet.setBarShadowColor(ContextCompat.getColor(rainChart.getContext(), R.color.chart_bar_bg_color));

            BarData barData = new BarData(dataSet);
            // Values drawn above the bars use one decimal.
            barData.setValueFormatter(new RainFormatter());

            rainChart.setData(barData);
            // Bars grow upward from the zero axis minimum set in initRainChart.
            rainChart.animateY(RAIN_CHART_ANIMATION_TIME, Easing.EasingOption.Linear);
        }
    }

    /**
     * <p>
     * This method fill the temperature chart with data and animates it
     * </p>
     */
    private void fillTemperatureChart(){


        LineDataSet minDataSet = null;
        LineDataSet maxDataSet = null;

        if(minTemperatures!=null && !minTemperatures.isEmpty()){

            List<Entry> entries = new ArrayList<>();

            if(temperatureChartXAxis!=null){
                // The label count comes from the minimum series only; the maximum series is
                // assumed to cover the same days.
                temperatureChartXAxis.setLabelCount(minTemperatures.size());
            }

            int i = 1;
            for (float entry:minTemperatures) {
                Entry lineEntry = new Entry(i, entry);
                entries.add(lineEntry);
                i++;
            }

            minDataSet = new LineDataSet(entries,"Min temperatures");
            minDataSet.setColor(Color.BLUE);
            minDataSet.setValueTextColor(Color.BLACK);
            minDataSet.setValueTextSize(8f);
            minDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            minDataSet.setCubicIntensity(TEMPERATURE_CHART_CUBIC_INTENSITY);
            minDataSet.setDrawCircles(false);
        }

        if(maxTemperatures!=null && !maxTemperatures.isEmpty()){

            List<Entry> entries = new ArrayList<>();

            // Same 1-based numbering as the minimum series, so the two lines line up day by day.
            int i = 1;
            for (float entry:maxTemperatures) {
                Entry lineEntry = new Entry(i, entry);
                entries.add(lineEntry);
                i++;
            }

            maxDataSet = new LineDataSet(entries,"Max temperatures");
            maxDataSet.setColor(Color.RED);
            maxDataSet.setValueTextColor(Color.BLACK);
            maxDataSet.setValueTextSize(8f);
            maxDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            maxDataSet.setCubicIntensity(TEMPERATURE_CHART_CUBIC_INTENSITY);
            maxDataSet.setDrawCircles(false);
        }

        // Data is set only when both series exist; if either is missing, the chart stays empty.
        if(minDataSet!=null && maxDataSet!=null) {

            LineData lineData = new LineData(minDataSet, maxDataSet);
            // One formatter labels every point of both lines with a whole degree value.
            lineData.setValueFormatter(new TemperatureFormatter());

            temperatureChart.setData(lineData);
            // animateX reveals both lines from left to right.
            temperatureChart.animateX(TEMPERATURE_CHART_ANIMATION_TIME, Easing.EasingOption.Linear);
        }

    }

    /**
     * <p>
     * Method which init the temperature chart
     * </p>
     *
     */
    private void initTemperatureChart(){

        temperatureChart.setDrawGridBackground(false);
        temperatureChart.getLegend().setEnabled(false);
        temperatureChart.setDescription(null);
        // Touch and drag are disabled, so the chart is a static picture.
        temperatureChart.setTouchEnabled(false);
        temperatureChart.setDragEnabled(false);
        YAxis leftAxis = temperatureChart.getAxisLeft();

        if(leftAxis!=null){
            leftAxis.setEnabled(true);
            // The left axis draws only its line; values appear as point labels from
            // TemperatureFormatter.
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
            leftAxis.setAxisLineColor(Color.GRAY);
        }

        YAxis rightAxis = temperatureChart.getAxisRight();

        if(rightAxis!=null){
            // The right axis is hidden, leaving one vertical reference line.
            rightAxis.setEnabled(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);
        }

        temperatureChartXAxis = temperatureChart.getXAxis();
        if(temperatureChartXAxis!=null){
            temperatureChartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            temperatureChartXAxis.setEnabled(true);
            temperatureChartXAxis.setDrawGridLines(false);
            temperatureChartXAxis.setDrawAxisLine(true);
            temperatureChartXAxis.setDrawLabels(true);
            temperatureChartXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
            temperatureChartXAxis.setAxisLineColor(Color.GRAY);
            // A fixed minimum of 0 keeps the blank x = 0 slot left of the first day at x = 1.
            temperatureChartXAxis.setAxisMinimum(0f);
            temperatureChartXAxis.setSpaceMin(1f);
            // Labels x positions as days of month counted from today.
            temperatureChartXAxis.setValueFormatter(new XAxisFormatter());
        }
    }

    /**
     * <p>
     * Method which init the rain chart
     * </p>
     *
     */
    private void initRainChart(){

        rainChart.setDrawGridBackground(false);
        rainChart.getLegend().setEnabled(false);
        rainChart.setDescription(null);
        rainChart.setTouchEnabled(false);
        rainChart.setDragEnabled(false);
        // Values sit above the bars, and each bar gets a shadow whose colour fillRainChart sets.
        rainChart.setDrawValueAboveBar(true);
        rainChart.setDrawBarShadow(true);
        YAxis leftAxis = rainChart.getAxisLeft();

        if(leftAxis!=null){
            leftAxis.setEnabled(true);
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
            leftAxis.setAxisLineColor(Color.GRAY);
            // Starting the y axis at 0 makes bar heights proportional to rainfall.
            leftAxis.setAxisMinimum(0f);
        }

        YAxis rightAxis = rainChart.getAxisRight();

        if(rightAxis!=null){
            rightAxis.setEnabled(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);
        }

        rainChartXAxis = rainChart.getXAxis();
        if(rainChartXAxis!=null){
            rainChartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            rainChartXAxis.setEnabled(true);
            rainChartXAxis.setDrawGridLines(false);
            rainChartXAxis.setDrawAxisLine(true);
            rainChartXAxis.setDrawLabels(true);
            rainChartXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
            rainChartXAxis.setAxisLineColor(Color.GRAY);
            // Same x minimum of 0 as the temperature chart, so bar 1 lines up with today.
            rainChartXAxis.setAxisMinimum(0f);
            rainChartXAxis.setValueFormatter(new XAxisFormatter());
        }
    }
}
