/*
 * A home-screen card that fetches a ski resort's combined report and shows its lifts, runs, snow
 * depths and elevations. The static inflateAndLoad factory inflates the layout, stores the
 * starting report and listener, caps the width, then starts the request. The request callback
 * replaces the stored report, marks the widget loaded, binds every view through loadWidget and
 * then tells the listener whether loading succeeded. After binding, taps toggle the expanded
 * sections, open the provider's web page, launch home customization or open the resort detail
 * screen.
 */
package com.calterel.android.calterel.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.calterel.android.calterel.CustomizeHomeActivity;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.SnowResortDetailFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.RetrofitManager;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

public class HomeSkiWidget extends LinearLayout {
    
    /**
     * Set in onComplete whether the request succeeded or failed, so a later loadData rebinds the
     * stored report instead of fetching again.
     */
    private boolean hasLoaded = false;
    /**
     * Starts collapsed; only the expand click handler flips it.
     */
    private boolean isExpanded = false;
    
    /**
     * At first this holds the caller's report, whose lid keys the request. The fetched report then
     * replaces it, or a failed request sets it to null.
     */
    private SkiinfoReport skiinfoReport;
    
    /**
     * Callbacks run from onComplete: onSkiDataLoaded fires after the views are bound, and
     * onSkiDataError fires when a failed request left the report null.
     */
    public interface HomeSkiWidgetListener {
        void onSkiDataLoaded(SkiinfoReport skiinfoReport);
        void onSkiDataError();
    }
    private HomeSkiWidgetListener onHomeSkiWidgetListener;
    
    public HomeSkiWidget(Context context) {
        super(context);
    }

    public HomeSkiWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeSkiWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Formats a string resource with arguments, using this view's context, and returns styled
     * text.
     */
    private Spanned getStringFromResource(@StringRes int resource, Object... args) {
        return MeteoResourceUtil.getStringFromResource(getContext(), resource, args);
    }

    /**
     * The layout's root must be a HomeSkiWidget for the cast to hold. Passing false to inflate
     * lets viewGroup supply layout params without attaching, so the caller adds the returned
     * widget. skiinfoReport must be non-null, because loadData reads its lid straight away.
     */
    public static HomeSkiWidget inflateAndLoad(Context context, ViewGroup viewGroup, SkiinfoReport skiinfoReport, HomeSkiWidgetListener onHomeSkiWidgetListener) {
        HomeSkiWidget widget = (HomeSkiWidget) LayoutInflater.from(context).inflate(R.layout.home_widget_snow_row, viewGroup, false);
        widget.skiinfoReport = skiinfoReport;
        widget.onHomeSkiWidgetListener = onHomeSkiWidgetListener;
        Dips.setMaxWidgetWidth(context, widget);
        widget.loadData();
        return widget;
    }

    private void loadData() {
        // A new widget has hasLoaded false, so the call from inflateAndLoad always takes the fetch
        // branch.
        if (hasLoaded) {
            if (skiinfoReport != null) loadWidget();
        }
        else {
            new RetrofitManager().getCombinedReportSkiinfo(skiinfoReport.getLid(), new ApiCallback<SkiinfoReport>() {
                @Override
                public void failure(String error) {
                    // A null report is how onComplete tells failure from success.
                    skiinfoReport = null;
                }

                @Override
                public void success(SkiinfoReport combinedWeather) {
                    // The requested lid is copied onto the fetched report before it replaces the
                    // stored one, so moreInfoClicked and later calls still have it.
                    combinedWeather.setLid(skiinfoReport.getLid());
                    skiinfoReport = combinedWeather;
                }

                @Override
                public void onComplete() {
                    // onComplete reads the report that success or failure left behind, so it
                    // relies on running after one of them.
                    hasLoaded = true;
                    if (skiinfoReport != null) {
                        loadWidget();
                        // The listener field is read at completion time, so a listener set through
                        // setOnHomeSkiWidgetListener while the request is in flight still gets the
                        // result.
                        if (onHomeSkiWidgetListener != null) {
                            onHomeSkiWidgetListener.onSkiDataLoaded(skiinfoReport);
                        }
                    } else if (onHomeSkiWidgetListener != null) {
                        onHomeSkiWidgetListener.onSkiDataError();
                    }
                }
            });
        }
    }

    private void loadWidget() {
        // The inner container is only made visible once there is data to show.
        findViewById(R.id.widget_inner_container).setVisibility(VISIBLE);

        findViewById(R.id.expandContainer).setOnClickListener(v->{
            // For example, the first tap sets isExpanded to true, turns the arrow to -90 degrees,
            // shows the collapse text and makes both extra containers visible. A second tap
            // reverses all of this.
            isExpanded = !isExpanded;
            ((ImageView) findViewById(R.id.expandArrow)).setRotation(isExpanded?-90f:90f);
            ((TextView) findViewById(R.id.expandTxt)).setText(isExpanded?R.string.home_charts_collapse:R.string.home_charts_expand);
            findViewById(R.id.home_ski_impianti_container).setVisibility(isExpanded?VISIBLE:GONE);
            findViewById(R.id.home_ski_altitude_container).setVisibility(isExpanded?VISIBLE:GONE);
        });

        TextView latestSnowTextView = (TextView) findViewById(R.id.latestSnow);
        TextView runsOpenTitleView = (TextView) findViewById(R.id.runsOpenTitle);

        TextView skiinfoSource = (TextView) findViewById(R.id.skiinfoSource);
        // The source text is left as the layout defines it when there is no provider name.
        if (null != skiinfoReport.getResortProviderFullName()) {
            skiinfoSource.setText(getStringFromResource(R.string.fonte_snow_provider, skiinfoReport.getResortProviderFullName()));
        }
        skiinfoSource.setOnClickListener(v->{
            String url = skiinfoReport.getResortProviderLink();
            // The provider's own link is preferred. Without it, the profile URL from the nested
            // links is used instead.
            if (null == url) {
                url = skiinfoReport.getLinks().getLinks().getProfile().getUrl();
            }
            if (null != url) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // With no app able to handle the URL, the exception is swallowed and the tap does
                // nothing.
                try {
                    getContext().startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        findViewById(R.id.customize_widget_button).setOnClickListener(v->{
            // The skip flag is only set when the widget is hosted in MainActivity, before the
            // customization screen starts.
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).setSkipLoadInterstitial(true);
            }
            getContext().startActivity(new Intent(getContext(), CustomizeHomeActivity.class));
        });

        View emptyLeftProgressBar = (View) findViewById(R.id.emptyLeftThicknes);
        View emptyRightProgressBar = (View) findViewById(R.id.emptyRightThickness);
        ViewGroup beginnerRunsProgressBarContainer = (ViewGroup) findViewById(R.id.beginnerRunsProgressBarContainer);
        ProgressBar beginnerRunsCircularProgress = (ProgressBar) findViewById(R.id.beginnerRunsCircularProgressBar);
        ProgressBar intermediateRunsCircularProgress = (ProgressBar) findViewById(R.id.intermediateRunsCircularProgressBar);
        ProgressBar advancedRunsCircularProgress = (ProgressBar) findViewById(R.id.advancedRunsCircularProgressBar);
        ProgressBar expertRunsCircularProgress = (ProgressBar) findViewById(R.id.expertRunsCircularProgressBar);
        TextView beginnerRunsTextView = (TextView) findViewById(R.id.beginnerRunsCircularTextView);
        TextView intermediateRunsTextView = (TextView) findViewById(R.id.intermediateRunsCircularTextView);
        TextView advancedRunsTextView = (TextView) findViewById(R.id.advancedRunsCircularTextView);
        TextView expertRunsTextView = (TextView) findViewById(R.id.expertRunsCircularTextView);
        TextView gondolaTransTextView = (TextView) findViewById(R.id.gondolaTrans);
        TextView eightLiftsTextView = (TextView) findViewById(R.id.eightLifts);
        TextView highSpeedSixTextView = (TextView) findViewById(R.id.sixChairLifts);
        TextView highSpeedQuadTextView = (TextView) findViewById(R.id.fourChairHighSpeedLifts);
        TextView quadChairTextView = (TextView) findViewById(R.id.fourChairsLifts);
        TextView tripleChairTextView = (TextView) findViewById(R.id.tripleCharisLifts);
        TextView doubleChairTextView = (TextView) findViewById(R.id.doubleChairLifts);
        TextView surfaceLiftTextView = (TextView) findViewById(R.id.surfaceLifts);
        TextView elevationTopTextView = (TextView) findViewById(R.id.elevationOnTop);
        TextView verticalHeightTextView = (TextView) findViewById(R.id.verticalHeight);
        TextView elevationBaseTextView = (TextView) findViewById(R.id.elevationBase);
        ViewGroup moreInformationContainer = (ViewGroup) findViewById(R.id.moreInformationContainer);
        TextView moreInformationTextView = (TextView) findViewById(R.id.moreInformationTxt);

        ((TextView) findViewById(R.id.snow_resort_detail_lift_open)).setText(Html.fromHtml("<b>"+skiinfoReport.getOpenLifts()+"</b>/"+skiinfoReport.getTotalLifts()));
        ((TextView) findViewById(R.id.snow_resort_detail_km_open)).setText(Html.fromHtml("<b>"+skiinfoReport.getOpenKmPistes()+"</b>/"+skiinfoReport.getKmPistes()));
        ((TextView) findViewById(R.id.snow_resort_detail_runs_open)).setText(Html.fromHtml("<b>"+ (int) skiinfoReport.getOpenRuns() +"</b>/"+(int) skiinfoReport.getTotalRuns()));
        ((TextView) findViewById(R.id.snow_resort_detail_upper_snow_cm)).setText(Html.fromHtml("<b>"+skiinfoReport.getSnowUpperDepth()+"</b> cm"));
        ((TextView) findViewById(R.id.snow_resort_detail_upper_snow_label)).setText(skiinfoReport.getSnowSurfaceTop());
        ((TextView) findViewById(R.id.snow_resort_detail_snow_cm)).setText(Html.fromHtml("<b>"+skiinfoReport.getSnowLowerDepth()+"</b> cm"));
        ((TextView) findViewById(R.id.snow_resort_detail_snow_label)).setText(skiinfoReport.getSnowSurfaceBottom());

        // Each count is shown as a bold open value over a plain total; for example, 12 open lifts
        // of 20 renders as a bold 12 followed by /20. The int casts on runs drop any fractional
        // part the values carry.
        latestSnowTextView.setText(String.valueOf(skiinfoReport.getLatestSnow()));
        runsOpenTitleView.setText(getStringFromResource(R.string.SKI_INFO_OPEN_LIFTS_TITLE,((int) skiinfoReport.getOpenRuns()),((int) skiinfoReport.getTotalRuns())));

        // When there are no green runs, the beginner gauge is hidden and the two empty views are
        // shown in its place. This also means setMax is never called with 0 on this path.
        if(skiinfoReport.getTotalGreenRuns() != 0) {

            beginnerRunsProgressBarContainer.setVisibility(View.VISIBLE);
            beginnerRunsCircularProgress.setMax((int) skiinfoReport.getTotalGreenRuns());
            // For example, 3 open green runs out of 5 sets max 5 and progress 3, and formats the
            // label with 3 and 5.
            beginnerRunsCircularProgress.setProgress((int) skiinfoReport.getGreenOpenRuns());
            beginnerRunsTextView.setText(getStringFromResource(R.string.SKI_INFO_NUMBER_OF_NUMBER,((int) skiinfoReport.getGreenOpenRuns()),(int) skiinfoReport.getTotalGreenRuns()));
            emptyLeftProgressBar.setVisibility(View.GONE);
            emptyRightProgressBar.setVisibility(View.GONE);
        } else {
            beginnerRunsProgressBarContainer.setVisibility(View.GONE);
            emptyLeftProgressBar.setVisibility(View.VISIBLE);
            emptyRightProgressBar.setVisibility(View.VISIBLE);
        }

        // Unlike the green gauge, the blue, red and black gauges are bound even when their totals
        // are 0.
        intermediateRunsCircularProgress.setMax((int) skiinfoReport.getTotalBlueRuns());
        intermediateRunsCircularProgress.setProgress((int) skiinfoReport.getBlueOpenRuns());
        intermediateRunsTextView.setText(getStringFromResource(R.string.SKI_INFO_NUMBER_OF_NUMBER,((int) skiinfoReport.getBlueOpenRuns()),((int) skiinfoReport.getTotalBlueRuns())));

        advancedRunsCircularProgress.setMax((int) skiinfoReport.getTotalRedRuns());
        advancedRunsCircularProgress.setProgress((int) skiinfoReport.getRedOpenRuns());
        advancedRunsTextView.setText(getStringFromResource(R.string.SKI_INFO_NUMBER_OF_NUMBER,((int) skiinfoReport.getRedOpenRuns()),((int) skiinfoReport.getTotalRedRuns())));

        expertRunsCircularProgress.setMax((int) skiinfoReport.getTotalBlackRuns());
        expertRunsCircularProgress.setProgress((int) skiinfoReport.getBlackOpenRuns());
        expertRunsTextView.setText(getStringFromResource(R.string.SKI_INFO_NUMBER_OF_NUMBER,((int) skiinfoReport.getBlackOpenRuns()),((int) skiinfoReport.getTotalBlackRuns())));

        // Lift counts are passed straight to their format strings without casts.
        gondolaTransTextView.setText(getStringFromResource(R.string.SKI_INFO_GONDOLANS_TRANS,(skiinfoReport.getNumGondolasTrans())));

        eightLiftsTextView.setText(getStringFromResource(R.string.SKI_INFO_EIGHT_LIFTS,(skiinfoReport.getNumEightLifts())));

        highSpeedSixTextView.setText(getStringFromResource(R.string.SKI_INFO_HIGH_SPEED_SIX,(skiinfoReport.getNumHighSpeedSix())));

        highSpeedQuadTextView.setText(getStringFromResource(R.string.SKI_INFO_HIGH_SPEED_QUADS,(skiinfoReport.getNumHighSpeedQuads())));

        quadChairTextView.setText(getStringFromResource(R.string.SKI_INFO_QUAD_CHAIRS,(skiinfoReport.getNumQuadChairs())));

        tripleChairTextView.setText(getStringFromResource(R.string.SKI_INFO_TRIPLE_CHAIRS,(skiinfoReport.getNumTripleChairs())));

        doubleChairTextView.setText(getStringFromResource(R.string.SKI_INFO_DOUBLE_CHAIRS,(skiinfoReport.getNumDoubleChairs())));

        surfaceLiftTextView.setText(getStringFromResource(R.string.SKI_INFO_SURFACE_LIFTS,(skiinfoReport.getNumSurfaceLifts())));

        // Elevations and vertical height are cast to int before formatting, which drops any
        // fractional part.
        elevationTopTextView.setText(getStringFromResource(R.string.SKI_INFO_ELEVATION_TOP,((int)skiinfoReport.getElevationTop())));

        verticalHeightTextView.setText(getStringFromResource(R.string.SKI_INFO_VERTICAL_HEIGHT,((int)skiinfoReport.getVerticalHeight())));

        elevationBaseTextView.setText(getStringFromResource(R.string.SKI_INFO_ELEVATION_BASE,((int)skiinfoReport.getElevationBase())));

        // The detail screen is reachable only when the report's info enables it. Otherwise this
        // code adds no click listener to the clickable area.
        if (skiinfoReport.getInfo().isDetailEnabled()) {
            findViewById(R.id.widget_clickable).setOnClickListener(v->moreInfoClicked());
        }
    }

    private void moreInfoClicked() {
        // Replaces the current content through the shared FragmentsManager, passing the resort
        // name and the lid kept from the request.
        FragmentsManager.getInstance().setContentFragment(SnowResortDetailFragment.create(skiinfoReport.getResortName(), skiinfoReport.getLid(), false));
    }

    /**
     * Can replace or set the listener after inflation. It takes effect for the next onComplete,
     * because the callback reads this field when it runs.
     */
    public void setOnHomeSkiWidgetListener(HomeSkiWidgetListener onHomeSkiWidgetListener) {
        this.onHomeSkiWidgetListener = onHomeSkiWidgetListener;
    }
}
