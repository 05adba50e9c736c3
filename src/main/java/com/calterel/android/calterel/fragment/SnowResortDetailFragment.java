/*
 * Shows a ski resort's detail screen. It fetches a combined report for the resort's lid through
 * RetrofitManager and, when the forecast widget is allowed, also requests a forecast through
 * WSManager with this fragment as listener, then builds each layout row from the results. Control
 * runs from create() through the arguments read in onCreateView, then onStart, then getResortInfo.
 * On success it goes either straight to fillUI or to the WSManager callbacks, which all end in
 * fillUI. resortReport, meteoInfo and dataLoaded are shared across these steps, and fillUI needs a
 * non-null resortReport and an attached view.
 */
package com.calterel.android.calterel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.manager.retrofit.ApiCallback;
import com.calterel.android.calterel.manager.retrofit.RetrofitManager;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.WebcamWidgetData;
import com.calterel.android.calterel.model.snow.Info;
import com.calterel.android.calterel.model.snow.ResortContactDetails;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.views.ForecastSummaryWidget;
import com.calterel.android.calterel.views.HomeWebcamsWidget;
import com.calterel.android.calterel.views.RadarMapContainerView;

import java.util.List;

/**
 * Implements the WSManager listener so the forecast request can report back here; every outcome of
 * that request still leads to the page being filled.
 */
public class SnowResortDetailFragment extends Fragment implements WSManager.WSManagerListener {

    private ProgressBar progressBar;
    /**
     * Held as a field so the expanded or collapsed state survives fillUI being run again.
     */
    private boolean descriptionExpanded = false;
    private int resortLid;
    private String resortName;
    /**
     * Null until the first successful report response; fillUI and the row builders read it without
     * a null check.
     */
    private SkiinfoReport resortReport;
    /**
     * Set at the start of fillUI, even when the activity is gone, so the next onStart redraws from
     * the stored report instead of fetching again.
     */
    private boolean dataLoaded = false;
    /**
     * Copied from the arguments in onCreateView; decides whether a forecast request is made after
     * the report arrives.
     */
    private boolean canShowForecastWidget = false;
    /**
     * Assigned only in onWSResponse, so after a forecast error it stays null and the forecast row
     * is skipped.
     */
    private Meteo meteoInfo;

    /**
     * Stores the parameters in the arguments Bundle under the keys onCreateView reads back, so
     * they are still there when the framework recreates the fragment.
     */
    public static SnowResortDetailFragment create(String resortName, int resortLid, boolean canShowForecastWidget) {
        Bundle arguments = new Bundle();
        arguments.putString("resort_name", resortName);
        arguments.putInt("resort_lid", resortLid);
        arguments.putBoolean("can_show_forecast_widget", canShowForecastWidget);

        SnowResortDetailFragment fragment = new SnowResortDetailFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Street, zip and city are joined with ", " only when the street is non-empty, so "Via A",
     * "39000" and "B" give "Via A, 39000, B". With no street, zip and city are dropped. The
     * contact lines each start with "\n", so the text then begins with a newline.
     */
    private void createContactsRow(Info resortInfo) {
        String contacts = "";

        String street = resortInfo.getLocation().getStreet();
        if (street != null && !street.isEmpty()) {
            String zip = resortInfo.getLocation().getZip();
            if (zip != null && !zip.isEmpty()) {
                street += ", " + zip;
            }

            String city = resortInfo.getLocation().getCity();
            if (city != null && !city.isEmpty()) {
                street += ", " + city;
            }

            contacts += street;
        }

        // Phone, email and website are shown only when the resort has details enabled, and each is
        // added only when non-null.
        if (resortInfo.isDetailEnabled() && resortInfo.getContactDetails() != null) {
            ResortContactDetails contactDetails = resortInfo.getContactDetails();

            if (contactDetails.getPhone() != null) {
                contacts += "\n" + contactDetails.getPhone();
            }

            if (contactDetails.getEmail() != null) {
                contacts += "\n" + contactDetails.getEmail();
            }

            if (contactDetails.getWebsite() != null) {
                contacts += "\n" + contactDetails.getWebsite();
            }
        }

        ((TextView) getView().findViewById(R.id.snow_resort_detail_contacts)).setText(contacts);
        // The container is made visible even when no address or contact line was added.
        getView().findViewById(R.id.snow_resort_detail_contact_container).setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the description by the language string resource; when there is no entry for that
     * language, the row stays in its layout-default state.
     */
    private void createDescriptionRow(Info resortInfo) {
        if (resortInfo.isDetailEnabled() && resortInfo.getDescriptions() != null) {
            String description = resortInfo.getDescriptions().get(getString(R.string.language));
            if (description != null) {
                final TextView descriptionTextView = (TextView) getView().findViewById(R.id.snow_resort_detail_desc);
                descriptionTextView.setText(description);

                // Each tap switches between five lines and unlimited lines and flips the button
                // label to match.
                getView().findViewById(R.id.snow_resort_detail_desc_button).setOnClickListener(view -> {
                    descriptionExpanded = !descriptionExpanded;
                    descriptionTextView.setMaxLines(descriptionExpanded ? Integer.MAX_VALUE : 5);
                    ((TextView) view).setText(descriptionExpanded ? R.string.read_less : R.string.read_more);
                });

                getView().findViewById(R.id.snow_resort_detail_desc_container).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs only when the widget is allowed and a forecast arrived. Clearing the container first
     * keeps repeated fillUI calls from stacking widgets.
     */
    private void createForecastSummaryRow() {
        if (canShowForecastWidget && meteoInfo != null) {
            FrameLayout forecastSummaryContainer = getView().findViewById(R.id.snow_resort_forecast_summary_container);
            forecastSummaryContainer.removeAllViews();
            forecastSummaryContainer.addView(ForecastSummaryWidget.inflateAndLoad(getContext(), forecastSummaryContainer, meteoInfo), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The radar widget is rebuilt from scratch on every fillUI, so old views and listeners are
     * discarded.
     */
    private void createRadarRow(Info resortInfo) {
        FrameLayout radarContainer = getView().findViewById(R.id.snow_resort_radar_container);
        radarContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; layout params are given when the view is added to the
        // container at the end.
        View view = inflater.inflate(R.layout.home_widget_interactive_radar, null);

        View customizeBtn = view.findViewById(R.id.customize_widget_button);
        // The customize button is hidden in this screen.
        customizeBtn.setVisibility(View.GONE);

        // Resort coordinates are narrowed to float for the widget, along with the resort name as
        // the location label.
        InteractiveRadarMapWidget interactiveRadarMapWidget = new InteractiveRadarMapWidget((float) resortInfo.getLocation().getLatitude(), (float) resortInfo.getLocation().getLongitude(), resortName);

        try {
            // The map and the info area both open the same full radar screen for the widget's
            // coordinates and name.
            view.findViewById(R.id.mapClick).setOnClickListener(_x -> {
                FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(interactiveRadarMapWidget.getLatitude(), interactiveRadarMapWidget.getLongitude(), interactiveRadarMapWidget.getLocationName()));
            });

            view.findViewById(R.id.moreInformationContainer).setOnClickListener(_x -> {
                FragmentsManager.getInstance().setContentFragment(RadarMapsNewFragment.newInstance(interactiveRadarMapWidget.getLatitude(), interactiveRadarMapWidget.getLongitude(), interactiveRadarMapWidget.getLocationName()));
            });
        } catch (NumberFormatException ignored) {
        }

        // The map view is given the widget data, the child fragment manager and its inner
        // container before it is attached.
        RadarMapContainerView radarMapContainerView = view.findViewById(R.id.radar_map_container_view);

        radarMapContainerView.setInteractiveRadarMapWidget(interactiveRadarMapWidget);
        radarMapContainerView.setChildFragmentManager(getChildFragmentManager());
        radarMapContainerView.setWidgetContainer(view.findViewById(R.id.widget_inner_container));

        radarContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each value shows the open count in bold over the total, e.g. 12 open of 20 lifts gives
     * "<b>12</b>/20". Runs are cast to int, so 7.0 shows as 7.
     */
    private void createSummaryRow() {
        ((TextView) getView().findViewById(R.id.snow_resort_detail_lift_open)).setText(Html.fromHtml("<b>" + resortReport.getOpenLifts() + "</b>/" + resortReport.getTotalLifts()));
        ((TextView) getView().findViewById(R.id.snow_resort_detail_km_open)).setText(Html.fromHtml("<b>" + resortReport.getOpenKmPistes() + "</b>/" + resortReport.getKmPistes()));
        ((TextView) getView().findViewById(R.id.snow_resort_detail_runs_open)).setText(Html.fromHtml("<b>" + ((int) resortReport.getOpenRuns()) + "</b>/" + ((int) resortReport.getTotalRuns())));
        ((TextView) getView().findViewById(R.id.snow_resort_detail_snow_cm)).setText(Html.fromHtml("<b>" + resortReport.getSnowLowerDepth() + "</b> cm"));
    }

    /**
     * Shown only when details are enabled and a thumbnail URL exists. The image is centre-cropped
     * and then given corners of 15 dp converted to pixels.
     */
    private void createThumbRow(Info resortInfo) {
        if (resortInfo.isDetailEnabled() && resortInfo.getSkiMapLink() != null) {
            final String mapUrl = resortInfo.getSkiMapLink().getThumbnailURL();
            if (mapUrl != null) {
                ImageView thumb = (ImageView) getView().findViewById(R.id.snow_resort_detail_thumb);
                Glide.with(thumb).load(mapUrl).transform(new CenterCrop(), new RoundedCorners(Dips.dipsToIntPixels(15, getContext()))).into(thumb);

                View container = getView().findViewById(R.id.snow_resort_detail_thumb_container);
                container.setOnClickListener(view -> {
                    // The click prefers the live map URL and falls back to the thumbnail URL.
                    String url = resortInfo.getSkiMapLink().getLiveURL() != null ? resortInfo.getSkiMapLink().getLiveURL() : mapUrl;
                    FragmentsManager.getInstance().setContentFragment(WebViewFragment.create(url));
                });
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds the webcam widget for this resort's lid and name; only webcam clicks do anything,
     * and the other listener callbacks are left empty.
     */
    private void createWebcamRow() {
        FrameLayout webcamContainer = getView().findViewById(R.id.snow_resort_webcam_container);
        webcamContainer.removeAllViews();

        webcamContainer.addView(HomeWebcamsWidget.inflateAndLoad(getContext(),
                webcamContainer,
                new WebcamWidgetData(resortLid, resortName),
                new HomeDayAdapter.HomeWidgetsListener() {
                    @Override
                    public void onWebcamWidgetClick(Locality locality) {
                        // Opens the chosen webcam locality as the main content.
                        WebcamLocationFragment fragment = WebcamLocationFragment.create(locality);
                        FragmentsManager.getInstance().setContentFragment(fragment);
                    }

                    @Override
                    public void onAirQualityWidgetClick() {

                    }

                    @Override
                    public void onAirQualityWidgetDayClick(int day) {

                    }

                    @Override
                    public void onOpenNewsListClick() {

                    }

                    @Override
                    public void onNewsListLoaded(List<MeteoNews> newsList) {

                    }
                }, false),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds every row from resortReport in a fixed order and then swaps the progress bar for the
     * scroll view. It is only reached after the report has been stored.
     */
    private void fillUI() {
        dataLoaded = true;

        // The view is needed for every row, so nothing is built when the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        Info resortInfo = resortReport.getInfo();
        createThumbRow(resortInfo);
        createDescriptionRow(resortInfo);
        createSummaryRow();
        createContactsRow(resortInfo);
        createForecastSummaryRow();
        createWebcamRow();
        createRadarRow(resortInfo);

        // Hiding the progress bar and showing the content happen only after all rows exist.
        progressBar.setVisibility(View.GONE);
        getView().findViewById(R.id.snow_resort_detail_sv).setVisibility(View.VISIBLE);
    }

    /**
     * Each call starts a new request; the callbacks check attachment because the response can
     * arrive after the fragment has left.
     */
    private void getResortInfo() {
        if (getActivity() == null) {
            return;
        }

        RetrofitManager retrofitManager = new RetrofitManager();
        retrofitManager.getCombinedReportSkiinfo(resortLid, new ApiCallback<SkiinfoReport>() {
            @Override
            public void failure(String message) {
                if (getActivity() == null) {
                    return;
                }

                // On failure the page stays without content and the activity shows its connection
                // error.
                progressBar.setVisibility(View.GONE);
                ((MainActivity) getActivity()).showConnectionError();
            }

            @Override
            public void success(SkiinfoReport apiResponse) {
                // Stored before the attachment check, so a later onStart can fill the page from
                // it.
                resortReport = apiResponse;

                if (getActivity() == null) {
                    return;
                }

                // When the forecast is wanted, fillUI waits for one of the WSManager callbacks;
                // otherwise it runs at once.
                if (canShowForecastWidget) {
                    WSManager wsManager = new WSManager(getActivity(), SnowResortDetailFragment.this);
                    wsManager.getForecast(resortLid, 0, false, true);
                } else {
                    fillUI();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // MENU
        setHasOptionsMenu(false);

        // Switches the shared toolbar to a back-arrow detail style and shows its background.
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View rootView = inflater.inflate(R.layout.fragment_snow_resort_detail, container, false);

        // Reads the values that create() stored; the other methods depend on these fields.
        resortName = getArguments().getString("resort_name");
        resortLid = getArguments().getInt("resort_lid");
        canShowForecastWidget = getArguments().getBoolean("can_show_forecast_widget");

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(resortName);

        Bundle bundle = new Bundle();
        bundle.putString("snow_resort_location_name", resortName);
        // Logs a screen event with the resort name.
        AnalyticsUtils.getInstance().sendEventWithBundle("snow_resort_detail", bundle);

        progressBar = rootView.findViewById(R.id.progress);

        // The rectangle ad view is shared through FragmentsManager. It is detached from any
        // previous parent first, because a view can have only one parent, and is added only if
        // this container is still empty.
        ViewGroup adContainer = rootView.findViewById(R.id.adViewContainer);
        final View adView = FragmentsManager.getInstance().getRectAdView();

        if (adView != null) {
            ViewParent adParent = adView.getParent();
            if (adParent instanceof ViewGroup) {
                ((ViewGroup) adParent).removeView(adView);
            }
            if (adContainer.getChildCount() == 0) {
                adContainer.addView(adView);
            }
        }

        return rootView;
    }

    /**
     * Fetches on the first start; on later starts, such as returning from the back stack with a
     * new view, it redraws from the stored data.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!dataLoaded) {
            getResortInfo();
        } else {
            fillUI();
        }
    }

    /**
     * A connection error still fills the page, just without the forecast row.
     */
    @Override
    public void onWSConnectionError() {
        if (getActivity() == null) {
            return;
        }

        fillUI();
    }

    @Override
    public void onWSError(Exception exception) {
        if (getActivity() == null) {
            return;
        }

        fillUI();
    }

    @Override
    public void onWSResponse(Object response) {
        if (getActivity() == null) {
            return;
        }

        // The response is expected to be a Meteo; it is stored before filling so the forecast row
        // can use it.
        meteoInfo = (Meteo) response;
        fillUI();
    }
}
