/*
 * Renders a list of MeteoGraphData items as wide weather charts in a RecyclerView: grouped rain
 * bars, temperature, humidity and pressure lines, and a row of wind cells. getItemViewType maps
 * each item's id string to a ViewType ordinal, and onCreateViewHolder inflates the matching layout
 * and holder. Each holder's constructor sizes its chart to the screen width plus a fixed dp width
 * and configures its axes once. onBindViewHolder flattens the item's day-keyed data map into
 * entries, sets axis ranges and draws its own left-side value labels; for rain, temperature,
 * humidity and pressure it then posts a short delayed Runnable that places gradient backgrounds,
 * day dividers and overlay views using the chart's laid-out viewport. Views added while binding
 * carry one shared tag object, so a later bind on a recycled holder can remove them first, and
 * temperatures switch to Fahrenheit when the "temp_unit" preference is "f".
 */
package com.calterel.android.calterel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MeteoGraphData;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.TempUtils;
import com.calterel.android.calterel.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for the RecyclerView
 *
 */
@SuppressWarnings({"AlibabaAvoidManuallyCreateThread", "AlibabaLowerCamelCaseVariableNaming"})
public class ChartsExtendedAdapter extends RecyclerView.Adapter {
    private static final int RAIN_CHART_GROUP_ITEM_NUMBER = 4;
    private static final int TEMPERATURE_CHART_GROUP_ITEM_NUMBER = 4;
    // The wind branch of onBindViewHolder accepts a day only when its speed, direction and image
    // lists each hold exactly this many samples. The rain icon rows and the wind day labels group
    // samples by the literal 4, so they match this value only while it stays 4.
    private static final int WIND_CHART_GROUP_ITEM_NUMBER = 4;

    // Ordinals double as RecyclerView view-type ints. RecyclerView.Adapter.getItemViewType returns
    // 0 by default, so an item this adapter does not recognise lands on NO_DATA only because
    // NO_DATA is declared first; reordering the constants changes which holder such items get.
    public enum ViewType {
        NO_DATA,
        RAIN_CHART,
        TEMPERATURE_CHART,
        WIND_CHART,
        HUMIDITY_CHART,
        PRESSURE_CHART
    }

    // Width in dp of the day dividers built by getVerticalDivider, which turns it into pixels.
    private static final float CHART_VERTICAL_DIVIDER_WIDTH = 0.8f;

    // Marks the views added on bind, so a later bind can remove them before adding new ones.
    private static final Object CHART_OVERLAY_TAG = new Object();

    // Shared line width for every chart axis line and for the rain chart border.
    private static final float AXIS_LINE_WIDTH = 1f;
    // Minimum and maximum Y axis width are the same value, which pins both Y axes of each chart
    // holder to a single width.
    private static final float AXIS_LINE_MIN_WIDTH = 30f;
    private static final float AXIS_LINE_MAX_WIDTH = 30f;

    // gradient charts constants
    private static final int CHART_WIDTH = 1000; //dp
    private static final float CUBIC_INTENSITY = 0.2f;
    // Top and bottom viewport offsets passed to setViewPortOffsets in the rain, temperature,
    // humidity and pressure holders; computed once when the class loads. Bind code reuses them so
    // gradients, dividers and the rain top container line up with the chart content area.
    private static final int CHART_TOP_OFFSET = Dips.parseDP(10);
    private static final int CHART_BOTTOM_OFFSET = Dips.parseDP(20);

    // temperature chart constants
    private static final int TEMPERATURE_CHART_WIDTH = 1000; //dp
    // Padding added below the lowest and above the highest temperature when the left axis range is
    // set on bind; with readings from 2 to 18 the axis runs from -2.8 to 22.
    private static final float TEMPERATURE_CHART_BOTTOM_SPACE = 4.8f;
    private static final float TEMPERATURE_CHART_TOP_SPACE = 4;
    // Text size of the left-side value labels of all charts and of the per-day max and min
    // temperature labels.
    private static final float TEMPERATURE_MAX_AND_MIN_LABELS_TEXT_SIZE = 12;
    private static final float TEMPERATURE_CHART_LINE_WIDTH = 2f;
    private static final float TEMPERATURE_CUBIC_INTENSITY = 0.2f;

    //rain chart constants
    private static final int RAIN_CHART_WIDTH = 1000; //dp
    // Passed to setSpaceTop on the rain right axis and on both temperature axes.
    private static final float RAIN_CHART_SPACE_TOP = 10f;
    // Added to the largest rain value to get the rain left axis maximum, so the tallest bar stays
    // below the top edge; a largest value of 12.6 gives a maximum of 18.0.
    private static final float RAIN_CHART_TOP_VALUE_DELTA = 5.4f;
    // Text size of the bottom X axis labels and of the wind chart day labels.
    private static final float CHART_BOTTOM_AXIS_TEXT_SIZE = 13f;

    // wind chart constants
    private static final int WIND_CHART_WIDTH = 1000; //dp
    private static final float WIND_CHART_LINE_WIDTH = 2f;

    // humidity chart constants
    private static final int HUMIDITY_CHART_WIDTH = 1000; //dp
    private static final float HUMIDITY_CHART_LINE_WIDTH = 2f;
    private static final float HUMIDITY_CUBIC_INTENSITY = 0.2f;

    // pressure chart constants
    private static final int PRESSURE_CHART_WIDTH = 1000; //dp
    // Pressure axis padding above the highest and below the lowest reading; readings from 1008 to
    // 1020 give an axis from 1004.5 to 1023.
    private static final float PRESSURE_CHART_TOP_SPACE = 3f;
    private static final float PRESSURE_CHART_BOTTOM_SPACE = 3.5f;
    private static final float PRESSURE_CHART_LINE_WIDTH = 2f;
    private static final float PRESSURE_CUBIC_INTENSITY = 0.2f;

    // Dash length and gap for the dashed horizontal grid lines of the rain, temperature, humidity
    // and pressure left Y axes.
    private static final float DASHED_LINE_LENGTH = 3f;
    private static final float DASHED_LINE_SPACE = 3f;

    // Delay of the Runnables posted on bind. They read the chart's content rect and viewport
    // offsets, which depend on layout, so that work runs after the bind call returns instead of
    // inside it.
    private static final long CHART_UPDATE_DELAY = 10; //ms

    private Context context;
    // Raw list shared with the caller by reference; getItemCount tolerates null, while
    // getItemViewType and onBindViewHolder index into it directly and expect a valid position.
    private ArrayList items;

    // The list is held by reference; items must be MeteoGraphData for onBindViewHolder, which
    // casts every non-null entry bound to a chart holder.
    public ChartsExtendedAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    private static int getChartBottomOffset() {
        return CHART_BOTTOM_OFFSET;
    }

    private static int getChartTopOffset() {
        return CHART_TOP_OFFSET;
    }

    // Walks children from last to first so removing one never shifts the index of a child still to
    // be visited. Matching is by reference (==), so only views whose tag is the exact object
    // passed in are removed; views with any other tag or none stay in the group.
    static void removeTaggedViews(ViewGroup group, Object tag) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i).getTag() == tag) {
                group.removeViewAt(i);
            }
        }
    }

    /**
     * Create the vertical divider
     *
     * @param context       The context
     * @param bottomMargin  The bottom margin
     * @param topMargin     The top margin
     *
     * @return The vertical divider
     */
    private View getVerticalDivider(
            Context context,
            int bottomMargin,
            int topMargin
    ) {
        // Builds one day separator: a view 0.8 dp wide, full parent height minus the given
        // margins, coloured like the base text. Its RelativeLayout params mean it is meant for a
        // RelativeLayout parent; the caller positions it with setX after adding it, and the
        // overlay tag lets the next bind remove it.
        View divider = new View(context);

        // applyDimension returns a float pixel width that the cast truncates; at density 3, 0.8 dp
        // is 2.4 px and becomes 2 px.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CHART_VERTICAL_DIVIDER_WIDTH, context.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.bottomMargin = bottomMargin;
        params.topMargin = topMargin;
        divider.setLayoutParams(params);
        divider.setBackgroundColor(ThemeUtils.getTextBaseColor(context));
        divider.setTag(CHART_OVERLAY_TAG);

        return divider;
    }

    /**
     *  Set the left container texts for the temperature or humidity or rain or pressure charts
     *
     * @param context                   The context
     * @param leftContainer             The left container used for the labels
     * @param leftContainerHeightDips   The left container height
     * @param topOffsetDips             The Y offset of the first label
     * @param sequence                  The labels values
     */
    private void setLeftContainerTexts(
            Context context,
            RelativeLayout leftContainer,
            float leftContainerHeightDips,
            float topOffsetDips,
            String... sequence
    ) {
        // Labels from an earlier bind are removed before anything else, so repeated binds on one
        // container never stack labels.
        removeTaggedViews(leftContainer, CHART_OVERLAY_TAG);
        // A null or empty sequence only clears the old labels and adds none.
        if (sequence != null && sequence.length > 0) {
            float Y = topOffsetDips;
            // Each label gets an equal share of the given height: with a height of 200 and four
            // values the interval is 50, and labels sit at topOffset, +50, +100 and +150, in the
            // order passed, which callers give from largest value down.
            float leftContainerChildsVerticalInterval = leftContainerHeightDips / sequence.length;
            for (int i = 0; i < sequence.length; i++) {
                TextView label = new TextView(context);
                label.setTextColor(ThemeUtils.getTextBaseColor(context));
                label.setTextSize(TEMPERATURE_MAX_AND_MIN_LABELS_TEXT_SIZE);
                label.setLines(1);
                label.setGravity(Gravity.CENTER);
                // Each value gets a trailing dash so it reads as a tick pointing toward the chart.
                label.setText(sequence[i] + " -");
                label.setTag(CHART_OVERLAY_TAG);
                leftContainer.addView(label);
                int labelHeight = 0;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) label.getLayoutParams();
                // addView has just given the label RelativeLayout params, so they can be changed
                // in place; aligning them to the parent's right edge keeps the labels against the
                // container's right side.
                if (params != null) {
                    labelHeight = params.height;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                label.setY(Y - (labelHeight / 2));
                Y = Y + leftContainerChildsVerticalInterval;
            }
        }
    }

    // Null and empty lists both report zero rows, so nothing is bound until a list with items is
    // set.
    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty())
            return 0;
        return items.size();
    }

    // Only MeteoGraphData items are matched, by exact id string: "tempo" gives the rain chart,
    // "temperatura" the temperature chart, "umidita" humidity, "vento" wind and "pressione"
    // pressure. Any other item or id falls through to the default type 0, which onCreateViewHolder
    // turns into an empty placeholder.
    @Override
    public int getItemViewType(int position){
        if (items.get(position) instanceof MeteoGraphData) {
            MeteoGraphData meteoGraphData = (MeteoGraphData) items.get(position);
            if(meteoGraphData.getId().equals("tempo")){
                return ViewType.RAIN_CHART.ordinal();
            } else if(meteoGraphData.getId().equals("temperatura")){
                return ViewType.TEMPERATURE_CHART.ordinal();
            } else if(meteoGraphData.getId().equals("umidita")){
                    return ViewType.HUMIDITY_CHART.ordinal();
            } else if(meteoGraphData.getId().equals("vento")){
                    return ViewType.WIND_CHART.ordinal();
            } else if(meteoGraphData.getId().equals("pressione")){
                    return ViewType.PRESSURE_CHART.ordinal();
            }
        }
        return super.getItemViewType(position);
    }

    // Placeholder holders and null items are skipped. For chart holders the title is set first
    // from getNome and getDescrizione; each branch is chosen by calling getItemViewType again, so
    // the holder subclass cast in that branch matches the type onCreateViewHolder built for the
    // position.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.get(position) != null && holder instanceof ChartViewHolder) {
            Context context = holder.itemView.getContext();
            final ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
            final MeteoGraphData meteoGraphData = (MeteoGraphData) items.get(position);
            String chartTitle = meteoGraphData.getNome() + " " + meteoGraphData.getDescrizione();
            chartViewHolder.chartTV.setText(chartTitle);
            if (getItemViewType(position) == ViewType.RAIN_CHART.ordinal()) {
                final RainChartViewHolder rainChartViewHolder = (RainChartViewHolder) holder;

                // A new formatter is installed on each bind so the axis labels read the days of
                // the item bound now, not those of an earlier item on this recycled holder.
                final XAxis bottomXAxis = RainChartViewHolder.getBottomXAxis(rainChartViewHolder);
                bottomXAxis.setValueFormatter(new XAxisFormatterRainChart(meteoGraphData));

                // entryGroups keeps one entry list per accepted day, and weatherIconArray gathers
                // all icon names of those days in day order for the icon rows drawn later.
                ArrayList<List<BarEntry>> entryGroups = new ArrayList<>();
                ArrayList<IBarDataSet> dataSets = null;
                ArrayList weatherIconArray = new ArrayList();
                // maxGroupValue starts as NaN to mean no value seen yet; value is the X position
                // of the next bar and is not reset between days.
                float maxGroupValue = Float.NaN;
                float value = 0.13f; // default start value
                // The data map is read by the string keys "0", "1", ... below its size, so a key
                // at or above the size is never read and a missing key yields null. Each day's
                // list holds the icon names at element 0 and the precipitation strings at element
                // 1.
                for (int i = 0; i < meteoGraphData.getDataMap().size(); i++) {
                    ArrayList arrayList = meteoGraphData.getDataMap().get(String.valueOf(i));
                    // Days with fewer than two lists are skipped and take no X space, so the next
                    // accepted day's bars continue from the current position.
                    if (arrayList!= null && arrayList.size() > 1) {
                        ArrayList iconsArray = (ArrayList) arrayList.get(0);

                        for(int j=0; j < iconsArray.size(); ++j) {
                            weatherIconArray.add(iconsArray.get(j));
                        }

                        ArrayList precipArray = (ArrayList) arrayList.get(1);
                        List<BarEntry> entries = new ArrayList<>();

                        float itemValue;
                        for (int j = 0; j < precipArray.size(); j++) {
                            // Values arrive as strings; Float.valueOf throws NumberFormatException
                            // on text that is not a number, which ends the bind with an exception.
                            itemValue = Float.valueOf((String) precipArray.get(j));
                            // Running maximum over all days; the NaN branch takes the very first
                            // value.
                            if (!Float.isNaN(maxGroupValue) && itemValue > maxGroupValue) {
                                maxGroupValue = itemValue;
                            } else if (Float.isNaN(maxGroupValue)) {
                                maxGroupValue = itemValue;
                            }
                            entries.add(new BarEntry(value, itemValue));
                            // With four bars per day and a 0.25 step, each day spans one X unit:
                            // day 0 bars at 0.13, 0.38, 0.63 and 0.88, day 1 at 1.13, 1.38 and so
                            // on, so bars stay between the integer day boundaries the dividers
                            // use. A day with another count shifts every later bar.
                            value += 0.25f; // advance to the next bar position
                        }

                        entryGroups.add(entries);
                    }
                }

                // One data set per day, all in the same bar colour; the label is never shown
                // because the legend is off in the holder.
                if (!entryGroups.isEmpty()) {
                    dataSets = new ArrayList<>();
                    for (int i = 0; i < entryGroups.size(); i++) {
                        BarDataSet barDataSet = new BarDataSet(entryGroups.get(i), "Group " + i);
                        barDataSet.setColor(ThemeUtils.getRainChartBarColor(context, false));
                        dataSets.add(barDataSet);
                    }
                }

                // The X axis runs from the 0 set in the holder to the number of days, one unit per
                // day; the label count is not forced, so the chart may place fewer labels.
                if (dataSets != null && !dataSets.isEmpty()) {
                    final int groupsCount = dataSets.size();
                    final BarChart chart = RainChartViewHolder.getRainBarChart(rainChartViewHolder);
                    bottomXAxis.setAxisMaximum(groupsCount);
                    bottomXAxis.setLabelCount(groupsCount, false);

                    // The left axis minimum stays at the 0 set in the holder constructor; only the
                    // top changes with the data.
                    RainChartViewHolder.getLeftYAxis(rainChartViewHolder).setAxisMaximum(maxGroupValue + RAIN_CHART_TOP_VALUE_DELTA);
                    BarData data = new BarData(dataSets);
                    // A bar width of 0.17 inside a 0.25 step leaves a gap of 0.08 between
                    // neighbouring bars.
                    data.setBarWidth(0.17f);
                    data.setDrawValues(false);
                    RainChartViewHolder.getRainBarChart(rainChartViewHolder).setData(data);

                    /* set left container labels */
                    rainChartViewHolder.leftContainer.removeAllViews();
                    // The container was just cleared, so this check finds no children and the
                    // labels are rebuilt on each bind. The four labels mark the axis maximum, two
                    // thirds, one third and the minimum: for an axis from 0 to 18 they read 18.0,
                    // 12.0, 6.0 and 0.0. When both ends are equal the middle values stay NaN and
                    // format as "NaN".
                    if (rainChartViewHolder.leftContainer.getChildCount() <= 0) {
                        // mAxisMaximum and mAxisMinimum are read straight back after
                        // setAxisMaximum, so they hold the range just set rather than one computed
                        // from the data.
                        float max = RainChartViewHolder.getLeftYAxis(rainChartViewHolder).mAxisMaximum;
                        float min = RainChartViewHolder.getLeftYAxis(rainChartViewHolder).mAxisMinimum;
                        float axisDiff = max - min;
                        float label1 = Float.NaN;
                        float label2 = Float.NaN;
                        if (axisDiff != 0) {
                            float axisInterval = axisDiff / 3;
                            label2 = min + axisInterval;
                            label1 = label2 + axisInterval;
                        }
                        // getDimension returns pixels; the top offset is taken off here and the
                        // bottom offset in the call, leaving the content height over which the
                        // labels are spread, starting below the top container.
                        float chartHeightDips = context.getResources().getDimension(R.dimen.rain_chart_extended_height) - CHART_TOP_OFFSET;
                        int topContainerHeight = context.getResources().getDimensionPixelSize(R.dimen.rain_chart_extended_top_container_height);
                        setLeftContainerTexts(
                                context,
                                rainChartViewHolder.leftContainer,
                                chartHeightDips - CHART_BOTTOM_OFFSET,
                                topContainerHeight,
                                String.format(Locale.getDefault(), "%.1f", max),
                                String.format(Locale.getDefault(), "%.1f", label1),
                                String.format(Locale.getDefault(), "%.1f", label2),
                                String.format(Locale.getDefault(), "%.1f", min)
                        );
                    }

                    // The Runnable captures the holder, the chart and the icon list of this bind,
                    // and does the work that needs measured sizes: widening the top container,
                    // placing dividers and icon rows, and sizing the gradient.
                    RainChartViewHolder.getRainBarChart(rainChartViewHolder).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chart.invalidate();

                            // The top container is made as wide as the chart and given a negative
                            // bottom margin equal to the top offset, so it overlaps the empty band
                            // above the chart content.
                            int width = rainChartViewHolder.chartWidth;
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) RainChartViewHolder.getTopContainer(rainChartViewHolder).getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.bottomMargin = -getChartTopOffset();
                            RainChartViewHolder.getTopContainer(rainChartViewHolder).setLayoutParams(layoutParams);

                            if (groupsCount > 0) {
                                // Integer division drops the remainder: a chart 4080 px wide with
                                // 7 days gives 582 px per day. With the padding percentage at 0,
                                // each divider falls exactly on i * itemWidth.
                                int itemWidth = width / groupsCount;
                                float separator_padding_percentage = 0f;
                                float separator_padding = (itemWidth * separator_padding_percentage) / 100f;
                                // Starts at 1 so no divider is drawn on the left edge; n days need
                                // n - 1 dividers. Dividers and icon rows of an earlier bind are
                                // removed first.
                                removeTaggedViews(RainChartViewHolder.getChartMainContainer(rainChartViewHolder), CHART_OVERLAY_TAG);
                                removeTaggedViews(RainChartViewHolder.getWeatherImagesContainer(rainChartViewHolder), CHART_OVERLAY_TAG);
                                for (int i = 1; i < groupsCount; i++) {
                                    // Dividers keep the bottom offset as margin so they stop above
                                    // the X axis band, and start at the top of the main container.
                                    View verticalDivider = getVerticalDivider(context, getChartBottomOffset(), 0);
                                    RainChartViewHolder.getChartMainContainer(rainChartViewHolder).addView(verticalDivider);
                                    verticalDivider.setX((i * itemWidth) + (separator_padding / 2));
                                }
                                if (weatherIconArray != null && !weatherIconArray.isEmpty()) {
                                    LinearLayout imagesContainer = null;
                                    if (itemWidth > 0) {
                                        for (int j = 0; j < weatherIconArray.size(); j++) {
                                            // A new row container starts at icons 0, 4, 8 and so
                                            // on, each one day wide, so four icons share one day's
                                            // column only when every day supplied four icons; any
                                            // other count shifts later icons into neighbouring
                                            // days. Each icon is a quarter of the day width, e.g.
                                            // 145 px for a 582 px day.
                                            if (j % 4 == 0 || imagesContainer == null) {
                                                imagesContainer = new LinearLayout(context);
                                                imagesContainer.setOrientation(LinearLayout.HORIZONTAL);
                                                imagesContainer.setGravity(Gravity.CENTER);
                                                imagesContainer.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                                                imagesContainer.setTag(CHART_OVERLAY_TAG);
                                                RainChartViewHolder.getWeatherImagesContainer(rainChartViewHolder).addView(imagesContainer);
                                            }

                                            ImageView weatherImageIcon = new ImageView(context);
                                            int imageWidth = itemWidth / 4;
                                            // MeteoResourceUtil.getWeatherIcon turns the icon name
                                            // into the drawable resource shown.
                                            weatherImageIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(context, (String) weatherIconArray.get(j)));
                                            imagesContainer.addView(weatherImageIcon);

                                            // addView into a LinearLayout has given the icon
                                            // LinearLayout params, so the cast holds and only the
                                            // width needs setting.
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) weatherImageIcon.getLayoutParams();
                                            params.width = imageWidth;
                                            weatherImageIcon.setLayoutParams(params);
                                        }
                                    }
                                }
                            }

                            // add gradient to chart background
                            rainChartViewHolder.chartContainer.removeView(rainChartViewHolder.gradientIMG);
                            // The gradient view is detached first because adding a view that
                            // already has a parent throws IllegalStateException; index 0 draws it
                            // beneath the other children. Its height is the content rect height
                            // plus the top offset, pushed down by that same top offset.
                            rainChartViewHolder.chartContainer.addView(rainChartViewHolder.gradientIMG, 0);
                            final RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rainChartViewHolder.gradientIMG.getLayoutParams();
                            layoutParams1.width = rainChartViewHolder.chartWidth;
                            layoutParams1.height = (int) (RainChartViewHolder.getRainBarChart(rainChartViewHolder).getViewPortHandler().getContentRect().height() + getChartTopOffset());
                            layoutParams1.topMargin = getChartTopOffset();
                            rainChartViewHolder.gradientIMG.setLayoutParams(layoutParams1);
                        }
                    }, CHART_UPDATE_DELAY);
                }
            } else if (getItemViewType(position) == ViewType.TEMPERATURE_CHART.ordinal()) {
                // Preferences are read on each bind, so a changed unit shows the next time the row
                // is bound.
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                final TemperatureChartViewHolder temperatureChartViewHolder = (TemperatureChartViewHolder) holder;

                final XAxis bottomXAxis = TemperatureChartViewHolder.getBottomXAxis(temperatureChartViewHolder);
                bottomXAxis.setValueFormatter(new XAxisDayFormatter(meteoGraphData));

                // When the unit preference is "f" the title becomes the name plus " (°F)" in place
                // of the description; otherwise it repeats the title already set above. A null
                // preferences object keeps the default title.
                String title = !(sp == null) ? sp.getString("temp_unit", "c").equalsIgnoreCase("f") ? meteoGraphData.getNome() + " (°F)" : meteoGraphData.getNome() + " " + meteoGraphData.getDescrizione() : meteoGraphData.getNome() + " " + meteoGraphData.getDescrizione();
                chartViewHolder.chartTV.setText(title);

                List<Entry> entries = new ArrayList<>();

                // building temperature values
                int groupIndex = 0, index = -1;
                // groupIndex counts days that had data; index starts at -1 and is pre-incremented,
                // so the first entry sits at X = 0 and after the loop it holds the X of the last
                // entry.
                float temperatureVal = 0f;
                ArrayList tempsArray;
                // The min and max maps feed both the axis range and the per-day labels. The scans
                // below take the lowest converted minimum and the highest converted maximum, and
                // copy the unconverted strings in map insertion order; label column i in the
                // Runnable uses element i.
                LinkedHashMap<String, String> minTemperatureMap = meteoGraphData.getTempMinMap();
                LinkedHashMap<String, String> maxTemperatureMap = meteoGraphData.getTempMaxMap();
                ArrayList<String> minTemperaturesAray = new ArrayList<>();
                float minTemperature = Float.NaN;
                float itemTemperature;
                for (Map.Entry<String, String> minTempMapValue : minTemperatureMap.entrySet()) {
                    itemTemperature = Float.valueOf(minTempMapValue.getValue());
                    if (!(sp == null) && sp.getString("temp_unit", "c").equalsIgnoreCase("f")) {
                        itemTemperature = TempUtils.convertCelsiusToFahrenheit(itemTemperature);
                    }
                    if (!Float.isNaN(minTemperature) && itemTemperature < minTemperature) {
                        minTemperature = itemTemperature;
                    } else if (Float.isNaN(minTemperature)) {
                        minTemperature = itemTemperature;
                    }
                    minTemperaturesAray.add(minTemperatureMap.get(minTempMapValue.getKey()));
                }
                ArrayList<String> maxTemperaturesAray = new ArrayList<>();
                float maxTemperature = Float.NaN;
                for (Map.Entry<String, String> maxTempMapValue : maxTemperatureMap.entrySet()) {
                    itemTemperature = Float.valueOf(maxTempMapValue.getValue());
                    if (!(sp == null) && sp.getString("temp_unit", "c").equalsIgnoreCase("f")) {
                        itemTemperature = TempUtils.convertCelsiusToFahrenheit(itemTemperature);
                    }
                    if (!Float.isNaN(maxTemperature) && itemTemperature > maxTemperature) {
                        maxTemperature = itemTemperature;
                    } else if (Float.isNaN(maxTemperature)) {
                        maxTemperature = itemTemperature;
                    }
                    maxTemperaturesAray.add(maxTemperatureMap.get(maxTempMapValue.getKey()));
                }

                // Each day's list holds the temperature strings at element 0, and all days are
                // joined into one line. Five days of four readings give X values 0 to 19, index 19
                // and groupIndex 5.
                for (int i = 0; i < meteoGraphData.getDataMap().size(); i++) {
                    ArrayList arrayList = meteoGraphData.getDataMap().get(String.valueOf(i));
                    if (arrayList != null && !arrayList.isEmpty()) {
                        tempsArray = (ArrayList) arrayList.get(0);
                        for (int j = 0; j < tempsArray.size(); j++) {
                            temperatureVal = Float.valueOf((String) tempsArray.get(j));
                            if (!(sp == null) && sp.getString("temp_unit", "c").equalsIgnoreCase("f")) {
                                temperatureVal = TempUtils.convertCelsiusToFahrenheit(temperatureVal);
                            }

                            entries.add(new Entry(++index, temperatureVal));
                        }

                        ++groupIndex;
                    }
                }

                // A single data set draws all days as one smooth cubic line on the left axis, with
                // no circles, icons or value text.
                LineDataSet dataSet = new LineDataSet(entries, "temperaturesTotalEntries");
                dataSet.setColor(ContextCompat.getColor(context, R.color.temperature_chart_line_color));// set the color
                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet.setDrawIcons(false);
                dataSet.setDrawValues(false);
                dataSet.setLineWidth(TEMPERATURE_CHART_LINE_WIDTH);
                dataSet.setDrawCircles(false);
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSet.setCubicIntensity(TEMPERATURE_CUBIC_INTENSITY);

                // Without any day of data the chart data, axes and overlays of this holder are
                // left as they were.
                if (groupIndex > 0) {
                    // The axis ends at the last entry, and setLabelCount with force true spaces
                    // groupIndex + 1 labels evenly from 0 to that end; XAxisDayFormatter later
                    // maps each label's position in that set to a day key.
                    bottomXAxis.setAxisMaximum(index);
                    bottomXAxis.setLabelCount(groupIndex + 1, true);
                    bottomXAxis.setGranularity(1);
                    bottomXAxis.setGranularityEnabled(true);

                    // The data range with padding replaces the holder's 0 minimum; readings from 2
                    // to 18 give an axis from -2.8 to 22. The four forced left axis labels put
                    // grid lines at the minimum, both thirds and the maximum, the same values the
                    // side labels below are computed for: 22, 14, 5 and -3 after %.0f rounding.
                    TemperatureChartViewHolder.getLeftYAxis(temperatureChartViewHolder).setAxisMaximum(maxTemperature + TEMPERATURE_CHART_TOP_SPACE);
                    TemperatureChartViewHolder.getLeftYAxis(temperatureChartViewHolder).setAxisMinimum(minTemperature - TEMPERATURE_CHART_BOTTOM_SPACE);
                    LineData temperatureData = new LineData(dataSet);
                    temperatureData.setDrawValues(false);
                    TemperatureChartViewHolder.getTemperatureLineChart(temperatureChartViewHolder).setData(temperatureData);

                    /* set left container labels */
                    float max = TemperatureChartViewHolder.getLeftYAxis(temperatureChartViewHolder).mAxisMaximum;
                    float min = TemperatureChartViewHolder.getLeftYAxis(temperatureChartViewHolder).mAxisMinimum;
                    float axisDiff = max - min;
                    float label1 = Float.NaN;
                    float label2 = Float.NaN;
                    if (axisDiff != 0) {
                        float axisInterval = axisDiff / 3;
                        label2 = min + axisInterval;
                        label1 = label2 + axisInterval;
                    }
                    // The label span is the chart height resource in pixels plus 16 dp, starting 1
                    // dp below the container top.
                    float chartHeightDips = context.getResources().getDimension(R.dimen.temperature_chart_extended_height);
                    setLeftContainerTexts(
                            context,
                            temperatureChartViewHolder.leftContainer,
                            chartHeightDips + Dips.parseDP(16),
                            Dips.parseDP(1),
                            String.format(Locale.getDefault(), "%.0f", max),
                            String.format(Locale.getDefault(), "%.0f", label1),
                            String.format(Locale.getDefault(), "%.0f", label2),
                            String.format(Locale.getDefault(), "%.0f", min)
                    );

                    // groupIndex is copied to a final local so the Runnable can read it.
                    final int finalGroupIndex = groupIndex;
                    TemperatureChartViewHolder.getTemperatureLineChart(temperatureChartViewHolder).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TemperatureChartViewHolder.getTemperatureLineChart(temperatureChartViewHolder).invalidate();

                            // The viewport offsets were fixed by setViewPortOffsets in the holder,
                            // so these return the top and bottom offsets once the chart has its
                            // size; dividers and label columns use them as margins to cover only
                            // the content area.
                            int extraBottomHeightDiff = (int) TemperatureChartViewHolder.getTemperatureLineChart(temperatureChartViewHolder).getViewPortHandler().offsetBottom();
                            int extraTopHeightDiff = (int) TemperatureChartViewHolder.getTemperatureLineChart(temperatureChartViewHolder).getViewPortHandler().offsetTop();

                            // add gradient to chart background
                            if (temperatureChartViewHolder.gradientIMG.getParent() == null) {
                                int gradientHeight = (int) TemperatureChartViewHolder.getTemperatureLineChart(temperatureChartViewHolder).getViewPortHandler().getContentRect().height();
                                TemperatureChartViewHolder.getChartMainContainer(temperatureChartViewHolder).addView(temperatureChartViewHolder.gradientIMG, 0);
                                final RelativeLayout.LayoutParams gradientIMGParams = (RelativeLayout.LayoutParams) temperatureChartViewHolder.gradientIMG.getLayoutParams();
                                gradientIMGParams.width = temperatureChartViewHolder.chartWidth;
                                gradientIMGParams.height = gradientHeight;
                                gradientIMGParams.topMargin = extraTopHeightDiff;
                                temperatureChartViewHolder.gradientIMG.setLayoutParams(gradientIMGParams);
                            }

                            int itemWidth;
                            int i;

                            if (finalGroupIndex > 0) {
                                // Dividers and label columns of an earlier bind are cleared before
                                // new ones are added; n days get n - 1 dividers, the first one day
                                // width from the left.
                                itemWidth = temperatureChartViewHolder.chartWidth / finalGroupIndex;
                                removeTaggedViews(TemperatureChartViewHolder.getChartMainContainer(temperatureChartViewHolder), CHART_OVERLAY_TAG);

                                for (i = 1; i < finalGroupIndex; i++) {
                                    View verticalDivider = getVerticalDivider(context, extraBottomHeightDiff, extraTopHeightDiff);
                                    TemperatureChartViewHolder.getChartMainContainer(temperatureChartViewHolder).addView(verticalDivider);
                                    verticalDivider.setX((i * itemWidth));
                                }

                                // One column per entry of the min map, each a day wide at x = i *
                                // itemWidth and inset by the viewport offsets, with the max label
                                // pinned to its top and the min label to its bottom. The max list
                                // is read with the same i, so it needs at least as many entries as
                                // the min map.
                                if (itemWidth > 0) {
                                    int minMaxLabelTextHorizontalPadding = Dips.parseDP(5); // 5dp
                                    for (i = 0; i < minTemperaturesAray.size(); i++) {
                                        RelativeLayout labelsContainer = new RelativeLayout(context);
                                        labelsContainer.setPadding(minMaxLabelTextHorizontalPadding, minMaxLabelTextHorizontalPadding, minMaxLabelTextHorizontalPadding, minMaxLabelTextHorizontalPadding);
                                        RelativeLayout.LayoutParams tempLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        tempLayoutParams.topMargin = extraTopHeightDiff;
                                        tempLayoutParams.bottomMargin = extraBottomHeightDiff;
                                        labelsContainer.setLayoutParams(tempLayoutParams);
                                        labelsContainer.setTag(CHART_OVERLAY_TAG);
                                        TemperatureChartViewHolder.getChartMainContainer(temperatureChartViewHolder).addView(labelsContainer);
                                        labelsContainer.setX((i * itemWidth));

                                        TextView maxTextView = new TextView(context);
                                        String maxTemp = maxTemperaturesAray.get(i);
                                        // A "-0" string loses its sign, and a string that does not
                                        // parse leaves 0. The value is rounded first and, for
                                        // Fahrenheit, converted from the rounded Celsius and
                                        // rounded again, so "21.6" shows as the converted value of
                                        // 22.
                                        if (maxTemp.equals("-0"))
                                            maxTemp = maxTemp.replace("-", "");
                                        Float maxTempf = 0f;
                                        try {
                                            maxTempf = Float.parseFloat(maxTemp);
                                        } catch (Exception nfe) {
                                        }
                                        int maxTempd = Math.round(maxTempf);
                                        if (!(sp == null) && sp.getString("temp_unit", "c").equalsIgnoreCase("f"))
                                            maxTempd = Math.round(TempUtils.convertCelsiusToFahrenheit(maxTempd));
                                        maxTextView.setText(context.getString(R.string.max_x, maxTempd));
                                        maxTextView.setTextColor(ThemeUtils.getTextBaseColor(context));
                                        maxTextView.setTextSize(TEMPERATURE_MAX_AND_MIN_LABELS_TEXT_SIZE);
                                        maxTextView.setGravity(Gravity.CENTER);
                                        labelsContainer.addView(maxTextView);
                                        RelativeLayout.LayoutParams maxLabelParams = (RelativeLayout.LayoutParams) maxTextView.getLayoutParams();
                                        maxLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                        maxLabelParams.width = itemWidth;
                                        maxTextView.setLayoutParams(maxLabelParams);

                                        TextView minTextView = new TextView(context);
                                        // The min label goes through the same sign, parse,
                                        // rounding and conversion steps as the max label above.
                                        String minTemp = minTemperaturesAray.get(i);
                                        if (minTemp.equals("-0"))
                                            minTemp = minTemp.replace("-", "");
                                        Float minTempf = 0f;
                                        try {
                                            minTempf = Float.parseFloat(minTemp);
                                        } catch (Exception nfe) {
                                        }
                                        int minTempd = Math.round(minTempf);
                                        if (!(sp == null) && sp.getString("temp_unit", "c").equalsIgnoreCase("f"))
                                            minTempd = Math.round(TempUtils.convertCelsiusToFahrenheit(minTempd));
                                        minTextView.setText(context.getString(R.string.min_x, minTempd));
                                        minTextView.setTextColor(ThemeUtils.getTextBaseColor(context));
                                        minTextView.setTextSize(TEMPERATURE_MAX_AND_MIN_LABELS_TEXT_SIZE);
                                        minTextView.setGravity(Gravity.CENTER);
                                        labelsContainer.addView(minTextView);
                                        RelativeLayout.LayoutParams minLabelParams = (RelativeLayout.LayoutParams) minTextView.getLayoutParams();
                                        minLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        minLabelParams.width = itemWidth;
                                        minTextView.setLayoutParams(minLabelParams);
                                    }
                                }
                            }
                        }
                    }, CHART_UPDATE_DELAY);
                }
            } else if (getItemViewType(position) == ViewType.WIND_CHART.ordinal()) {
                // The wind chart has no chart view: it lays out one inflated cell per sample
                // inside chartContainer and one day label per four cells in the labels container.
                WindChartViewHolder windChartViewHolder = (WindChartViewHolder) holder;

                // building wind values
                ArrayList<Integer> windSpeedsArray;
                // The generic casts are unchecked because of erasure, so elements are only read
                // through String.valueOf and may be of any type; speeds still have to be integer
                // text for Integer.valueOf below.
                ArrayList<Integer> windDegsArray;
                ArrayList<Object> windImgsArray;

                ArrayList<String> windSpeeds = new ArrayList<>();

                ArrayList<String> windDegs = new ArrayList<>();

                ArrayList<String> windImgs = new ArrayList<>();

                LinkedHashMap<String, String> groupLabels = new LinkedHashMap<>();

                // i walks the data map keys while j counts accepted days, so groupLabels has no
                // gaps: if days 0 and 2 are valid and day 1 is not, keys "0" and "1" hold the
                // labels of days 0 and 2. A day is accepted only with exactly three lists of four
                // samples each.
                for (int i = 0, j = 0; i < meteoGraphData.getDataMap().size(); ++i) {
                    ArrayList arrayList = meteoGraphData.getDataMap().get(String.valueOf(i));
                    if (arrayList != null && arrayList.size() == 3) {
                        windSpeedsArray = (ArrayList<Integer>) arrayList.get(0);
                        windDegsArray = (ArrayList<Integer>) arrayList.get(1);
                        windImgsArray = (ArrayList<Object>) arrayList.get(2);

                        if (windSpeedsArray.size() == WIND_CHART_GROUP_ITEM_NUMBER &&
                                windDegsArray.size() == WIND_CHART_GROUP_ITEM_NUMBER &&
                                windImgsArray.size() == WIND_CHART_GROUP_ITEM_NUMBER) {

                            for (int k = 0; k < windSpeedsArray.size(); k++) {
                                windSpeeds.add(String.valueOf(windSpeedsArray.get(k)));
                            }

                            for (int k = 0; k < windDegsArray.size(); k++) {
                                windDegs.add(String.valueOf(windDegsArray.get(k)));
                            }
                            for (int k = 0; k < windImgsArray.size(); k++) {
                                windImgs.add(String.valueOf(windImgsArray.get(k)));
                            }
                            groupLabels.put(String.valueOf(j), meteoGraphData.getDaysMap().get(String.valueOf(i)));

                            ++j;
                        }
                    }
                }

                if (!windSpeeds.isEmpty() && !windDegs.isEmpty() && !windImgs.isEmpty()) {
                    int windSpeedsSize = windSpeeds.size();
                    int windDegsSize = windDegs.size();
                    int windImgsSize = windImgs.size();
                    if (windSpeedsSize == windDegsSize && windDegsSize == windImgsSize) {

                        // Columns share the chart width: 28 samples over 4080 px give 145 px each.
                        // A day group is four columns, and the container width becomes the total
                        // of all groups, here 7 × 580 = 4060 px, dropping the division remainder;
                        // the width is written straight into the existing params object.
                        int columnWidth = windChartViewHolder.chartWidth / windSpeedsSize;

                        /* build wind groups */
                        int groupsNumber = groupLabels.size();
                        int groupWidth = columnWidth * 4;
                        int groupsWidth = groupsNumber * groupWidth;
                        windChartViewHolder.chartContainer.getLayoutParams().width = groupsWidth;

                        int dayLabelsIndex = 0;
                        // Cells and day labels of the previous bind are removed before rebuilding,
                        // so a recycled holder never shows two sets.
                        removeTaggedViews(windChartViewHolder.chartContainer, CHART_OVERLAY_TAG);
                        removeTaggedViews(WindChartViewHolder.getLabelsContainer(windChartViewHolder), CHART_OVERLAY_TAG);
                        for (int j = 0; j < windSpeedsSize; j++) {
                            // wind info
                            final String windSpeed = windSpeeds.get(j);
                            final String windDeg = windDegs.get(j);
                            final String windImg = windImgs.get(j);

                            // build cell
                            LayoutInflater layoutInflater = LayoutInflater.from(context);
                            // Inflated without a parent, so the root's layout params from XML are
                            // not applied; addView below gives it default params and setX places
                            // it at j * columnWidth.
                            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.item_chart_wind, null);

                            RelativeLayout container = view.findViewById(R.id.container);
                            ViewGroup.LayoutParams containerParams = container.getLayoutParams();
                            containerParams.width = columnWidth;
                            container.setLayoutParams(containerParams);

                            TextView value_tv = view.findViewById(R.id.wind_value_tv);
                            TextView direction_tv = view.findViewById(R.id.wind_direction_tv);
                            value_tv.setText(windSpeed);
                            // The direction text shows the value from the image list, not the
                            // degrees.
                            direction_tv.setText(windImg);

                            windChartViewHolder.chartContainer.addView(view);
                            view.setTag(CHART_OVERLAY_TAG);

                            // cell X position
                            view.setX(j * columnWidth);

                            ImageView image = view.findViewById(R.id.wind_img);
                            // The drawable is looked up by the fixed name "wind1_n", the same for
                            // every cell; the arrow is then coloured and rotated per sample.
                            int imageResourceId = context.getResources().getIdentifier("wind1_n", "drawable", context.getPackageName());
                            image.setImageResource(imageResourceId);
                            // Speeds above 50 get a red circle, speeds below 3 hide the arrow
                            // while keeping its space, and 3 to 50 get a blue circle: "51" is red,
                            // "2" hidden, "3" and "50" blue.
                            if (Integer.valueOf(windSpeed) > 50) {
                                image.setBackgroundResource(R.drawable.circle_red);
                            } else if (Integer.valueOf(windSpeed) < 3) {
                                image.setVisibility(View.INVISIBLE);
                            } else {
                                image.setBackgroundResource(R.drawable.circle_blu_chart);
                            }
                            int windDegInt = 0;
                            // An empty or "-" direction leaves the arrow unrotated; any other
                            // value has to be integer text. setRotation turns the arrow clockwise
                            // by that many degrees.
                            if (windDeg == null || windDeg.equals("") || windDeg.equals("-")) {
                                windDegInt = 0;
                            } else {
                                windDegInt = Integer.parseInt(windDeg);
                            }
                            image.setRotation(windDegInt);

                            // The fourth cell of each day widens its divider to 1 dp and adds the
                            // day label, one group wide, to the horizontal labels container.
                            // dayLabelsIndex advances only when a label is found, so after a
                            // missing or empty label every later day looks up the same key and
                            // gets no label either.
                            if ((j + 1) % 4 == 0) {
                                String label = groupLabels.get(String.valueOf(dayLabelsIndex));
                                if (label != null && !label.isEmpty()) {
                                    View verticalDivider = view.findViewById(R.id.vertical_divider);
                                    ViewGroup.LayoutParams params = verticalDivider.getLayoutParams();
                                    params.width = Dips.parseDP(1); // 1dp
                                    verticalDivider.setLayoutParams(params);

                                    TextView labelTV = new TextView(context);
                                    labelTV.setTextColor(ThemeUtils.getTextBaseColor(context));
                                    labelTV.setTextSize(CHART_BOTTOM_AXIS_TEXT_SIZE);
                                    labelTV.setGravity(Gravity.CENTER);
                                    labelTV.setText(label);
                                    labelTV.setTag(CHART_OVERLAY_TAG);
                                    WindChartViewHolder.getLabelsContainer(windChartViewHolder).addView(labelTV);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) labelTV.getLayoutParams();
                                    layoutParams.width = groupWidth;
                                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    labelTV.setLayoutParams(layoutParams);
                                    ++dayLabelsIndex;
                                }
                            }
                        }
                    }
                }
            } else if (getItemViewType(position) == ViewType.HUMIDITY_CHART.ordinal()) {
                // Same flattening as the temperature branch but without unit conversion: element 0
                // of each day holds the humidity strings, joined into one line with X from 0.
                final HumidityChartViewHolder humidityChartViewHolder = (HumidityChartViewHolder) holder;

                final XAxis bottomXAxis = HumidityChartViewHolder.getBottomXAxis(humidityChartViewHolder);
                bottomXAxis.setValueFormatter(new XAxisDayFormatter(meteoGraphData));

                List<Entry> entries = new ArrayList<>();

                // building humidity values
                int groupIndex = 0, index = -1;
                float humidityVal = 0f;
                ArrayList humidityArray;
                for (int i = 0; i < meteoGraphData.getDataMap().size(); i++) {
                    ArrayList arrayList = meteoGraphData.getDataMap().get(String.valueOf(i));
                    if (arrayList != null && !arrayList.isEmpty()) {
                        humidityArray = (ArrayList) arrayList.get(0);
                        for (int j = 0; j < humidityArray.size(); j++) {
                            humidityVal = Float.valueOf((String) humidityArray.get(j));

                            entries.add(new Entry(++index, humidityVal));
                        }

                        ++groupIndex;
                    }
                }

                // Styled like the temperature line, with the humidity colour, width and cubic
                // intensity.
                LineDataSet dataSet = new LineDataSet(entries, "humidityTotalEntries");
                dataSet.setColor(ContextCompat.getColor(context, R.color.humidity_chart_line_color));// set the color
                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet.setDrawIcons(false);
                dataSet.setDrawValues(false);
                dataSet.setLineWidth(HUMIDITY_CHART_LINE_WIDTH);
                dataSet.setDrawCircles(false);
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSet.setCubicIntensity(HUMIDITY_CUBIC_INTENSITY);

                // The Y range stays at the fixed 0 to 100 set in the holder, so only the X axis is
                // set here.
                if (groupIndex > 0) {
                    bottomXAxis.setAxisMaximum(index);
                    bottomXAxis.setLabelCount(groupIndex + 1, true);
                    bottomXAxis.setGranularity(1);
                    bottomXAxis.setGranularityEnabled(true);

                    LineData humidityData = new LineData(dataSet);
                    humidityData.setDrawValues(false);
                    HumidityChartViewHolder.getHumidityLineChart(humidityChartViewHolder).setData(humidityData);

                    /* set left container labels */
                    float chartHeightDips = context.getResources().getDimensionPixelSize(R.dimen.humidity_chart_height);
                    // Five fixed labels match the holder's five forced labels from 0 to 100, so
                    // they sit beside grid lines at steps of 25. The span is the chart height in
                    // pixels plus 11 dp, starting 4 dp above the container top, and each label
                    // gets a fifth of it.
                    setLeftContainerTexts(
                            context,
                            humidityChartViewHolder.leftContainer,
                            chartHeightDips + Dips.parseDP(11),
                            -Dips.parseDP(4),
                            "100",
                            "75",
                            "50",
                            "25",
                            "0"
                    );

                    // As in the temperature branch, the gradient is attached and sized only on the
                    // first bind of the holder, to the content height and below the viewport's top
                    // offset.
                    HumidityChartViewHolder.getHumidityLineChart(humidityChartViewHolder).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HumidityChartViewHolder.getHumidityLineChart(humidityChartViewHolder).invalidate();

                            // add gradient to chart background
                            if (humidityChartViewHolder.gradientIMG.getParent() == null) {
                                int gradientHeight = (int) HumidityChartViewHolder.getHumidityLineChart(humidityChartViewHolder).getViewPortHandler().getContentRect().height();
                                humidityChartViewHolder.chartContainer.addView(humidityChartViewHolder.gradientIMG, 0);
                                final RelativeLayout.LayoutParams gradientIMGParams = (RelativeLayout.LayoutParams) humidityChartViewHolder.gradientIMG.getLayoutParams();
                                gradientIMGParams.width = humidityChartViewHolder.chartWidth;
                                gradientIMGParams.height = gradientHeight;
                                gradientIMGParams.topMargin = (int) HumidityChartViewHolder.getHumidityLineChart(humidityChartViewHolder).getViewPortHandler().offsetTop();
                                humidityChartViewHolder.gradientIMG.setLayoutParams(gradientIMGParams);
                            }
                        }
                    }, CHART_UPDATE_DELAY);
                }
            } else if (getItemViewType(position) == ViewType.PRESSURE_CHART.ordinal()) {
                final PressureChartViewHolder pressureChartViewHolder = (PressureChartViewHolder) holder;

                final XAxis bottomXAxis = PressureChartViewHolder.getBottomXAxis(pressureChartViewHolder);
                bottomXAxis.setValueFormatter(new XAxisDayFormatter(meteoGraphData));

                List<Entry> entries = new ArrayList<>();

                // [0] = max pressure, [1] = min pressure
                final float[] minMaxPressure = {Float.NaN, Float.NaN};

                // building pressure values
                int groupIndex = 0, index = -1;
                // Max and min are tracked in one pass over all readings; a slot still holding NaN
                // takes the first value.
                float pressureVal = 0f;
                ArrayList pressureArray;
                for (int i = 0; i < meteoGraphData.getDataMap().size(); i++) {
                    ArrayList arrayList = meteoGraphData.getDataMap().get(String.valueOf(i));
                    if (arrayList != null && !arrayList.isEmpty()) {
                        pressureArray = (ArrayList) arrayList.get(0);
                        for (int j = 0; j < pressureArray.size(); j++) {
                            pressureVal = Float.valueOf((String) pressureArray.get(j));
                            if (Float.isNaN(minMaxPressure[0]) || pressureVal > minMaxPressure[0]) {
                                minMaxPressure[0] = pressureVal;
                            }
                            if (Float.isNaN(minMaxPressure[1]) || pressureVal < minMaxPressure[1]) {
                                minMaxPressure[1] = pressureVal;
                            }

                            entries.add(new Entry(++index, pressureVal));
                        }

                        ++groupIndex;
                    }
                }

                // Styled like the other line charts, with the pressure colour, width and cubic
                // intensity.
                LineDataSet dataSet = new LineDataSet(entries, "pressureTotalEntries");
                dataSet.setColor(ContextCompat.getColor(context, R.color.pressure_chart_line_color));// set the color
                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet.setDrawIcons(false);
                dataSet.setDrawValues(false);
                dataSet.setLineWidth(PRESSURE_CHART_LINE_WIDTH);
                dataSet.setDrawCircles(false);
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSet.setCubicIntensity(PRESSURE_CUBIC_INTENSITY);

                // Without any day of pressure data the holder keeps whatever data and axis range
                // it had before.
                if (groupIndex > 0) {
                    bottomXAxis.setAxisMaximum(index);
                    bottomXAxis.setLabelCount(groupIndex + 1, true);
                    bottomXAxis.setGranularity(1);
                    bottomXAxis.setGranularityEnabled(true);

                    LineData pressureData = new LineData(dataSet);
                    pressureData.setDrawValues(false);
                    PressureChartViewHolder.getPressureLineChart(pressureChartViewHolder).setData(pressureData);
                    // The pressure holder sets no axis minimum, so both ends of the range come
                    // only from these two calls, made after setData.
                    PressureChartViewHolder.getLeftYAxis(pressureChartViewHolder).setAxisMaximum(minMaxPressure[0] + PRESSURE_CHART_TOP_SPACE);
                    PressureChartViewHolder.getLeftYAxis(pressureChartViewHolder).setAxisMinimum(minMaxPressure[1] - PRESSURE_CHART_BOTTOM_SPACE);

                    /* set left container labels */
                    float max = PressureChartViewHolder.getLeftYAxis(pressureChartViewHolder).mAxisMaximum;
                    float min = PressureChartViewHolder.getLeftYAxis(pressureChartViewHolder).mAxisMinimum;
                    float axisDiff = max - min;
                    float label1 = Float.NaN;
                    float label2 = Float.NaN;
                    if (axisDiff != 0) {
                        // The third of the range is truncated to a whole number, so the middle
                        // labels are whole steps from the minimum rather than exact thirds: range
                        // 18.5 gives a step of 6, and labels read 1023, 1017, 1011 and 1005 after
                        // %.0f rounding.
                        float axisInterval = (float) ((int) (axisDiff / 3));
                        label2 = min + axisInterval;
                        label1 = label2 + axisInterval;
                    }
                    // Labels span the chart height in pixels plus 23 dp, starting 4 dp above the
                    // container top.
                    float chartHeightDips = context.getResources().getDimension(R.dimen.pressure_chart_height);
                    setLeftContainerTexts(
                            context,
                            pressureChartViewHolder.leftContainer,
                            chartHeightDips + Dips.parseDP(23),
                            -Dips.parseDP(4),
                            String.format(Locale.getDefault(), "%.0f", max),
                            String.format(Locale.getDefault(), "%.0f", label1),
                            String.format(Locale.getDefault(), "%.0f", label2),
                            String.format(Locale.getDefault(), "%.0f", min)
                    );

                    // Gradient placement matches the humidity branch: attached once per holder,
                    // sized to the content height, top margin at the viewport's top offset.
                    PressureChartViewHolder.getPressureLineChart(pressureChartViewHolder).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PressureChartViewHolder.getPressureLineChart(pressureChartViewHolder).invalidate();

                            // add gradient to chart background
                            if (pressureChartViewHolder.gradientIMG.getParent() == null) {
                                int gradientHeight = (int) PressureChartViewHolder.getPressureLineChart(pressureChartViewHolder).getViewPortHandler().getContentRect().height();
                                pressureChartViewHolder.chartContainer.addView(pressureChartViewHolder.gradientIMG, 0);
                                final RelativeLayout.LayoutParams gradientIMGParams = (RelativeLayout.LayoutParams) pressureChartViewHolder.gradientIMG.getLayoutParams();
                                gradientIMGParams.width = pressureChartViewHolder.chartWidth;
                                gradientIMGParams.height = gradientHeight;
                                gradientIMGParams.topMargin = (int) PressureChartViewHolder.getPressureLineChart(pressureChartViewHolder).getViewPortHandler().offsetTop();
                                pressureChartViewHolder.gradientIMG.setLayoutParams(gradientIMGParams);
                            }
                        }
                    }, CHART_UPDATE_DELAY);
                }
            }
        }
    }

    // Each chart type inflates its own layout with attachToRoot false, so the parent's layout
    // params apply without adding the view yet. Any other type, including NO_DATA, gets an
    // anonymous holder around an empty View, because RecyclerView.ViewHolder is abstract;
    // onBindViewHolder skips it since it is not a ChartViewHolder.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        RecyclerView.ViewHolder holder = null;
        if (viewType == ViewType.RAIN_CHART.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chart_rain_home_extended, parent, false);
            holder = new RainChartViewHolder(view);
        } else if (viewType == ViewType.TEMPERATURE_CHART.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chart_temperature_home_extended, parent, false);
            holder = new TemperatureChartViewHolder(view);
        } else if (viewType == ViewType.WIND_CHART.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chart_wind_home_extended, parent, false);
            holder = new WindChartViewHolder(view);
        } else if (viewType == ViewType.HUMIDITY_CHART.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chart_humidity_home, parent, false);
            holder = new HumidityChartViewHolder(view);
        } else if (viewType == ViewType.PRESSURE_CHART.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chart_pressure_home, parent, false);
            holder = new PressureChartViewHolder(view);
        } else {
            holder = new RecyclerView.ViewHolder(new View(context)) {
            };
        }

        return holder;
    }

    // Replaces the list reference only; the adapter does not notify the RecyclerView, so the
    // caller has to signal the change for rows to update.
    public void setItems(ArrayList items) {
        this.items = items;
    }

    // Fields shared by all chart holders. chartWidth stays 0 until a subclass constructor sets it,
    // and gradientIMG is created only by the rain, temperature, humidity and pressure holders, so
    // the wind holder leaves it null. Views are found by id, so a layout without one of these ids
    // leaves that field null.
    private static class ChartViewHolder extends RecyclerView.ViewHolder {
        public int chartWidth = 0;
        public TextView chartTV;
        public HorizontalScrollView horizontalScrollView;
        public LinearLayout.LayoutParams horizontalScrollViewParams;
        public RelativeLayout chartContainer, leftContainer;
        public ImageView gradientIMG;

        ChartViewHolder(View view) {
            super(view);
            chartTV = view.findViewById(R.id.chart_tv);
            horizontalScrollView = view.findViewById(R.id.horizontal_scroll_view);
            // The scroll view's params are cast to LinearLayout params, which holds only when its
            // parent in the layout is a LinearLayout.
            if (horizontalScrollView != null)
                horizontalScrollViewParams = (LinearLayout.LayoutParams) horizontalScrollView.getLayoutParams();
            chartContainer = view.findViewById(R.id.chart_container);
            leftContainer = view.findViewById(R.id.left_container);
        }
    }

    // Temperature line chart holder: the chart is made wider than the screen, touch is turned off
    // and all axes are styled once here; onBindViewHolder reaches the chart, axes and main
    // container through the static getters.
    private static class TemperatureChartViewHolder extends ChartViewHolder {
        private LineChart temperatureLineChart;
        private XAxis bottomXAxis;
        private YAxis leftYAxis;

        private RelativeLayout chartMainContainer;

        TemperatureChartViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            chartMainContainer = view.findViewById(R.id.chart_main_container);

            // Each holder owns its own gradient ImageView; it is attached to a container only
            // inside the bind Runnable.
            GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(view.getContext().getResources(), R.drawable.chart_temperature_gradient_bg, null);
            gradientIMG = new ImageView(view.getContext());
            gradientIMG.setImageDrawable(gradientDrawable);

            temperatureLineChart = view.findViewById(R.id.temperature_chart);

            // Screen width in pixels plus 1000 dp in pixels: a 1080 px screen at density 3 gives
            // 1080 + 3000 = 4080 px.
            chartWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEMPERATURE_CHART_WIDTH, context.getResources().getDisplayMetrics()));
            ViewGroup.LayoutParams params = temperatureLineChart.getLayoutParams();
            params.width = chartWidth;
            temperatureLineChart.setLayoutParams(params);
            // Fixed viewport offsets with no left or right inset; the bind Runnables depend on
            // these when they read offsetTop and offsetBottom.
            temperatureLineChart.setViewPortOffsets(0, getChartTopOffset(), 0, getChartBottomOffset());
            temperatureLineChart.setDrawGridBackground(false);
            temperatureLineChart.getLegend().setEnabled(false);
            temperatureLineChart.setDescription(null);

            // no touch
            temperatureLineChart.setTouchEnabled(false);
            temperatureLineChart.setDragEnabled(false);

            // Axis labels are off because setLeftContainerTexts draws its own beside the chart;
            // four forced labels put dashed grid lines at the minimum, both thirds and the
            // maximum. The 0 minimum here is replaced on each bind that has data.
            leftYAxis = temperatureLineChart.getAxisLeft();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setDrawGridLines(true);
                leftYAxis.enableGridDashedLine(DASHED_LINE_LENGTH, DASHED_LINE_SPACE, 0f);
                leftYAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setDrawZeroLine(false);
                leftYAxis.setDrawAxisLine(true);
                leftYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                leftYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                leftYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                leftYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setAxisMinimum(0f);
                leftYAxis.setLabelCount(4, true);
                leftYAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setSpaceTop(RAIN_CHART_SPACE_TOP);
            }
            // The right axis draws only its line, with no labels or grid, closing the chart on
            // that side.
            YAxis rightYAxis = temperatureLineChart.getAxisRight();
            if (rightYAxis != null) {
                rightYAxis.setEnabled(true);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                rightYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                rightYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                rightYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                rightYAxis.setAxisMinimum(0f);
                rightYAxis.setSpaceTop(RAIN_CHART_SPACE_TOP);
            }

            // X labels are centred and drawn below the chart; the 0 minimum pairs with the first
            // entry at X = 0.
            bottomXAxis = temperatureLineChart.getXAxis();
            if (bottomXAxis != null) {
                bottomXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomXAxis.setEnabled(true);
                bottomXAxis.setDrawGridLines(false);
                bottomXAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setDrawAxisLine(true);
                bottomXAxis.setDrawLabels(true);
                bottomXAxis.setCenterAxisLabels(true);
                bottomXAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setTextSize(CHART_BOTTOM_AXIS_TEXT_SIZE);
                bottomXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                bottomXAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setAxisMinimum(0f);
            }
        }

        public static YAxis getLeftYAxis(TemperatureChartViewHolder temperatureChartViewHolder) {
            return temperatureChartViewHolder.leftYAxis;
        }

        public static LineChart getTemperatureLineChart(TemperatureChartViewHolder temperatureChartViewHolder) {
            return temperatureChartViewHolder.temperatureLineChart;
        }

        public static XAxis getBottomXAxis(TemperatureChartViewHolder temperatureChartViewHolder) {
            return temperatureChartViewHolder.bottomXAxis;
        }

        public static RelativeLayout getChartMainContainer(TemperatureChartViewHolder temperatureChartViewHolder) {
            return temperatureChartViewHolder.chartMainContainer;
        }
    }

    // Rain bar chart holder: same sizing and axis setup as the temperature holder, plus a drawn
    // border and the top and icon containers that the rain bind fills.
    private static class RainChartViewHolder extends ChartViewHolder {
        private BarChart rainBarChart;
        private YAxis leftYAxis;
        private XAxis bottomXAxis;
        private LinearLayout weatherImagesContainer;
        private RelativeLayout topContainer;
        private RelativeLayout chartMainContainer;

        RainChartViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            chartMainContainer = view.findViewById(R.id.chart_main_container);

            GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(view.getContext().getResources(), R.drawable.chart_rain_gradient_bg, null);
            gradientIMG = new ImageView(view.getContext());
            gradientIMG.setImageDrawable(gradientDrawable);

            rainBarChart = view.findViewById(R.id.rain_chart);

            chartWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RAIN_CHART_WIDTH, context.getResources().getDisplayMetrics()));
            ViewGroup.LayoutParams params = rainBarChart.getLayoutParams();
            params.width = chartWidth;
            rainBarChart.setLayoutParams(params);
            rainBarChart.setViewPortOffsets(0, getChartTopOffset(), 0, getChartBottomOffset());
            rainBarChart.setDrawGridBackground(false);
            // Border colour and width match the axis lines.
            rainBarChart.setDrawBorders(true);
            rainBarChart.setBorderColor(ThemeUtils.getTextBaseColor(context));
            rainBarChart.setBorderWidth(AXIS_LINE_WIDTH);
            rainBarChart.getLegend().setEnabled(false);
            rainBarChart.setDescription(null);

            // no touch
            rainBarChart.setTouchEnabled(false);
            rainBarChart.setDragEnabled(false);

            // The left axis keeps the 0 minimum set here while bind sets only its maximum; four
            // forced labels put grid lines at the thirds the side labels mark.
            leftYAxis = rainBarChart.getAxisLeft();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setDrawGridLines(true);
                leftYAxis.enableGridDashedLine(DASHED_LINE_LENGTH, DASHED_LINE_SPACE, 0f);
                leftYAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setDrawZeroLine(false);
                leftYAxis.setDrawAxisLine(true);
                leftYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                leftYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                leftYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                leftYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setAxisMinimum(0f);
                leftYAxis.setLabelCount(4, true);
                leftYAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
            }
            YAxis rightYAxis = rainBarChart.getAxisRight();
            if (rightYAxis != null) {
                rightYAxis.setEnabled(true);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                rightYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                rightYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                rightYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                rightYAxis.setAxisMinimum(0f);
                rightYAxis.setSpaceTop(RAIN_CHART_SPACE_TOP);
            }

            bottomXAxis = rainBarChart.getXAxis();
            if (bottomXAxis != null) {
                bottomXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomXAxis.setEnabled(true);
                bottomXAxis.setDrawGridLines(false);
                bottomXAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setDrawAxisLine(true);
                bottomXAxis.setDrawLabels(true);
                bottomXAxis.setCenterAxisLabels(true);
                bottomXAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setTextSize(CHART_BOTTOM_AXIS_TEXT_SIZE);
                bottomXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                bottomXAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setAxisMinimum(0f);
            }

            topContainer = view.findViewById(R.id.top_container);
            weatherImagesContainer = view.findViewById(R.id.weather_images_container);
        }

        public static XAxis getBottomXAxis(RainChartViewHolder rainChartViewHolder) {
            return rainChartViewHolder.bottomXAxis;
        }

        public static RelativeLayout getChartMainContainer(RainChartViewHolder rainChartViewHolder) {
            return rainChartViewHolder.chartMainContainer;
        }

        public static YAxis getLeftYAxis(RainChartViewHolder rainChartViewHolder) {
            return rainChartViewHolder.leftYAxis;
        }

        public static BarChart getRainBarChart(RainChartViewHolder rainChartViewHolder) {
            return rainChartViewHolder.rainBarChart;
        }

        public static RelativeLayout getTopContainer(RainChartViewHolder rainChartViewHolder) {
            return rainChartViewHolder.topContainer;
        }

        public static LinearLayout getWeatherImagesContainer(RainChartViewHolder rainChartViewHolder) {
            return rainChartViewHolder.weatherImagesContainer;
        }
    }

    // Wind holder without a chart view: chartContainer is widened to chartWidth here, and bind
    // later narrows it to the total width of the day groups.
    private static class WindChartViewHolder extends ChartViewHolder {
        private LinearLayout labelsContainer;

        WindChartViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            chartWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, WIND_CHART_WIDTH, context.getResources().getDisplayMetrics()));
            labelsContainer = view.findViewById(R.id.labels_container);

            // The cast expects chartContainer to sit inside a RelativeLayout in this layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chartContainer.getLayoutParams();
            params.width = chartWidth;
            chartContainer.setLayoutParams(params);
        }

        public static LinearLayout getLabelsContainer(WindChartViewHolder windChartViewHolder) {
            return windChartViewHolder.labelsContainer;
        }
    }

    // Humidity line chart holder whose Y axes are fixed to 0 to 100 with no top space; five forced
    // left labels put grid lines every 25, matching the fixed side labels of the bind. X grid
    // lines are drawn here, unlike the rain and temperature holders.
    private static class HumidityChartViewHolder extends ChartViewHolder {
        private LineChart humidityLineChart;
        private XAxis bottomXAxis;
        private YAxis leftYAxis;

        HumidityChartViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(view.getContext().getResources(), R.drawable.chart_humidity_gradient_bg, null);
            gradientIMG = new ImageView(view.getContext());
            gradientIMG.setImageDrawable(gradientDrawable);

            humidityLineChart = view.findViewById(R.id.humidity_chart);

            chartWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HUMIDITY_CHART_WIDTH, context.getResources().getDisplayMetrics()));
            ViewGroup.LayoutParams params = humidityLineChart.getLayoutParams();
            params.width = chartWidth;
            humidityLineChart.setLayoutParams(params);
            humidityLineChart.setViewPortOffsets(0, getChartTopOffset(), 0, getChartBottomOffset());
            humidityLineChart.setDrawGridBackground(false);
            humidityLineChart.getLegend().setEnabled(false);
            humidityLineChart.setDescription(null);

            // no touch
            humidityLineChart.setTouchEnabled(false);
            humidityLineChart.setDragEnabled(false);

            leftYAxis = humidityLineChart.getAxisLeft();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setDrawGridLines(true);
                leftYAxis.enableGridDashedLine(DASHED_LINE_LENGTH, DASHED_LINE_SPACE, 0f);
                leftYAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setDrawZeroLine(false);
                leftYAxis.setDrawAxisLine(true);
                leftYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                leftYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                leftYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                leftYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setAxisMinimum(0f);
                leftYAxis.setAxisMaximum(100f);
                leftYAxis.setLabelCount(5, true);
                leftYAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setSpaceTop(0);
            }
            YAxis rightYAxis = humidityLineChart.getAxisRight();
            if (rightYAxis != null) {
                rightYAxis.setEnabled(true);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                rightYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                rightYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                rightYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                rightYAxis.setAxisMinimum(0f);
                rightYAxis.setAxisMaximum(100f);
                rightYAxis.setSpaceTop(0);
            }

            bottomXAxis = humidityLineChart.getXAxis();
            if (bottomXAxis != null) {
                bottomXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomXAxis.setEnabled(true);
                bottomXAxis.setDrawGridLines(true);
                bottomXAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setDrawAxisLine(true);
                bottomXAxis.setDrawLabels(true);
                bottomXAxis.setCenterAxisLabels(true);
                bottomXAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setTextSize(CHART_BOTTOM_AXIS_TEXT_SIZE);
                bottomXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                bottomXAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setAxisMinimum(0f);
            }
        }

        public static XAxis getBottomXAxis(HumidityChartViewHolder humidityChartViewHolder) {
            return humidityChartViewHolder.bottomXAxis;
        }

        public static LineChart getHumidityLineChart(HumidityChartViewHolder humidityChartViewHolder) {
            return humidityChartViewHolder.humidityLineChart;
        }
    }

    // Pressure line chart holder styled like the humidity holder but with no fixed Y range and no
    // axis minimums, since bind sets both ends from the readings.
    private static class PressureChartViewHolder extends ChartViewHolder {
        private LineChart pressureLineChart;
        private XAxis bottomXAxis;
        private YAxis leftYAxis;

        PressureChartViewHolder(View view) {
            super(view);
            Context context = view.getContext();

            GradientDrawable gradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(view.getContext().getResources(), R.drawable.chart_pressure_gradient_bg, null);
            gradientIMG = new ImageView(view.getContext());
            gradientIMG.setImageDrawable(gradientDrawable);

            pressureLineChart = view.findViewById(R.id.pressure_chart);

            chartWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels) + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PRESSURE_CHART_WIDTH, context.getResources().getDisplayMetrics()));
            ViewGroup.LayoutParams params = pressureLineChart.getLayoutParams();
            params.width = chartWidth;
            pressureLineChart.setLayoutParams(params);
            pressureLineChart.setViewPortOffsets(0, getChartTopOffset(), 0, getChartBottomOffset());
            pressureLineChart.setDrawGridBackground(false);
            pressureLineChart.getLegend().setEnabled(false);
            pressureLineChart.setDescription(null);

            // no touch
            pressureLineChart.setTouchEnabled(false);
            pressureLineChart.setDragEnabled(false);

            leftYAxis = pressureLineChart.getAxisLeft();
            if (leftYAxis != null) {
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawLabels(false);
                leftYAxis.setDrawGridLines(true);
                leftYAxis.enableGridDashedLine(DASHED_LINE_LENGTH, DASHED_LINE_SPACE, 0f);
                leftYAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setDrawZeroLine(false);
                leftYAxis.setDrawAxisLine(true);
                leftYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                leftYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                leftYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                leftYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
                leftYAxis.setLabelCount(4, true);
                leftYAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
            }
            YAxis rightYAxis = pressureLineChart.getAxisRight();
            if (rightYAxis != null) {
                rightYAxis.setEnabled(true);
                rightYAxis.setDrawLabels(false);
                rightYAxis.setDrawGridLines(false);
                rightYAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                rightYAxis.setMinWidth(AXIS_LINE_MIN_WIDTH);
                rightYAxis.setMaxWidth(AXIS_LINE_MAX_WIDTH);
                rightYAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
            }

            bottomXAxis = pressureLineChart.getXAxis();
            if (bottomXAxis != null) {
                bottomXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                bottomXAxis.setEnabled(true);
                bottomXAxis.setDrawGridLines(true);
                bottomXAxis.setGridColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setDrawAxisLine(true);
                bottomXAxis.setDrawLabels(true);
                bottomXAxis.setCenterAxisLabels(true);
                bottomXAxis.setTextColor(ThemeUtils.getTextBaseColor(context));
                bottomXAxis.setTextSize(CHART_BOTTOM_AXIS_TEXT_SIZE);
                bottomXAxis.setAxisLineWidth(AXIS_LINE_WIDTH);
                bottomXAxis.setAxisLineColor(ThemeUtils.getTextBaseColor(context));
            }
        }

        public static XAxis getBottomXAxis(PressureChartViewHolder pressureChartViewHolder) {
            return pressureChartViewHolder.bottomXAxis;
        }

        public static YAxis getLeftYAxis(PressureChartViewHolder pressureChartViewHolder) {
            return pressureChartViewHolder.leftYAxis;
        }

        public static LineChart getPressureLineChart(PressureChartViewHolder pressureChartViewHolder) {
            return pressureChartViewHolder.pressureLineChart;
        }
    }

    // Rain X labels: the axis value is truncated to an int and used as a getDaysMap key, so 2.0
    // and 2.7 both read key "2", matching the one unit per day the rain bars use. A missing key
    // returns null.
    private static class XAxisFormatterRainChart implements IAxisValueFormatter {
        private MeteoGraphData meteoGraphData;

        XAxisFormatterRainChart(MeteoGraphData meteoGraphData) {
            this.meteoGraphData = meteoGraphData;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String label = meteoGraphData.getDaysMap().get(String.valueOf((int) value));
            return label;
        }
    }

    // Line chart X labels: the value is looked up in the axis's own entry array, and its position
    // there, not the value itself, becomes the getDaysMap key.
    private static class XAxisDayFormatter implements IAxisValueFormatter {
        private MeteoGraphData meteoGraphData;

        XAxisDayFormatter(MeteoGraphData meteoGraphData) {
            this.meteoGraphData = meteoGraphData;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int label = getLabel(axis.mEntries, value);
            if (label == -1) {
                return "";
            } else {
                String dayLabel = meteoGraphData.getDaysMap().get(String.valueOf(label));
                return dayLabel; // return the label for the x-axis
            }
        }

        /**
         * Linear search with exact float equality that returns the first matching index, or -1 for
         * a null or empty array or no match, which getFormattedValue shows as an empty label. With
         * entries [0, 3.8, 7.6] a value of 7.6 gives 2.
         */
        public int getLabel(float[] data, float value) {
            int result = -1;
            if (data == null || data.length == 0) {
                return result;
            }
            for (int i = 0; i < data.length; i++) {
                if (data[i] == value) {
                    result = i;
                    break;
                }
            }
            return result;
        }
    }
}
