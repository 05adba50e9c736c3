/*
 * Loads a locality's forecast through WSManager and draws it as a header above one list of rows
 * that buildRows makes. onCreate fixes the place, either from the arguments or through
 * chooseStartLocation. onStart requests the forecast once, or redraws the one already held.
 * onWSResponse stores the reply, records the last city, checks the localities table and starts the
 * sponsored background request, then calls showForecast, which publishes the forecast and calls
 * updateLayout. Taps on the ticker, the nowcast hours, the header rows and the day buttons only
 * change fields and call rebuildRows, which refills the existing adapter; updateLayout builds a
 * new adapter instead.
 */
package com.calterel.android.calterel.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.WeatherAlertsActivity;
import com.calterel.android.calterel.adapter.HomeDayAdapter;
import com.calterel.android.calterel.adapter.HomeSituationBoxGridAdapter;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.config.AppConfiguration;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.manager.AppRaterManager;
import com.calterel.android.calterel.manager.BillingManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.manager.SettingsManager;
import com.calterel.android.calterel.manager.SkiinfoManager;
import com.calterel.android.calterel.manager.VideoBackgroundManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.AirQuality;
import com.calterel.android.calterel.model.ClimaticAveragesWidgetData;
import com.calterel.android.calterel.model.CustomizeHomeButton;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.EphemeridesWidgetData;
import com.calterel.android.calterel.model.HomeWidget;
import com.calterel.android.calterel.model.InteractiveRadarMapWidget;
import com.calterel.android.calterel.model.MarineWidgetForecast;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsHomeList;
import com.calterel.android.calterel.model.WebcamWidgetData;
import com.calterel.android.calterel.model.snow.SkiinfoReport;
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.weather.WeatherAlert;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.VariantUtils;
import com.calterel.android.calterel.views.HomeChartsWidget;
import com.calterel.android.calterel.views.HomeTickerView;
import com.calterel.android.calterel.views.HomeWebcamsWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forecast home of a locality (a city, or a motorway toll with type 7): the current weather, the
 * days, and the home widgets in the order the user chose. Its forecast becomes the app's current
 * one, which the menu, the tab bar, the banners and the location drawer read.
 */
public class HomeFragment extends Fragment implements WSManager.WSManagerListener, AdapterView.OnItemClickListener,
        HomeDayAdapter.HomeDayAdapterListener, HomeDayAdapter.HomeDayUpdateLayoutListener,
        HomeDayAdapter.HomeDayAdapterCompareForecastsListener, HomeDayAdapter.HeaderRowsListener,
        HomeDayAdapter.HomeWidgetsListener, HomeTickerView.HomeTickerViewListener,
        HomeSituationBoxGridAdapter.OnItemHourBoxClick, AdvCustomBackgroundManager.AdvCustomBackgroundManagerListener {

    /**
     * Days listed before "next days": the short-term ones (Meteo.isLongTerm starts after them).
     */
    private static final int SHORT_TERM_DAYS = 7;

    /**
     * The launch is counted for the rating prompt once per process, with its first forecast.
     */
    private static boolean launchCounted = false;

    /**
     * Null until the first reply, and every layout method returns early while it is. It outlives
     * the view, so coming back to this fragment redraws without a new request.
     */
    private Meteo meteoInfo = null;
    private int currentLid;
    private int currentType = 0;
    /**
     * Read from the arguments: true shows a back arrow in the toolbar, and onDestroyView puts the
     * menu icon back.
     */
    private boolean backButtonShow;
    private String customUserPosition;

    /**
     * Filled by onNewsListLoaded and null until the ticker or the news widget has loaded news; the
     * news header row is added only once it is set.
     */
    private List<MeteoNews> newsList = null;
    /**
     * Whether the news pager or the radar map is shown as the first rows; each flag is flipped by
     * its callback and then picked up by rebuildRows.
     */
    private boolean newsHeaderOpened = false;
    private boolean radarHeaderOpened = false;
    /**
     * Set by the sponsored background callback and cleared on every new reply, so a campaign from
     * the previous reply is not shown with the new one.
     */
    private boolean customBackgroundLoaded = false;
    /**
     * Created once per fragment and handed to every new adapter, so rebuilding the rows does not
     * reload the home banner.
     */
    private MeteoRectangleAdView homeAdView = null;
    /**
     * The location drawer fragment made for the forecast now on screen; onDestroyView removes it
     * only while it is still added.
     */
    private Fragment locationDetail = null;

    private ImageView weatherBG;
    private View contentContainer;
    private ProgressBar progressView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView headerWeatherIcon;
    private TextView headerLocation;
    private TextView headerTime;
    private TextView headerTemp;
    private TextView headerSituation;
    private GridView nowcastGrid;
    private FrameLayout tickerContainer;
    private ListView daysList;
    private HomeTickerView tickerView;
    private HomeDayAdapter adapter;

    /**
     * Asked by FragmentsManager before the fragment is created, so it answers from the arguments.
     */
    public int getCurrentType() {
        Bundle args = getArguments();
        // Example: arguments with lid 12 and type 3 answer 3 before onCreate has run; without a
        // lid the answer is the field, which chooseStartLocation sets.
        return (args != null && args.containsKey("lid")) ? args.getInt("type", 0) : currentType;
    }

    /**
     * A fresher forecast of the same locality, from the day detail.
     */
    public void updateMeteoInfo(Meteo meteo) {
        meteoInfo = meteo;
        if (getView() != null) {
            updateLayout();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("lid")) {
            currentLid = args.getInt("lid");
            currentType = args.getInt("type", 0);
        } else {
            chooseStartLocation();
        }
        backButtonShow = args != null && args.getBoolean("backButtonShow", false);
        customUserPosition = args != null ? args.getString("custom_user_position") : null;
    }

    /**
     * Without a locality the home shows the device position (automatic location on and a fix
     * known), else the favourite set as default, else the last locality seen, else the app's
     * default one.
     */
    private void chooseStartLocation() {
        Context context = requireContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Location location = LocationManager.getInstance().getCurrentLocation();
        // The locality nearest to the fix; a null answer falls through to the next choice.
        if (prefs.getBoolean("automatic_location", true) && location != null) {
            Map<String, String> nearest = WSManager.getNearestLocation(context, location);
            if (nearest != null) {
                currentLid = Integer.parseInt(nearest.get("id"));
                currentType = 0;
                return;
            }
        }
        if (prefs.getBoolean("use_predefined", false)) {
            List<Map<String, String>> predefined = DBUtils.getFavourites(context, true);
            if (!predefined.isEmpty()) {
                // The first entry of the list is taken, together with its own type.
                currentLid = Integer.parseInt(predefined.get(0).get("id"));
                currentType = Integer.parseInt(predefined.get(0).get("type"));
                return;
            }
        }
        int lastLid = context.getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).getInt("lid", -1);
        // onWSResponse writes this key only for type 0 places, so the type here is 0.
        if (lastLid != -1) {
            currentLid = lastLid;
            currentType = 0;
            return;
        }
        // The app's default location ends the chain, and nothing is checked after it.
        Map<String, String> defaultLocation = AppConfiguration.getDefaultLocation(context);
        currentLid = Integer.parseInt(defaultLocation.get("id"));
        currentType = Integer.parseInt(defaultLocation.get("type"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The home draws its own header over the weather picture, so the shared toolbar background
        // and title are hidden; onDestroyView restores them.
        mainActivity.getFakeAbBG().setVisibility(View.GONE);
        mainActivity.getSupportActionBar().setTitle("");

        if (backButtonShow) {
            mainActivity.showBackButton();
        } else {
            mainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
            Toolbar toolBar = mainActivity.getToolbar();
            // Posted so it runs after the activity's own toolbar setup; on tablets the navigation
            // icon is left as is.
            toolBar.post(() -> {
                if (getContext() != null && !getContext().getResources().getBoolean(R.bool.isTablet)) {
                    toolBar.setNavigationIcon(R.drawable.header_menu_icon);
                    toolBar.setNavigationContentDescription("Menu");
                }
            });
        }

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.home");

        refreshLayout = view.findViewById(R.id.swipe_container);
        // The list is hidden during a refresh and shown again by whichever callback ends it.
        refreshLayout.setOnRefreshListener(() -> {
            daysList.setVisibility(View.GONE);
            new WSManager(getActivity(), HomeFragment.this).getForecast(currentLid, currentType);
        });
        progressView = view.findViewById(R.id.home_progress);
        contentContainer = view.findViewById(R.id.home_content_container);
        weatherBG = view.findViewById(R.id.background_weather);
        headerWeatherIcon = view.findViewById(R.id.home_header_weather_icon);
        headerLocation = view.findViewById(R.id.home_header_location_label);
        headerTime = view.findViewById(R.id.home_header_time_label);
        headerTemp = view.findViewById(R.id.home_header_temp_label);
        headerSituation = view.findViewById(R.id.home_header_weather_label);
        nowcastGrid = view.findViewById(R.id.home_nowcast_grid);
        tickerContainer = view.findViewById(R.id.home_ticker_container);
        // Reset for each new view, so updateLayout inflates a fresh ticker into this view's
        // container.
        tickerView = null;
        daysList = view.findViewById(R.id.days_list);
        daysList.setOnItemClickListener(this);

        // The header opens the location drawer with the details of the place.
        View header = view.findViewById(R.id.home_header);
        header.setOnClickListener(v -> FragmentsManager.getInstance().openRightMenu());
        // Light builds in dark mode get their own header background.
        if (VariantUtils.isLightVersion() && ThemeUtils.isDarkModeOn(getContext())) {
            header.setBackgroundResource(R.drawable.light_header_background);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A forecast already received is shown again without a new request.
        if (meteoInfo == null) {
            new WSManager(getActivity(), this).getForecast(currentLid, currentType);
        } else {
            showForecast();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity mainActivity = FragmentsManager.getInstance().getMainActivity();
        if (adapter != null) {
            // Releases the native ad held by the adapter before the view goes away.
            adapter.destroyNativeAd();
        }
        // The location drawer belongs to this forecast (unless a newer home has replaced it).
        if (locationDetail != null && locationDetail.isAdded()) {
            FragmentsManager.getInstance().removeRightDrawerFragment();
        }

        // Restores the shared header this screen hid, so the next screen starts with the normal
        // look.
        if (backButtonShow) {
            mainActivity.hideBackButton();
        }
        mainActivity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        mainActivity.getFakeAbBG().setVisibility(View.VISIBLE);
        mainActivity.getFakeAbBG().setAlpha(1.0f);
        ThemeUtils.setHeaderBackgroundColor(mainActivity);
        // Phones get the grey menu icon back, while tablets keep theirs untouched, as in
        // onCreateView.
        if (!mainActivity.getResources().getBoolean(R.bool.isTablet)) {
            mainActivity.getToolbar().setNavigationIcon(R.drawable.header_menu_icon_grey);
        }
    }

    @Override
    public void onWSResponse(Object data) {
        // A reply that arrives after the fragment has been detached is dropped without being
        // stored, so the next onStart asks again.
        if (getActivity() == null) return;
        meteoInfo = (Meteo) data;

        // The last city seen is the one the current-location notifications and widgets fall back
        // to.
        if (currentType == 0) {
            getActivity().getSharedPreferences("last_locality_visited", Context.MODE_PRIVATE).edit()
                    .putInt("lid", currentLid)
                    .apply();
        }
        if (!launchCounted) {
            launchCounted = true;
            AppRaterManager.appLaunched(getActivity(), meteoInfo);
        }
        // Runs on every reply, because every reply carries the server's table date.
        checkDatabaseUpdate();

        // The sponsored background of the place, if a campaign has one; until it answers the
        // floor banner waits.
        customBackgroundLoaded = false;
        // Subscribers make no request, so customBackgroundLoaded stays false and the weather
        // background is used.
        if (!BillingManager.getInstance(getActivity()).isExtraActive()) {
            AdvCustomBackgroundManager.getInstance().startRequest(getActivity(), meteoInfo, this);
        }
        showForecast();
    }

    @Override
    public void onWSConnectionError() {
        if (getActivity() == null) return;
        endLoading();
        ((MainActivity) getActivity()).showConnectionError();
    }

    @Override
    public void onWSError(Exception e) {
        if (getActivity() == null) return;
        endLoading();
        AnalyticsUtils.getInstance().sendConnectionErrorAlertScreen(getActivity());
        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    }

    private void endLoading() {
        // A first load shows the progress view and a pull to refresh shows the swipe spinner. Each
        // ends the way it began, and a refresh also brings back the list it hid.
        if (!refreshLayout.isRefreshing()) {
            progressView.setVisibility(View.GONE);
        } else {
            refreshLayout.setRefreshing(false);
            daysList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes this forecast the current one (menu, banners, location drawer) and draws it.
     */
    private void showForecast() {
        FragmentsManager fragmentsManager = FragmentsManager.getInstance();
        fragmentsManager.setCurrentMeteoInfo(meteoInfo);

        // A new drawer fragment is made for every forecast shown and carries that forecast, so the
        // drawer describes the place on screen.
        locationDetail = new LocationDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteoInfo);
        locationDetail.setArguments(args);
        fragmentsManager.setRightDrawerFragment(locationDetail);

        // The 300x250 that the other screens show under their content.
        if (fragmentsManager.getRectAdView() == null && !BillingManager.getInstance(getActivity()).isExtraActive()) {
            fragmentsManager.setRectAdView(new MeteoRectangleAdView(getActivity(), -1,
                    FirebaseRemoteConfigManager.getInstance().getAdvAdUnitRectangle(), "Banner 300x250 basso", false, false));
        }
        updateLayout();
    }

    private void updateLayout() {
        // Also reached from updateMeteoInfo and onStart, which may run before any forecast exists
        // or after the activity has gone.
        if (getActivity() == null || meteoInfo == null) return;
        if (!refreshLayout.isRefreshing()) {
            progressView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setRefreshing(false);
            daysList.setVisibility(View.VISIBLE);
        }

        showBackground();

        // Without the situation block, the icon and the temperature keep whatever they showed
        // before.
        if (meteoInfo.getSituazione() != null) {
            headerWeatherIcon.setImageResource(MeteoResourceUtil.getWeatherIcon(getActivity(), meteoInfo.getSituazione().get("simbolo")));
            headerTemp.setText(MeteoResourceUtil.getPrefferedTemp(getActivity(), meteoInfo.getSituazione(), "temperatura"));
        }
        // A place picked by position keeps the name the user saw.
        headerLocation.setText(customUserPosition != null ? customUserPosition : meteoInfo.getLocalita().get("nome"));
        headerTime.setText(meteoInfo.getLastUpdate());
        headerSituation.setText(meteoInfo.getDescrizione());

        // The radar nowcast of the next hours, when the place has one.
        List<Map<String, String>> nowcast = meteoInfo.getRadarForecast();
        if (nowcast != null && !nowcast.isEmpty()) {
            HomeSituationBoxGridAdapter gridAdapter = new HomeSituationBoxGridAdapter(getActivity(), nowcast);
            gridAdapter.setOnItemHourBoxClickListener(this);
            // One column per nowcast entry, so all the hours sit in a single row.
            nowcastGrid.setNumColumns(nowcast.size());
            nowcastGrid.setAdapter(gridAdapter);
            nowcastGrid.setVisibility(View.VISIBLE);
        } else {
            nowcastGrid.setVisibility(View.GONE);
        }

        // The ticker loads its news and warnings once per view; it adds itself when it has some.
        if (tickerView == null) {
            tickerView = HomeTickerView.inflateAndLoad(getActivity(), tickerContainer, currentLid, meteoInfo, this);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The diagonal in inches, from pixels over dots per inch on each axis. Example: 1080x1920
        // px at 420 dpi gives about 2.57 by 4.57 inches, a diagonal near 5.2; the adapter receives
        // this value.
        double screenInches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        if (adapter != null) {
            // The old adapter's native ad is released before the adapter is replaced.
            adapter.destroyNativeAd();
        }
        adapter = new HomeDayAdapter(getActivity(), buildRows(), screenInches);
        adapter.setListener(this);
        adapter.setUpdateLayoutListener(this);
        adapter.setCompareForecastsListener(this);
        adapter.setHeaderRowsListener(this);
        adapter.setWidgetsListener(this);
        adapter.setChildFragmentManager(getChildFragmentManager());
        // The same home banner goes to every adapter this fragment creates.
        adapter.setAdView(homeAdView);
        daysList.setAdapter(adapter);
    }

    private void rebuildRows() {
        // Unlike updateLayout this keeps the adapter, and its native ad, and only swaps the row
        // list.
        if (adapter == null || meteoInfo == null || getActivity() == null) return;
        adapter.setHomeArray(buildRows());
        adapter.notifyDataSetChanged();
    }

    /**
     * The rows of the list: the opened header rows, the sponsored image, the days (the short-term
     * ones, or all), the home banner, the widgets, the native ad, the notifications row and the
     * customize button.
     */
    private ArrayList<Object> buildRows() {
        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Object> rows = new ArrayList<>();

        if (newsHeaderOpened && newsList != null) {
            MeteoNewsHomeList newsHeader = new MeteoNewsHomeList(newsList);
            newsHeader.setInHeader(true);
            rows.add(newsHeader);
        }
        if (radarHeaderOpened) {
            InteractiveRadarMapWidget radarHeader = createRadarWidget();
            if (radarHeader != null) {
                radarHeader.setInHeader(true);
                rows.add(radarHeader);
            }
        }
        // The sponsored image row is the manager object itself, which the adapter draws.
        if (customBackgroundLoaded) {
            rows.add(AdvCustomBackgroundManager.getInstance());
        }

        List<Map<String, String>> daily = meteoInfo.getDaily();
        if (daily != null) {
            boolean shortTerm = prefs.getBoolean("home_short_term_enabled", true);
            // Example: with 15 days and short term on, 7 day rows and then the next-days button;
            // with it off, all 15 and then the less-days button; with 5 days, 5 rows and no
            // button.
            int shownDays = shortTerm ? Math.min(SHORT_TERM_DAYS, daily.size()) : daily.size();
            for (int i = 0; i < shownDays; i++) {
                // Each day is copied before its index is added, so the forecast's own maps stay
                // unchanged; onItemClick reads the index back from the copy.
                Map<String, String> day = new HashMap<>(daily.get(i));
                day.put("index", String.valueOf(i));
                rows.add(day);
            }
            if (daily.size() > SHORT_TERM_DAYS) {
                rows.add(shortTerm ? "next_days_button" : "less_days_button");
            }
        }

        boolean extraActive = BillingManager.getInstance(context).isExtraActive();
        if (!extraActive) {
            // Created on the first build only, so later rebuilds reuse the loaded banner.
            if (homeAdView == null) {
                homeAdView = new MeteoRectangleAdView(context, 0,
                        FirebaseRemoteConfigManager.getInstance().getAdvAdUnitRectangleHome(), "Banner 300x250 home", false, true);
            }
            rows.add(homeAdView);
        }

        addWidgetRows(rows);

        if (!extraActive) {
            // The plain strings are markers that the adapter turns into its fixed rows.
            rows.add("native_ad_widget");
        }
        rows.add("notifications_widget");
        rows.add(new CustomizeHomeButton());
        return rows;
    }

    /**
     * The enabled home widgets in the user's order, each only where the place and the remote
     * switches allow it.
     */
    private void addWidgetRows(ArrayList<Object> rows) {
        Context context = getActivity();
        FirebaseRemoteConfigManager remoteConfig = FirebaseRemoteConfigManager.getInstance();
        Type listType = new TypeToken<ArrayList<HomeWidget>>(){}.getType();
        // The user's widget setup is stored as JSON. An empty string makes Gson return null, so
        // nothing is added until a setup has been saved.
        List<HomeWidget> widgets = new Gson().fromJson(
                PreferenceManager.getDefaultSharedPreferences(context).getString(HomeWidget.SETTINGS_KEY, ""), listType);
        if (widgets == null) return;
        // The stored position, not the order of the list, decides where each widget appears.
        Collections.sort(widgets, (first, second) -> first.getPosition() - second.getPosition());

        // Disabled widgets, and widgets whose data the place lacks, are skipped, so there can be
        // fewer rows than enabled widgets.
        for (HomeWidget widget : widgets) {
            if (!widget.isEnabled()) continue;
            switch (widget.getType()) {
                case HomeWidget.RADAR:
                    // Light builds never show the radar widget, and both remote switches must be
                    // on.
                    if (!VariantUtils.isLightVersion() && remoteConfig.isEnabledInteractiveRadarMap() && remoteConfig.isEnabledInteractiveRadarWidgetMap()) {
                        InteractiveRadarMapWidget radar = createRadarWidget();
                        if (radar != null) rows.add(radar);
                    }
                    break;
                case HomeWidget.WEBCAMS:
                    if (HomeWebcamsWidget.canShowWebcamsWidget(context, currentLid, meteoInfo)) {
                        rows.add(new WebcamWidgetData(currentLid, meteoInfo.getLocalita().get("nome")));
                    }
                    break;
                case HomeWidget.MARINE: {
                    MarineWidgetForecast marine = MarineWidgetForecast.buildFromMeteoInfo(context, meteoInfo);
                    // A null result adds no row.
                    if (marine != null) rows.add(marine);
                    break;
                }
                case HomeWidget.SNOW:
                    if (remoteConfig.isSkiinfoEnabled()) {
                        int skiinfoLid = SkiinfoManager.getSkiinfoLid(currentLid);
                        // -1 means the locality has no skiinfo id, so no snow row is added.
                        if (skiinfoLid != -1) {
                            // The widget loads the resort's report itself.
                            SkiinfoReport report = new SkiinfoReport();
                            report.setLid(skiinfoLid);
                            rows.add(report);
                        }
                    }
                    break;
                case HomeWidget.AIR_QUALITY:
                    if (remoteConfig.isAirQualityWidgetEnabled()) {
                        AirQuality airQuality = AirQualityManager.getAirQualityWidgetInfo(context, meteoInfo);
                        if (airQuality != null) rows.add(airQuality);
                    }
                    break;
                case HomeWidget.CHARTS: {
                    HomeChartsWidget.HomeChartsData charts = new HomeChartsWidget.HomeChartsData();
                    charts.setLid(currentLid);
                    charts.setMeteoInfo(meteoInfo);
                    rows.add(charts);
                    break;
                }
                case HomeWidget.NEWS:
                    // newsList may still be null here; the row is added anyway and carries
                    // whatever list is known.
                    if (remoteConfig.isNewsWidgetEnabled()) rows.add(new MeteoNewsHomeList(newsList));
                    break;
                case HomeWidget.EFFEMERIDI:
                    if (remoteConfig.isEphemeridesWidgetEnabled()) rows.add(new EphemeridesWidgetData(meteoInfo, 0));
                    break;
                case HomeWidget.CLIMATIC_AVERAGES:
                    // Shown only for Italian places, and only with the remote switch on.
                    if (remoteConfig.isClimaticAveragesWidgetEnabled() && MeteoResourceUtil.isLocationItalian(meteoInfo)) {
                        rows.add(new ClimaticAveragesWidgetData(meteoInfo, 0));
                    }
                    break;
            }
        }
    }

    /**
     * Null when the place has no usable coordinates (they may use a decimal comma).
     */
    private InteractiveRadarMapWidget createRadarWidget() {
        String lat = meteoInfo.getLocalita().get("lat");
        String lon = meteoInfo.getLocalita().get("lon");
        if (lat == null || lon == null) return null;
        try {
            // Example: 45,46 becomes 45.46 before parsing; text that is still not a number gives
            // null, and the caller adds no row.
            return new InteractiveRadarMapWidget(Float.parseFloat(lat.replaceAll(",", ".")),
                    Float.parseFloat(lon.replaceAll(",", ".")), meteoInfo.getLocalita().get("nome"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The sponsored picture, the place's custom one, or the weather of now as a video or a
     * picture, as the settings say.
     */
    private void showBackground() {
        MainActivity mainActivity = (MainActivity) getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        String symbol = meteoInfo.getSituazione() != null ? meteoInfo.getSituazione().get("simbolo") : null;
        // The video plays only in portrait; landscape keeps the still picture.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Order of precedence: the sponsored campaign image, then the place's own picture, then no
        // picture when the symbol is missing or the setting is off, and otherwise the weather. The
        // first three all stop any video.
        if (customBackgroundLoaded && AdvCustomBackgroundManager.getInstance().getBackgroundImage() != null) {
            mainActivity.stopVideoBgPlayback();
            Glide.with(this).load(AdvCustomBackgroundManager.getInstance().getBackgroundImage().getUri()).into(weatherBG);
        } else if (MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
            mainActivity.stopVideoBgPlayback();
            ImageLoader.getInstance().displayImage(MeteoResourceUtil.getCustomAdvUrl(mainActivity, meteoInfo), weatherBG);
        } else if (symbol == null || !prefs.getBoolean("show_weather_bg", true)) {
            mainActivity.stopVideoBgPlayback();
            weatherBG.setImageDrawable(null);
        } else {
            // The picture is set first in every case, so something shows while the video loads or
            // downloads.
            mainActivity.showImageBackground(weatherBG, symbol);
            if (prefs.getBoolean("show_weather_video_bg", true) && portrait) {
                // The picture stays until the video (downloaded once, then kept) plays.
                String videoPath = VideoBackgroundManager.getInstance(mainActivity).getVideo(symbol, new VideoBackgroundManager.VideoBackgroundManagerLister() {
                    @Override
                    public void videoDownloadFinished(@NonNull String requestedSymbol, @NonNull String localFile) {
                        // The download may finish after the view has gone or the weather has
                        // changed, so only a video for the symbol asked for, on a live view, is
                        // played.
                        if (getActivity() != null && getView() != null && requestedSymbol.equals(symbol)) {
                            ((MainActivity) getActivity()).showVideo(localFile, weatherBG, symbol);
                        }
                    }

                    @Override
                    public void videoDownloadError(@NonNull String requestedSymbol) {
                    }
                });
                // A path returned right away plays at once; otherwise the listener may play the
                // video later.
                if (videoPath != null) {
                    mainActivity.showVideo(videoPath, weatherBG, symbol);
                }
            }
        }
    }

    /**
     * The reply names the date of the server's localities table; a newer table is downloaded,
     * once (an update under way keeps its date as the last-update mark).
     */
    private void checkDatabaseUpdate() {
        Context context = getActivity();
        String serverTimestamp = meteoInfo.getDatabaseTimestamp();
        try {
            // Example: server 1700 against local 1600 starts a download, unless 1700 is already
            // the date of the update under way; a server value of 1600 or less does nothing. A
            // timestamp that is not a number ends the check.
            if (serverTimestamp == null || serverTimestamp.isEmpty()
                    || Long.parseLong(serverTimestamp) <= Long.parseLong(SettingsManager.getDatabaseTimestamp(context))
                    || serverTimestamp.equals(SettingsManager.getDatabaseLastUpdateTimestamp(context))) {
                return;
            }
        } catch (NumberFormatException e) {
            return;
        }
        // No listener is passed, so the update runs on with no reply handled here.
        new WSManager(context, null).updateDatabase(serverTimestamp);
    }

    private void openCustomBackgroundClick() {
        String clickUrl = AdvCustomBackgroundManager.getInstance().getClickUrl();
        if (clickUrl == null || getActivity() == null) return;
        ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
        } catch (ActivityNotFoundException e) {
            ((MainActivity) getActivity()).setSkipLoadInterstitial(false);
        }
    }

    // A day: its detail.

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Only day rows are maps; taps on buttons, ads and widgets are ignored here.
        if (!(item instanceof Map)) return;
        Fragment detail = new DayDetailPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteoInfo);
        // The index is the one buildRows put into the copied day map.
        args.putInt("selected_day_index", Integer.parseInt((String) ((Map<?, ?>) item).get("index")));
        detail.setArguments(args);
        FragmentsManager.getInstance().setContentFragment(detail);
    }

    // HomeDayAdapter

    @Override
    public void onImageNativeBgClick() {
        openCustomBackgroundClick();
    }

    @Override
    public void onNextLessDayClick() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Flips the stored setting before rebuilding, so the choice also holds for homes opened
        // later.
        prefs.edit().putBoolean("home_short_term_enabled", !prefs.getBoolean("home_short_term_enabled", true)).apply();
        rebuildRows();
    }

    @Override
    public boolean canShowCompareForecastsButton() {
        return FirebaseRemoteConfigManager.getInstance().isCompareForecastsEnabled();
    }

    @Override
    public boolean isCompareForecastsButtonNew() {
        return !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("compare_forecasts_seen", false);
    }

    @Override
    public void compareForecastsClicked(boolean stayInHome) {
        // Marks the button as seen, so isCompareForecastsButtonNew stops reporting it as new.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("compare_forecasts_seen", true).apply();
        // Staying in home keeps it in the history, so Back returns to it.
        FragmentsManager.getInstance().setContentFragment(
                CompareForecastsFragment.create(meteoInfo, 0, false, meteoInfo.isTrihoral(0)), !stayInHome);
    }

    @Override
    public void homeHeaderNewsCloseButtonClicked() {
        newsHeaderOpened = false;
        // The ticker's arrow turns back too.
        if (tickerView != null) {
            tickerView.changeNewsTickerStatus();
        }
        rebuildRows();
    }

    @Override
    public void homeHeaderRadarCloseButtonClicked() {
        radarHeaderOpened = false;
        rebuildRows();
    }

    @Override
    public void onOpenNewsListClick() {
        FragmentsManager.getInstance().setContentFragment(new HomeNewsFragment());
    }

    /**
     * From the news widget and from the ticker alike.
     */
    @Override
    public void onNewsListLoaded(List<MeteoNews> newsList) {
        // Only stores the list; it appears in the rows at the next rebuild.
        this.newsList = newsList;
    }

    @Override
    public void onAirQualityWidgetClick() {
        Fragment fragment = new AirQualityFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteoInfo);
        fragment.setArguments(args);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }

    @Override
    public void onAirQualityWidgetDayClick(int day) {
        Fragment fragment = new AirQualityDetailPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("meteo_info", meteoInfo);
        args.putInt("selected_day_index", day);
        fragment.setArguments(args);
        FragmentsManager.getInstance().setContentFragment(fragment);
    }

    @Override
    public void onWebcamWidgetClick(Locality locality) {
        FragmentsManager.getInstance().setContentFragment(WebcamLocationFragment.create(locality));
    }

    // HomeTickerView

    @Override
    public void onAlertDistressClick(ArrayList<WeatherAlert> alerts) {
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).setSkipLoadInterstitial(true);
        WeatherAlertsActivity.startActivity(getActivity(), meteoInfo.getLocalita().get("nome"), alerts);
    }

    /**
     * The news of the ticker opens (or closes) the news pager at the top of the list.
     */
    @Override
    public void onNewsClick() {
        newsHeaderOpened = !newsHeaderOpened;
        rebuildRows();
        if (newsHeaderOpened) {
            // Scrolls to the top so the opened pager is in view.
            daysList.setSelection(0);
        }
    }

    @Override
    public void onTickerLoaded(boolean success) {
        // The ticker may finish loading after the view has gone.
        if (getView() != null) {
            tickerContainer.setVisibility(success ? View.VISIBLE : View.GONE);
        }
    }

    // Nowcast hours: the radar map of the place at the top of the list.

    @Override
    public void onItemHourBoxClick() {
        radarHeaderOpened = true;
        rebuildRows();
        daysList.setSelection(0);
    }

    // Sponsored background

    @Override
    public void onAdvCustomBackgroundLoaded(NativeCustomFormatAd nativeCustomFormatAd) {
        customBackgroundLoaded = true;
        // When the answer comes before the view or the forecast exists, only the flag is set, and
        // the next updateLayout draws the image from it.
        if (getView() != null && meteoInfo != null) {
            showBackground();
            rebuildRows();
        }
    }

    @Override
    public void onAdvCustomBackgroundClick(NativeCustomFormatAd nativeCustomFormatAd, String filename) {
        openCustomBackgroundClick();
    }
}
