/*
 * Binds a list of weather graph items to RecyclerView rows, drawing either a bar chart of daily
 * rain values or two cubic line charts for daily minimum and maximum temperatures with
 * MPAndroidChart. getItemViewType picks the row kind from the item id, and onCreateViewHolder
 * inflates the home or widget layout and sets the shared base color. Each chart holder configures
 * its chart's axes once in its constructor. onBindViewHolder fills the chart data, then waits for
 * a layout pass to place day dividers, a gradient backdrop and title margins from the chart's
 * measured content rectangle. A custom line renderer draws temperature circles from cached
 * bitmaps, one per color, and moves the minimum labels below their points.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.ChartAnimator;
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
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MeteoGraphData;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.TempUtils;
import com.calterel.android.calterel.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State lives in plain fields shared by all rows. baseGraphColor and pref are reset on every
 * onCreateViewHolder call and read later by holder constructors, binding and getVerticalDivider,
 * so every row uses the values from the most recent creation.
 */
public class ChartsAdapter extends RecyclerView.Adapter {
    /**
     * Switches layouts, colors, title text, bar color and click handling to the widget variant. It
     * is read both when holders are created and when they are bound.
     */
    private boolean isFromHomeWidget = false;
    /**
     * Headroom above the tallest value, passed to setSpaceTop on both rain Y axes and on the
     * temperature right axis. The charting library treats this as a percentage of the axis range.
     */
    private static final float RAIN_CHART_SPACE_TOP = 13f;

    private static final float AXIS_LINE_WIDTH = 1f;
    /**
     * Minimum and maximum are both 8, so each side Y axis keeps the same fixed width whatever it
     * would otherwise measure.
     */
    private static final float AXIS_LINE_MIN_WIDTH = 8f;
    private static final float AXIS_LINE_MAX_WIDTH = 8f;
    private static final float TEMPERATURE_CHART_LINE_WIDTH = 1f;
    private static final float TEMPERATURE_CHART_CUBIC_INTENSITY = 0.2f;
    private static final float DASHED_LINE_LENGTH = 3f;
    private static final float DASHED_LINE_SPACE = 3f;
    private static final int RAIN_CHART_GROUP_ITEM_NUMBER = 1;
    private static final int TEMPERATURE_CHART_GROUP_ITEM_NUMBER = 4;
    private static final int TEMPERATURE_CHART_SPACE = 5;
    private static final float CHART_VERTICAL_DIVIDER_WIDTH = 0.8f;
    /**
     * One shared identity object set as the tag of every divider view. It lets the dividers from
     * an earlier bind be told apart from the container's other children and cleared.
     */
    private static final Object VERTICAL_DIVIDER_TAG = new Object();

    /**
     * Ordinals serve as RecyclerView view type ids. NO_DATA is ordinal 0, the same value as the
     * superclass default type, so reordering the constants would change which rows get charts.
     */
    public enum ViewType {
        NO_DATA,
        RAIN_CHART,
        TEMPERATURE_CHART
    }

    /**
     * Axis, border, value text and divider color. onCreateViewHolder takes it from the theme, or
     * uses white in widget mode, before the holder constructors read it.
     */
    private int baseGraphColor;
    /**
     * Raw list that may mix MeteoGraphData with other objects. Positions whose element is not
     * MeteoGraphData with a known id show an empty row.
     */
    private ArrayList items;
    /**
     * Default shared preferences, fetched in onCreateViewHolder. It is null only before any holder
     * exists; binding then falls back to the description title and adds no per-point colors.
     */
    private SharedPreferences pref;
    /**
     * Called when a widget-mode chart container is tapped. It is read at click time, so it may be
     * set after the rows exist.
     */
    private ChartClickListener chartClickListener = null;

    public interface ChartClickListener {
        void onClick();
    }

    /**
     * Keeps the list reference as given; a null list yields zero rows.
     */
    public ChartsAdapter(ArrayList items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Null and empty both report no rows, so RecyclerView never calls getItemViewType or
        // onBindViewHolder against a null list.
        if (items == null || items.isEmpty())
            return 0;

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only MeteoGraphData with the ids "tempo" or "temperatura" get a chart type. Anything
        // else falls back to the default type 0, the NO_DATA ordinal, for which an empty holder is
        // created.
        if (items.get(position) instanceof MeteoGraphData) {
            MeteoGraphData item = (MeteoGraphData) items.get(position);
            // Exact, case-sensitive id comparison; the same two literals are searched for by the
            // axis formatters below.
            if (item.getId().equals("tempo"))
                return ViewType.RAIN_CHART.ordinal();
            else if (item.getId().equals("temperatura"))
                return ViewType.TEMPERATURE_CHART.ordinal();
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types without a chart get a holder with an empty view, which binding leaves as it
        // is.
        RecyclerView.ViewHolder holder = null;

        Context context = parent.getContext();
        // Runs on every creation, so a theme or widget-mode change reaches holders created
        // afterwards but not those already built.
        if (!isFromHomeWidget)
            baseGraphColor = ThemeUtils.getTextBaseColor(context);
        else
            baseGraphColor = Color.WHITE;

        if (viewType == ViewType.RAIN_CHART.ordinal()) {
            View v;

            if (!isFromHomeWidget)
                v = LayoutInflater.from(context).inflate(R.layout.item_chart_rain_home, parent, false);
            else
                v = LayoutInflater.from(context).inflate(R.layout.item_chart_rain_home_widget, parent, false);

            holder = new RainChartViewHolder(v);
        } else if (viewType == ViewType.TEMPERATURE_CHART.ordinal()) {
            View v;

            if (!isFromHomeWidget)
                v = LayoutInflater.from(context).inflate(R.layout.item_chart_temperature_home, parent, false);
            else
                v = LayoutInflater.from(context).inflate(R.layout.item_chart_temperature_home_widget, parent, false);
            holder = new TemperatureChartViewHolder(v);
        } else {
            holder = new RecyclerView.ViewHolder(new View(context)) {
            };
        }

        // Fetched here because the parent view supplies the Context; the constructor receives
        // none.
        pref = PreferenceManager.getDefaultSharedPreferences(context);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null element is skipped, so a recycled holder keeps whatever it last showed.
        if (holder == null || items.get(position) == null)
            return;

        // Final so the layout listeners below can resolve display density and create divider
        // views.
        final Context context = holder.itemView.getContext();

        if (getItemViewType(position) == ViewType.RAIN_CHART.ordinal()) {
            MeteoGraphData item = (MeteoGraphData) items.get(position);
            final RainChartViewHolder rainChartViewHolder = (RainChartViewHolder) holder;

            // In widget mode the literal prefix "TEMPO - " is removed from the name before the
            // description is appended after a space.
            String finalTitle = isFromHomeWidget ? item.getNome().replace("TEMPO - ", "") : item.getNome();
            finalTitle += " " + item.getDescrizione();

            rainChartViewHolder.rainChartTV.setText(finalTitle);
            // A fresh formatter per bind. It reads day labels from the first item in the whole
            // list with id "tempo", which need not be this row's item.
            rainChartViewHolder.bottomXAxis.
                    setValueFormatter(new XAxisFormatterRainChart());

            // Each day becomes its own one-entry list, in the map's iteration order, with x equal
            // to its running index. A value that does not parse as a float throws
            // NumberFormatException out of the bind.
            ArrayList<List<BarEntry>> entries = new ArrayList<List<BarEntry>>();
            int j = 0;
            for (Map.Entry<String, String> data : item.getDaysData().entrySet()) {
                List<BarEntry> entryList = new ArrayList();
                entryList.add(new BarEntry(j, Float.valueOf(data.getValue())));
                entries.add(entryList);
                j++;
            }

            ArrayList<IBarDataSet> barDataSets = null;

            // With no days, no data is set and no layout listener is added. A fresh chart stays
            // empty and a recycled one keeps its previous data.
            if (!entries.isEmpty()) {
                barDataSets = new ArrayList<>();
                for (int i = 0; i < entries.size(); i++) {
                    BarDataSet barDataSet = new BarDataSet(entries.get(i), "Group " + i);
                    barDataSet.setColor(ThemeUtils.getRainChartBarColor(context, isFromHomeWidget));
                    barDataSets.add(barDataSet);
                }
            }

            if (barDataSets != null && !barDataSets.isEmpty()) {
                int groupCount = barDataSets.size();
                // With groupCount one-entry sets, groupBars gives each bar barWidth plus barSpace
                // = 1 x unit, so the bars span 0 to groupCount. For 7 days the axis runs 0..7 and
                // bar k is centred at k + 0.5.
                rainChartViewHolder.bottomXAxis.setAxisMaximum(groupCount);
                // Label count equals the day count and is not forced. With centred labels and a
                // step of 1, labels fall at k + 0.5, which the formatter truncates back to day
                // index k.
                rainChartViewHolder.bottomXAxis.setLabelCount(groupCount, false);

                BarData barData = new BarData(barDataSets);
                // Zero group space, bar space 0.05 and width 0.95 leave a 0.05 gap between
                // neighbouring bars. Each day stays exactly 1 unit wide, and the divider positions
                // below rely on that width.
                float groupSpace = 0f;
                float barSpace = 0.05f;
                float barWidth = 0.95f;
                barData.setBarWidth(barWidth);
                barData.setDrawValues(true);
                barData.setValueTextColor(baseGraphColor);
                barData.setValueTextSize(8f);
                barData.setValueFormatter(new ValueFormatterRainChart());

                rainChartViewHolder.rainBarChart.setData(barData);
                // Must follow setData, because groupBars repositions the entries of the data
                // already set. fromX 0 starts the first bar at the axis minimum.
                rainChartViewHolder.rainBarChart.groupBars(0f, groupSpace, barSpace);
                rainChartViewHolder.rainBarChart.invalidate();
                // The content rectangle and offsets are only known after the chart is laid out, so
                // placing dividers, gradient and title waits for a global layout callback.
                rainChartViewHolder.rainBarChart.getViewTreeObserver().addOnGlobalLayoutListener
                        (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed on its first call, so it runs once per bind; each bind registers
                        // a new listener.
                        rainChartViewHolder.rainBarChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        int verticalDividerWidth = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 1f, dm);

                        // Half of the 1dp width is taken with integer division. At density 2 that
                        // is 2 / 2 = 1 px; at density 1.5 the width truncates to 1 and 1 / 2 = 0.
                        float initialStartPos = rainChartViewHolder.rainBarChart.
                                getViewPortHandler().getContentRect().left - (verticalDividerWidth / 2);

                        int offsetBottom = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetBottom();
                        int offsetTop = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetTop();
                        ChartsExtendedAdapter.removeTaggedViews(rainChartViewHolder.chartMainContainer, VERTICAL_DIVIDER_TAG);
                        if (groupCount > 0) {
                            // Columns split the content width evenly. Content left 40, width 300
                            // and 3 days at density 2 give initialStartPos 39, groupWidth 100 and
                            // dividers at x 139 and 239. Starting i at 1 and stopping before
                            // groupCount leaves the two border edges without dividers.
                            float groupWidth = rainChartViewHolder.rainBarChart.getViewPortHandler().getContentRect().width() / groupCount;
                            for (int i = 1; i < groupCount; i++) {
                                // groupSpace is 0, so scaleX and scaleConvert are 0 and the label
                                // position reduces to initialStartPos + i * groupWidth.
                                float scaleX = groupSpace * groupWidth;
                                float scaleConvert = scaleX / 100;
                                float startPosition = i * groupWidth;
                                float labelPosition = initialStartPos + startPosition + (scaleConvert / 2);
                                // Dividers from an earlier bind are removed above, so each bind
                                // adds its own set once.
                                View divider = getVerticalDivider(context, offsetBottom, offsetTop);
                                rainChartViewHolder.chartMainContainer.addView(divider);
                                divider.setX(labelPosition);
                            }
                        }

                        // Removing before adding keeps a single gradient view across rebinds; on
                        // the first pass it is not yet a child. Index 0 makes it the container's
                        // first child, so it draws beneath the chart.
                        rainChartViewHolder.chartContainer.removeView(rainChartViewHolder.gradientIMG);
                        rainChartViewHolder.chartContainer.addView(rainChartViewHolder.gradientIMG, 0);
                        RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) rainChartViewHolder.gradientIMG.getLayoutParams();
                        // Sized to the plot area plus the top offset: content 300 x 120 with
                        // offsetTop 20 gives a 300 x 140 image with a 20 px top margin.
                        gradientParams.width = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().getContentRect().width();
                        gradientParams.height = (int) rainChartViewHolder.
                                rainBarChart.getViewPortHandler().getContentRect().height() +
                                (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetTop();
                        gradientParams.topMargin = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetTop();
                        gradientParams.bottomMargin = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetBottom();
                        rainChartViewHolder.gradientIMG.setLayoutParams(gradientParams);
                        // Uses the same horizontal origin as the dividers, so the backdrop lines
                        // up with them.
                        rainChartViewHolder.gradientIMG.setX(initialStartPos);

                        // Indents the title by the chart's left and right offsets so it lines up
                        // with the plot area rather than the chart edges.
                        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) rainChartViewHolder.rainChartTV.getLayoutParams();
                        titleParams.leftMargin = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetLeft();
                        titleParams.rightMargin = (int) rainChartViewHolder.rainBarChart.getViewPortHandler().offsetRight();
                        rainChartViewHolder.rainChartTV.setLayoutParams(titleParams);

                        // Made visible at the end of the same callback, after every placement step
                        // has run.
                        rainChartViewHolder.chartMainContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (getItemViewType(position) == ViewType.TEMPERATURE_CHART.ordinal()) {
            MeteoGraphData item = (MeteoGraphData) items.get(position);
            final TemperatureChartViewHolder temperatureChartViewHolder = (TemperatureChartViewHolder) holder;
            String temperatureUnit;
            String finalTitle;
            // The title shows "(°F)" in place of the description only when the preference equals
            // "f" in any case. Any other value, including the default "c", keeps the description.
            if (pref != null) {
                temperatureUnit = pref.getString("temp_unit", "c");
                if (temperatureUnit.equalsIgnoreCase("f")) {
                    finalTitle = item.getNome() + " (°F)";
                } else {
                    finalTitle = item.getNome() + " " + item.getDescrizione();
                }
            } else {
                finalTitle = item.getNome() + " " + item.getDescrizione();
            }
            temperatureChartViewHolder.temperatureChartTV.setText(finalTitle);
            // Like the rain formatter, it takes its labels from the first "temperatura" item in
            // the list.
            temperatureChartViewHolder.bottomXAxis.
                    setValueFormatter(new XAxisFormatterTemperatureChart());

            List<Entry> minTemperatureList = new ArrayList();
            ArrayList<Integer> minTemperatureColorList = new ArrayList<>();
            List<Entry> maxTemperatureList = new ArrayList();
            ArrayList<Integer> maxTemperatureColorList = new ArrayList<>();

            LinkedHashMap<String, String> tempMin = item.getTempMinMap();
            LinkedHashMap<String, String> tempMax = item.getTempMaxMap();

            // NaN marks that no value has been seen yet, so the first parsed value always becomes
            // the running extreme.
            float minValueMinTempChart = Float.NaN;
            float maxValueMaxTempChart = Float.NaN;
            if (tempMin != null && !tempMin.isEmpty()) {
                // x starts at 0.5 and steps by 1, which puts day k in the middle of column k..k+1,
                // between the dividers at whole x values and under its centred label.
                float x = 0.5f;
                float valueMinTemp;
                int tempColor;
                for (Map.Entry<String, String> data : tempMin.entrySet()) {
                    valueMinTemp = Float.valueOf(data.getValue());

                    // Conversion happens before the extreme is tracked, so axis bounds and plotted
                    // values share the displayed unit. A color is added per point only when
                    // preferences exist; otherwise both color lists stay empty.
                    if (pref != null) {
                        if (pref.getString("temp_unit", "c").equalsIgnoreCase("f")) {
                            valueMinTemp = TempUtils.convertCelsiusToFahrenheit(valueMinTemp);
                            tempColor = MeteoResourceUtil.getTemperatureValueColor(valueMinTemp, true);
                            minTemperatureColorList.add(tempColor);
                        } else {
                            tempColor = MeteoResourceUtil.getTemperatureValueColor(valueMinTemp, false);
                            minTemperatureColorList.add(tempColor);
                        }
                    }

                    if (Float.isNaN(minValueMinTempChart)) {
                        minValueMinTempChart = valueMinTemp;
                    } else if (valueMinTemp < minValueMinTempChart) {
                        minValueMinTempChart = valueMinTemp;
                    }

                    float y = valueMinTemp;

                    minTemperatureList.add(new Entry(x, y));
                    x++;
                }
            }

            if (tempMax != null && !tempMax.isEmpty()) {
                float x = 0.5f;
                float valueMaxTemp;
                int tempColor;
                // Mirrors the minimum loop over the maximum map, with its own x counter starting
                // again at 0.5.
                for (Map.Entry<String, String> data : tempMax.entrySet()) {
                    valueMaxTemp = Float.valueOf(data.getValue());

                    if (pref != null) {
                        if (pref.getString("temp_unit", "c").equalsIgnoreCase("f")) {
                            valueMaxTemp = TempUtils.convertCelsiusToFahrenheit(valueMaxTemp);
                            tempColor = MeteoResourceUtil.getTemperatureValueColor(valueMaxTemp, true);
                            maxTemperatureColorList.add(tempColor);
                        } else {
                            tempColor = MeteoResourceUtil.getTemperatureValueColor(valueMaxTemp, false);
                            maxTemperatureColorList.add(tempColor);
                        }
                    }

                    if (Float.isNaN(maxValueMaxTempChart)) {
                        maxValueMaxTempChart = valueMaxTemp;
                    } else if (valueMaxTemp > maxValueMaxTempChart) {
                        maxValueMaxTempChart = valueMaxTemp;
                    }

                    float y = valueMaxTemp;

                    maxTemperatureList.add(new Entry(x, y));
                    x++;
                }
            }

            // Both sets get identical styling: base-color line on the left axis, base-color
            // values, circle radius 5 with hole 4, and cubic curves at intensity 0.2. Only the
            // entries and the per-point circle colors differ.
            LineDataSet minTemperatureLineDataSet = new LineDataSet(minTemperatureList, "minTemperatures");

            minTemperatureLineDataSet.setColor(baseGraphColor);
            minTemperatureLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            minTemperatureLineDataSet.setLineWidth(TEMPERATURE_CHART_LINE_WIDTH);
            minTemperatureLineDataSet.setDrawIcons(false);
            minTemperatureLineDataSet.setDrawValues(true);
            minTemperatureLineDataSet.setValueTextColor(baseGraphColor);
            minTemperatureLineDataSet.setValueFormatter(new ValueFormatterTemperatureChart());
            minTemperatureLineDataSet.setValueTextSize(10f);
            minTemperatureLineDataSet.setDrawCircles(true);
            minTemperatureLineDataSet.setCircleColors(minTemperatureColorList);
            minTemperatureLineDataSet.setDrawCircleHole(true);
            minTemperatureLineDataSet.setCircleRadius(5f);
            minTemperatureLineDataSet.setCircleHoleRadius(4f);
            minTemperatureLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            minTemperatureLineDataSet.setCubicIntensity(TEMPERATURE_CHART_CUBIC_INTENSITY);

            LineDataSet maxTemperatureLineDataSet = new LineDataSet(maxTemperatureList, "maxTemperatures");

            maxTemperatureLineDataSet.setColor(baseGraphColor);
            maxTemperatureLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            maxTemperatureLineDataSet.setLineWidth(TEMPERATURE_CHART_LINE_WIDTH);
            maxTemperatureLineDataSet.setDrawIcons(false);
            maxTemperatureLineDataSet.setDrawValues(true);
            maxTemperatureLineDataSet.setValueTextColor(baseGraphColor);
            maxTemperatureLineDataSet.setValueFormatter(new ValueFormatterTemperatureChart());
            maxTemperatureLineDataSet.setValueTextSize(10f);
            maxTemperatureLineDataSet.setDrawCircles(true);
            maxTemperatureLineDataSet.setCircleColors(maxTemperatureColorList);
            maxTemperatureLineDataSet.setDrawCircleHole(true);
            maxTemperatureLineDataSet.setCircleRadius(5f);
            maxTemperatureLineDataSet.setCircleHoleRadius(4f);
            maxTemperatureLineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            maxTemperatureLineDataSet.setCubicIntensity(TEMPERATURE_CHART_CUBIC_INTENSITY);

            // The day count comes from the minimum list when it has entries, otherwise from the
            // maximum list. It drives both the axis range and the divider count.
            int xAxisElements = 0;
            if (minTemperatureList.size() > 0)
                xAxisElements = minTemperatureList.size();
            else if (maxTemperatureList.size() > 0)
                xAxisElements = maxTemperatureList.size();

            if (xAxisElements > 0) {
                temperatureChartViewHolder.bottomXAxis.setLabelCount(xAxisElements, false);
                temperatureChartViewHolder.bottomXAxis.setAxisMaximum(xAxisElements);
                temperatureChartViewHolder.bottomXAxis.setAxisMinimum(0f);
                // The Y range pads 5 units on each side of the extremes: minima down to 3 and
                // maxima up to 21 give an axis from -2 to 26.
                temperatureChartViewHolder.leftYAxis.setAxisMaximum(maxValueMaxTempChart + 5f);
                temperatureChartViewHolder.leftYAxis.setAxisMinimum(minValueMinTempChart - 5f);
                // Order matters. The maximum set is index 0 and the minimum set is index 1, and
                // TemperatureChartDataRenderer.drawValue moves only the labels of index 1.
                LineData data = new LineData(maxTemperatureLineDataSet, minTemperatureLineDataSet);
                data.setValueTextColor(baseGraphColor);
                // These LineData-wide calls apply the same formatter, color and size to both sets
                // again.
                data.setValueFormatter(new ValueFormatterTemperatureChart());
                data.setDrawValues(true);
                data.setValueTextSize(10f);
                temperatureChartViewHolder.temperatureLineChart.setData(data);
                temperatureChartViewHolder.temperatureLineChart.invalidate();
            }

            // Final copy for the listener. Unlike the rain branch, the listener is registered even
            // with no data: with a count of 0, no dividers are added but the gradient and title
            // are still placed.
            final int finalMaxTempList = xAxisElements;
            temperatureChartViewHolder.temperatureLineChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    temperatureChartViewHolder.temperatureLineChart.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    int verticalDividerWidth = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 1f, dm);

                    float contentRectWidth = temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().getContentRect().width();
                    float initialStartPos = temperatureChartViewHolder.temperatureLineChart.
                            getViewPortHandler().getContentRect().left - (verticalDividerWidth / 2);

                    int offsetBottom = (int) temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().offsetBottom();
                    int offsetTop = (int) temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().offsetTop();
                    ChartsExtendedAdapter.removeTaggedViews(temperatureChartViewHolder.chartMainContainer, VERTICAL_DIVIDER_TAG);
                    if (finalMaxTempList > 0) {
                        // Same even split as the rain chart, without the group-space term. Width
                        // 300 and 7 days give columns of about 42.9 px and six dividers.
                        float groupWidth = temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().getContentRect().width() / finalMaxTempList;
                        for (int i = 1; i < finalMaxTempList; i++) {
                            float startPosition = i * groupWidth;
                            float labelPosition = initialStartPos + startPosition;
                            View divider = getVerticalDivider(context, offsetBottom, offsetTop);
                            temperatureChartViewHolder.chartMainContainer.addView(divider);
                            divider.setX(labelPosition);
                        }
                    }

                    temperatureChartViewHolder.chartContainer.removeView(temperatureChartViewHolder.gradientIMG);
                    temperatureChartViewHolder.chartContainer.addView(temperatureChartViewHolder.gradientIMG, 0);
                    RelativeLayout.LayoutParams gradientParams = (RelativeLayout.LayoutParams) temperatureChartViewHolder.gradientIMG.getLayoutParams();
                    gradientParams.width = (int) temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().getContentRect().width();
                    gradientParams.height = (int) temperatureChartViewHolder.
                            temperatureLineChart.getViewPortHandler().getContentRect().height() +
                            (int) temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().offsetTop();
                    gradientParams.topMargin = offsetTop;
                    gradientParams.bottomMargin = offsetBottom;
                    temperatureChartViewHolder.gradientIMG.setLayoutParams(gradientParams);
                    temperatureChartViewHolder.gradientIMG.setX(initialStartPos);

                    LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) temperatureChartViewHolder.temperatureChartTV.getLayoutParams();
                    titleParams.leftMargin = (int) temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().offsetLeft();
                    titleParams.rightMargin = (int) temperatureChartViewHolder.temperatureLineChart.getViewPortHandler().offsetRight();
                    temperatureChartViewHolder.temperatureChartTV.setLayoutParams(titleParams);

                    temperatureChartViewHolder.chartMainContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Builds one divider matching the parent's height minus the chart's top and bottom offsets, so
     * it spans only the plot area. Width is 0.8dp truncated to pixels, for example (int) 2.0 = 2
     * at density 2.5. The params are RelativeLayout ones and the caller sets x after adding the
     * view.
     */
    private View getVerticalDivider(Context context, int offsetBottom, int offsetTop) {
        View view = new View(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, CHART_VERTICAL_DIVIDER_WIDTH, dm);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.bottomMargin = offsetBottom;
        params.topMargin = offsetTop;
        view.setLayoutParams(params);
        view.setBackgroundColor(baseGraphColor);
        // The shared tag lets the next bind find and clear this divider.
        view.setTag(VERTICAL_DIVIDER_TAG);

        return view;
    }

    /**
     * Looks up the layout's views and configures the bar chart once per holder. It reads
     * isFromHomeWidget and baseGraphColor as they are when the holder is built.
     */
    private class RainChartViewHolder extends RecyclerView.ViewHolder {
        private BarChart rainBarChart;
        private RelativeLayout chartContainer;
        private RelativeLayout chartMainContainer;
        private ImageView gradientIMG;
        private XAxis bottomXAxis;
        private YAxis leftYAxis;
        private TextView rainChartTV;

        public RainChartViewHolder(View view) {
            super(view);

            rainChartTV = (TextView) view.findViewById(R.id.rain_chart_tv);
            chartMainContainer = (RelativeLayout) view.findViewById(R.id.chart_main_container);
            // Click handling is attached only in widget mode; elsewhere this adapter puts no
            // listener on the container.
            if (isFromHomeWidget) {
                chartMainContainer.setOnClickListener(view1 -> {
                    if (chartClickListener != null)
                        chartClickListener.onClick();
                });
            }
            chartContainer = (RelativeLayout) view.findViewById(R.id.chart_container);

            // The cast requires the resource to be a gradient shape; any other drawable type
            // throws ClassCastException here.
            GradientDrawable gradientDrawable =
                    (GradientDrawable) ResourcesCompat.getDrawable(view.getContext().getResources(), R.drawable.chart_rain_gradient_bg, null);

            // Created in code and not attached here; the bind's layout callback inserts it behind
            // the chart.
            gradientIMG = new ImageView(view.getContext());
            gradientIMG.setImageDrawable(gradientDrawable);

            rainBarChart = (BarChart) view.findViewById(R.id.rain_chart);
            rainBarChart.setDrawGridBackground(false);
            rainBarChart.getLegend().setEnabled(false);
            rainBarChart.setDescription(null);
            // Touch and drag are off, so the chart neither pans nor highlights values.
            rainBarChart.setTouchEnabled(false);
            rainBarChart.setDragEnabled(false);
            rainBarChart.setDrawBorders(true);
            rainBarChart.setBorderColor(baseGraphColor);
            rainBarChart.setBorderWidth(AXIS_LINE_WIDTH);
            // The left axis draws only its line: labels, grid and zero line are off, values start
            // at 0 and a count of 4 labels is forced.
            leftYAxis = rainBarChart.getAxisLeft();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setDrawGridLines(false);
                leftYAxis.setGridColor(baseGraphColor);
                leftYAxis.setDrawZeroLine(false);
                leftYAxis.setDrawAxisLine(true);
                leftYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                leftYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                leftYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                leftYAxis.setAxisLineColor(baseGraphColor);
                leftYAxis.setAxisMinimum(0f);
                leftYAxis.setLabelCount(RAIN_CHART_GROUP_ITEM_NUMBER + 3, true);
                leftYAxis.setTextColor(baseGraphColor);
                leftYAxis.setSpaceTop(RAIN_CHART_SPACE_TOP);
            }
            // The right axis draws only its line, giving a matching edge on the other side.
            YAxis rightYAxis = rainBarChart.getAxisRight();
            if (rightYAxis != null) {
                rightYAxis.setEnabled(true);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                rightYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                rightYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                rightYAxis.setAxisLineColor(baseGraphColor);
                rightYAxis.setAxisMinimum(0f);
                rightYAxis.setSpaceTop(RAIN_CHART_SPACE_TOP);
            }

            // Labels are centred between axis steps and turned into day numbers by the formatter
            // set at bind time. The minimum is fixed at 0 here, and the maximum is set per bind.
            bottomXAxis = rainBarChart.getXAxis();
            if (bottomXAxis != null) {
                bottomXAxis.
                        setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomXAxis.setEnabled(true);
                bottomXAxis.setDrawGridLines(false);
                bottomXAxis.setGridColor(baseGraphColor);
                bottomXAxis.setDrawAxisLine(true);
                bottomXAxis.setDrawLabels(true);
                bottomXAxis.setCenterAxisLabels(true);
                bottomXAxis.setTextColor(baseGraphColor);
                bottomXAxis.setTextSize(12);
                bottomXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                bottomXAxis.setAxisLineColor(baseGraphColor);
                bottomXAxis.setAxisMinimum(0);
                bottomXAxis.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * Same view lookups and axis setup as the rain holder, plus the custom renderer for circles
     * and value labels. The left axis minimum of 0 set here is replaced at bind whenever there is
     * data.
     */
    private class TemperatureChartViewHolder extends RecyclerView.ViewHolder {
        private LineChart temperatureLineChart;
        private RelativeLayout chartContainer;
        private RelativeLayout chartMainContainer;
        private ImageView gradientIMG;
        private XAxis bottomXAxis;
        private YAxis leftYAxis;
        private TextView temperatureChartTV;

        public TemperatureChartViewHolder(View view) {
            super(view);

            chartMainContainer = (RelativeLayout) view.findViewById(R.id.chart_main_container);
            if (isFromHomeWidget) {
                chartMainContainer.setOnClickListener(view1 -> {
                    if (chartClickListener != null)
                        chartClickListener.onClick();
                });
            }
            chartContainer = (RelativeLayout) view.findViewById(R.id.chart_container);
            temperatureChartTV = (TextView) view.findViewById(R.id.temperature_chart_tv);

            GradientDrawable gradientDrawable =
                    (GradientDrawable) ResourcesCompat.getDrawable(view.getContext().getResources(), R.drawable.chart_temperature_gradient_bg, null);

            gradientIMG = new ImageView(view.getContext());
            gradientIMG.setImageDrawable(gradientDrawable);

            temperatureLineChart = (LineChart) view.findViewById(R.id.temperature_chart);
            temperatureLineChart.setDrawGridBackground(false);
            temperatureLineChart.getLegend().setEnabled(false);
            temperatureLineChart.setDescription(null);
            temperatureLineChart.setTouchEnabled(false);
            temperatureLineChart.setDragEnabled(false);
            temperatureLineChart.setDrawBorders(true);
            temperatureLineChart.setBorderColor(baseGraphColor);
            temperatureLineChart.setBorderWidth(AXIS_LINE_WIDTH);
            // Replaces the default line renderer. It is built with this chart's own animator and
            // view port handler, so its pixel transforms match the chart.
            temperatureLineChart.setRenderer(new ChartsAdapter.TemperatureChartDataRenderer(temperatureLineChart,
                    temperatureLineChart.getAnimator(),
                    temperatureLineChart.getViewPortHandler()));

            leftYAxis = temperatureLineChart.getAxisLeft();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setDrawGridLines(false);
                leftYAxis.setDrawZeroLine(false);
                leftYAxis.setDrawAxisLine(true);
                leftYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                leftYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                leftYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                leftYAxis.setAxisLineColor(baseGraphColor);
                leftYAxis.setAxisMinimum(0f);
                leftYAxis.setLabelCount(RAIN_CHART_GROUP_ITEM_NUMBER + 3, true);
                leftYAxis.setTextColor(baseGraphColor);
            }
            YAxis rightYAxis = temperatureLineChart.getAxisRight();
            if (rightYAxis != null) {
                rightYAxis.setEnabled(true);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                rightYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                rightYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                rightYAxis.setAxisLineColor(baseGraphColor);
                rightYAxis.setAxisMinimum(0f);
                rightYAxis.setSpaceTop(RAIN_CHART_SPACE_TOP);
            }

            bottomXAxis = temperatureLineChart.getXAxis();
            if (bottomXAxis != null) {
                bottomXAxis.
                        setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomXAxis.setEnabled(true);
                bottomXAxis.setDrawGridLines(false);
                bottomXAxis.setGridColor(baseGraphColor);
                bottomXAxis.setDrawAxisLine(true);
                bottomXAxis.setDrawLabels(true);
                bottomXAxis.setCenterAxisLabels(true);
                bottomXAxis.setTextColor(baseGraphColor);
                bottomXAxis.setTextSize(12);
                bottomXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                bottomXAxis.setAxisLineColor(baseGraphColor);
                bottomXAxis.setAxisMinimum(0);
                bottomXAxis.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * Prints zero as "0" and anything else as Java's float text, so 2.5 gives "2.5" and 3 gives
     * "3.0". Negative zero also compares equal to 0f and prints "0".
     */
    private class ValueFormatterRainChart implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == 0f)
                return "0";
            else
                return String.valueOf(value);
        }
    }

    /**
     * Drops the fraction with an int cast, which truncates toward zero: 12.7 prints "12°" and -3.4
     * prints "-3°". Any value between -1 and 1 prints "0°".
     */
    private class ValueFormatterTemperatureChart implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == 0f)
                return "" + "0°";
            else
                return String.valueOf((int) value) + "°";
        }
    }

    /**
     * Binds the day labels to the first list item with id "tempo", scanning from the start each
     * time it is constructed. If no item matches, the inherited field stays null.
     */
    private class XAxisFormatterRainChart extends XAxisDayOfMonthFormatter {
        public XAxisFormatterRainChart() {
            super();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MeteoGraphData) {
                    MeteoGraphData item = (MeteoGraphData) items.get(i);
                    if (item.getId().equals("tempo")) {
                        meteoGraphData = item;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same scan as the rain formatter, but for the first item with id "temperatura".
     */
    private class XAxisFormatterTemperatureChart extends XAxisDayOfMonthFormatter {

        public XAxisFormatterTemperatureChart() {
            super();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MeteoGraphData) {
                    MeteoGraphData item = (MeteoGraphData) items.get(i);
                    if (item.getId().equals("temperatura")) {
                        meteoGraphData = item;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Maps an axis value to a day label: the value is truncated to an index, looked up as a string
     * key in the item's days map, and reduced to its trailing run of digits.
     */
    private class XAxisDayOfMonthFormatter implements IAxisValueFormatter {
        MeteoGraphData meteoGraphData;

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Truncation maps a centred label at 2.5 to key "2".
            int index = (int) value;
            String dayString = (String) meteoGraphData.getDaysMap().get(String.valueOf(index));
            try {
                // The pattern must match the whole string: non-digits followed by digits up to the
                // end. "Mon 12" yields "12", while "12 Mon" or a string without digits yields "".
                // A null day string throws inside the try and also yields "".
                Pattern pattern = Pattern.compile("\\D*(\\d+)");
                Matcher matcher = pattern.matcher(dayString);
                if (matcher.matches())
                    return matcher.group(1);
            } catch (Exception e) {
            }
            return "";
        }
    }

    /**
     * Line renderer that draws circles from cached bitmaps, one per circle color, and draws the
     * value labels of the second data set lower.
     */
    private class TemperatureChartDataRenderer extends LineChartRenderer {

        public TemperatureChartDataRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);

        }

        /**
         * One cache per data set object. Each bind creates new LineDataSet objects, so each bind's
         * sets get their own caches.
         */
        private HashMap<IDataSet, DataSetImageCache> mImageCaches = new HashMap<>();
        /**
         * Reused for each point's value-to-pixel transform, so no array is allocated per circle.
         */
        private float[] mCirclesBuffer = new float[2];

        /**
         * Draws the circles of every visible data set from cached bitmaps.
         *
         * @param canvas
         */
        @Override
        protected void drawCircles(Canvas canvas) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            // Each y value is scaled by the animator's vertical phase, which is 1 when no
            // animation is running.
            float phaseY = mAnimator.getPhaseY();
            mCirclesBuffer[0] = 0f;
            mCirclesBuffer[1] = 0f;
            List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

            for (int i = 0; i < dataSets.size(); i++) {

                ILineDataSet dataSet = dataSets.get(i);

                if (!dataSet.isVisible() || !dataSet.isDrawCirclesEnabled() ||
                        dataSet.getEntryCount() == 0) {
                    continue;
                }

                // initialize the buffers
                mCirclePaintInner.setColor(dataSet.getCircleHoleColor());

                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                mXBounds.set(mChart, dataSet);
                float circleRadius = dataSet.getCircleRadius();
                float circleHoleRadius = dataSet.getCircleHoleRadius();
                // A hole is drawn only when enabled and its radius lies strictly between 0 and the
                // outer radius; this adapter's 5 and 4 qualify. The hole is transparent only when
                // its color is COLOR_NONE.
                boolean drawCircleHole = dataSet.isDrawCircleHoleEnabled() &&
                        circleHoleRadius < circleRadius &&
                        circleHoleRadius > 0.f;
                boolean drawTransparentCircleHole = drawCircleHole &&
                        dataSet.getCircleHoleColor() == ColorTemplate.COLOR_NONE;

                DataSetImageCache imageCache;
                if (mImageCaches.containsKey(dataSet)) {
                    imageCache = mImageCaches.get(dataSet);
                } else {
                    imageCache = new DataSetImageCache();
                    mImageCaches.put(dataSet, imageCache);
                }

                // only fill the cache with new bitmaps if a change has been detected
                if (imageCache.init(dataSet)) {
                    imageCache.fill(dataSet, drawCircleHole, drawTransparentCircleHole);
                }

                // The visible entry range is inclusive at both ends: min 2 with range 4 walks
                // indices 2 through 6.
                int boundsRangeCount = mXBounds.range + mXBounds.min;

                for (int j = mXBounds.min; j <= boundsRangeCount; j++) {

                    Entry e = dataSet.getEntryForIndex(j);

                    if (e == null)
                        break;

                    mCirclesBuffer[0] = e.getX();
                    mCirclesBuffer[1] = e.getY() * phaseY;

                    trans.pointValuesToPixel(mCirclesBuffer);

                    // Entries are walked in x order, so the first point past the right edge ends
                    // the loop. Points left of the view or outside its height are only skipped.
                    if (!mViewPortHandler.isInBoundsRight(mCirclesBuffer[0]))
                        break;

                    // skip circles outside the bounds
                    if (!mViewPortHandler.isInBoundsLeft(mCirclesBuffer[0]) ||
                            !mViewPortHandler.isInBoundsY(mCirclesBuffer[1]))
                        continue;

                    // Index j is taken modulo the color count, so colors repeat when a set has
                    // fewer colors than entries.
                    Bitmap circleBitmap = imageCache.getBitmap(j);

                    if (circleBitmap != null) {
                        // The circle is drawn centred at (radius, radius) inside its bitmap, so
                        // offsetting by the radius puts the circle's centre on the point.
                        canvas.drawBitmap(circleBitmap, mCirclesBuffer[0] - circleRadius, mCirclesBuffer[1] - circleRadius, null);
                    }
                }
            }
        }

        @Override
        public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry, int dataSetIndex, float x, float y, int color) {
            mValuePaint.setColor(color);
            c.drawText(formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler), x, dataSetIndex == 1 ? y + Dips.parseDP(25) : y, mValuePaint);
        }

        /**
         * Owns one bitmap per circle color of a data set. init sizes the array, fill draws into
         * it, and getBitmap serves the bitmaps to drawCircles.
         */
        private class DataSetImageCache {

            private Bitmap[] circleBitmaps;
            private Path mCirclePathBuffer = new Path();

            /**
             * Fills the cached circle bitmaps of the given DataSet,
             * one for each circle color.
             *
             * @param set
             */
            protected void fill(ILineDataSet set, boolean drawCircleHole, boolean drawTransparentCircleHole) {

                // Each color gets a new bitmap (int)(radius * 2.1) pixels on a side: radius 10
                // gives 21 x 21. The outer disc is painted white and the hole, when drawn, uses
                // the point's color, so each point is a colored dot inside a white ring.
                int colorCount = set.getCircleColorCount();
                float circleRadius = set.getCircleRadius();
                float circleHoleRadius = set.getCircleHoleRadius();

                for (int i = 0; i < colorCount; i++) {

                    Bitmap.Config conf = Bitmap.Config.ARGB_4444;
                    Bitmap circleBitmap = Bitmap.createBitmap((int) (circleRadius * 2.1), (int) (circleRadius * 2.1), conf);

                    Canvas canvas = new Canvas(circleBitmap);
                    circleBitmaps[i] = circleBitmap;
                    mRenderPaint.setColor(Color.WHITE);
                    mCirclePaintInner.setColor(set.getCircleColor(i));

                    // An outer clockwise circle and an inner counter-clockwise circle in one path
                    // leave the centre unfilled under the path's default winding fill rule.
                    if (drawTransparentCircleHole) {
                        // Begin path for circle with hole
                        mCirclePathBuffer.reset();

                        mCirclePathBuffer.addCircle(
                                circleRadius,
                                circleRadius,
                                circleRadius,
                                Path.Direction.CW);

                        // Cut hole in path
                        mCirclePathBuffer.addCircle(
                                circleRadius,
                                circleRadius,
                                circleHoleRadius,
                                Path.Direction.CCW);

                        // Fill in-between
                        canvas.drawPath(mCirclePathBuffer, mRenderPaint);
                    } else {

                        // Fill circle
                        canvas.drawCircle(
                                circleRadius,
                                circleRadius,
                                circleRadius,
                                mRenderPaint);

                        if (drawCircleHole) {
                            canvas.drawCircle(
                                    circleRadius,
                                    circleRadius,
                                    circleHoleRadius,
                                    mCirclePaintInner);
                        }
                    }
                }
            }

            /**
             * Returns the cached Bitmap at the given index.
             *
             * @param index
             */
            protected Bitmap getBitmap(int index) {
                // The modulo maps any entry index to a color slot: 3 colors and index 7 give
                // bitmap 1.
                return circleBitmaps[index % circleBitmaps.length];
            }

            /**
             * Initializes the buffer; returns true if it was (re)created.
             *
             * @param set
             */
            protected boolean init(ILineDataSet set) {
                // Only the color count is compared. An existing array of the same length is kept
                // with its bitmaps, and fill is then skipped.
                int size = set.getCircleColorCount();
                boolean changed = false;

                if (circleBitmaps == null) {
                    circleBitmaps = new Bitmap[size];
                    changed = true;
                } else if (circleBitmaps.length != size) {
                    circleBitmaps = new Bitmap[size];
                    changed = true;
                }

                return changed;
            }
        }
    }

    /**
     * Swaps the list reference only; rows refresh after one of the adapter's notify calls.
     * Formatters search the new list the next time a bind builds them.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * Affects holders created afterwards and every later bind. Holders already built keep their
     * click handling and their constructor-time colors.
     */
    public void setFromHomeWidget(boolean fromHomeWidget) {
        isFromHomeWidget = fromHomeWidget;
    }

    public void setChartClickListener(ChartClickListener chartClickListener) {
        this.chartClickListener = chartClickListener;
    }
}
