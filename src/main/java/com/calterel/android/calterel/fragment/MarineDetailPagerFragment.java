/*
 * Shows a swipeable pager of marine forecast days for one location, starting from the Meteo object
 * and day index passed in the fragment arguments. Each page change records the previous and
 * current index and runs changeTitle. changeTitle sets the action bar title, picks a video or
 * image background from the user's preferences and the orientation, and moves the shared rectangle
 * ad from the page being left to the current one. The hour button in the options menu switches
 * between two forecast modes, saves the choice in shared preferences and asks WSManager for a new
 * forecast. This fragment is the WSManager listener: it rebuilds the pager on success and reverts
 * the switch on failure.
 */
package com.calterel.android.calterel.fragment;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.MarineDetailPagerAdapter;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.VideoBackgroundManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.Map;

public class MarineDetailPagerFragment extends Fragment implements WSManager.WSManagerListener {

    /**
     * Replaced as a whole on each successful web service response, after which the pager adapter
     * is rebuilt from it.
     */
    private Meteo meteoInfo;
    /**
     * previousSelectedDayIndex starts at -1, meaning no page has been left yet, so changeTitle
     * skips removing a footer on the first display.
     */
    private int selectedDayIndex, previousSelectedDayIndex = -1;

    private ProgressBar progressView;

    private ImageSwitcher backgroundSwitcher;
    private ViewPager daysPager;
    /**
     * 0 is the three-hour mode and 10 the one-hour mode, matching "detail_hour_three" true and
     * false; the value is passed unchanged to WSManager.getForecast.
     */
    private int visualizedType = 0;
    private ImageButton hourButton;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why showHourButton returns early
     * while hourButton is null.
     */
    private MenuItem hourButtonItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Up navigation and the back icon replace the drawer indicator; onDestroyView turns the
        // drawer indicator back on and clears the subtitle.
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called and the hour
        // button never exists.
        setHasOptionsMenu(true);

        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);

        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);

        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View view = inflater.inflate(
                R.layout.fragment_marine_day_pager, container, false);

        // The arguments need a serializable Meteo under "meteo_info"; if it is missing, meteoInfo
        // is null and the subtitle call below throws. A missing "selected_day_index" gives day 0,
        // because getInt defaults to 0.
        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");

        selectedDayIndex = getArguments().getInt("selected_day_index");

        progressView = (ProgressBar) view.findViewById(R.id.day_detail_progress);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle((CharSequence) meteoInfo.getLocalita().get("nome"));

        backgroundSwitcher = (ImageSwitcher) view.findViewById(R.id.background_weather);
        // Supplies the ImageViews the switcher alternates between; each fills its container, is
        // center-cropped, and is handed to the activity as the target for image or video
        // backgrounds.
        backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(MarineDetailPagerFragment.this.getActivity());
                myView.setBackgroundResource(android.R.color.transparent);
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                myView.setLayoutParams(new
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                return myView;
            }
        });

        daysPager = (ViewPager) view.findViewById(R.id.day_pager);
        daysPager.setAdapter(new MarineDetailPagerAdapter(getChildFragmentManager(), this, meteoInfo));
        // The current item is set before the listener is attached, so this jump does not fire
        // onPageSelected; the explicit changeTitle call below covers the first page.
        daysPager.setCurrentItem(selectedDayIndex);
        daysPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                ((MainActivity) getActivity()).setUserInteraction();

                // The old index is kept before it is overwritten so changeTitle can detach the ad
                // footer from the page just left.
                previousSelectedDayIndex = selectedDayIndex;

                selectedDayIndex = position;

                changeTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // First display: previousSelectedDayIndex is still -1, so only the footer for the current
        // page is added.
        changeTitle();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unlock menu drawer
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).setFloorBannerBackgroundTransparent(false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Runs each time the menu is prepared, so the button's visibility follows the currently
        // selected day.
        showHourButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setFloorBannerBackgroundTransparent(true);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Empties the outgoing bundle, so the fragment rebuilds its state from the arguments in
        // onCreateView.
        outState.clear();
    }

    /**
     * Reapplies everything tied to selectedDayIndex: menu button, analytics, title, background and
     * ad placement. It is called on the first display, on page changes, after a reload and after a
     * failed mode switch.
     */
    private void changeTitle() {

        showHourButton();

        // Each daily entry is read as a map holding "numero", used as the title, and "simbolo",
        // which picks the background; an index past the end of the list throws.
        final Map<String, String> currentDay = (Map<String, String>) meteoInfo.getDaily().get(selectedDayIndex);

        // For example, day 2 is reported as the screen "meteo.marine.giorno-2".
        AnalyticsUtils.getInstance().sendScreenView(getActivity(), "meteo.marine.giorno-" + selectedDayIndex);

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(currentDay.get("numero"));

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final MainActivity mainActivity = (MainActivity) getActivity();

        // Both preferences default to true. A video is attempted only in portrait with video
        // enabled; landscape or video off gives a static image with an opaque floor banner.
        if (preferences.getBoolean("show_weather_bg", true)) {

            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            if (preferences.getBoolean("show_weather_video_bg", true) && portrait) {
                try {

                    final String currentSymbol = currentDay.get("simbolo");

                    VideoBackgroundManager manager = VideoBackgroundManager.getInstance(getActivity());
                    // getVideo returns a path when the video is already available and null
                    // otherwise, in which case a listener callback follows later. The callbacks
                    // act only if the reported symbol is the same String captured for this day, so
                    // results for a page already left are ignored.
                    String videoPath = manager.getVideo(currentSymbol, new VideoBackgroundManager.VideoBackgroundManagerLister() {
                        @Override
                        public void videoDownloadError(String symbol) {
                            // Check if the event is of the actual item
                            if (symbol == currentSymbol) {
                                mainActivity.showImageBackground((ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
                            }
                        }

                        @Override
                        public void videoDownloadFinished(String symbol, String filePath) {
                            // Check if the event is of the actual item
                            if (symbol == currentSymbol) {
                                mainActivity.showVideo(filePath, (ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
                            }
                        }
                    });

                    if (videoPath != null) {
                        mainActivity.showVideo(videoPath, (ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
                    } else {

                        // While the video is not available, a drawable with the video file's base
                        // name is shown; for example, a path ending in "/sun.mp4" becomes "sun"
                        // and is looked up as a drawable in the app package.
                        String videoFileName = manager.getVideoPath(currentSymbol);

                        String[] pathSplit = videoFileName.split("/");

                        videoFileName = pathSplit[pathSplit.length - 1];

                        videoFileName = videoFileName.replaceAll(".mp4", "");

                        int resID = getResources().getIdentifier(videoFileName , "drawable", getActivity().getPackageName());

                        backgroundSwitcher.setImageResource(resID);

                    }

                } catch (Exception e) {
                    // Any exception on the video path falls back to the static image for the day's
                    // symbol.
                    mainActivity.showImageBackground((ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
                }

            } else {
                mainActivity.setFloorBannerBackgroundTransparent(false);

                mainActivity.showImageBackground((ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
            }
        } else {
            // Tell the main activity to stop the video (if playing)
            mainActivity.setFloorBannerBackgroundTransparent(false);
            // With backgrounds disabled, the image is cleared and any playing video is stopped.
            backgroundSwitcher.setImageDrawable(null);
            mainActivity.stopVideoBgPlayback();
        }

        // Rectangle ad load (if loaded yet)
        MeteoRectangleAdView adView = FragmentsManager.getInstance().getRectAdView();

        // The ad view is shared and may not be loaded yet; in that case no footer is moved here.
        if (adView != null) {

            adView.setDayIndex(selectedDayIndex);

            // The single ad view is removed from the previous day's page before it is added to the
            // current one, so it is never attached to two pages.
            if (previousSelectedDayIndex != -1) {
                MarineDetailFragment marineDetailFragment = (MarineDetailFragment) ((MarineDetailPagerAdapter) daysPager.getAdapter()).getItem(previousSelectedDayIndex);
                if (marineDetailFragment != null) marineDetailFragment.removeFooter();
            }

            MarineDetailFragment marineDetailFragment2 = (MarineDetailFragment) ((MarineDetailPagerAdapter) daysPager.getAdapter()).getItem(selectedDayIndex);
            if (marineDetailFragment2 != null) marineDetailFragment2.addFooterBanner(adView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.day_detail_actions, menu);

        // The hour item uses a custom action view, so clicks are handled on the ImageButton inside
        // it rather than through onOptionsItemSelected.
        hourButtonItem = menu.findItem(R.id.action_hour);

        View actionView = MenuItemCompat.getActionView(hourButtonItem);

        hourButton = (ImageButton) actionView.findViewById(R.id.hour_button);

        hourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The background is cleared and the pager hidden while the new forecast loads;
                // onWSResponse shows the pager again and onWSError and onWSConnectionError restore
                // the previous mode and show the pager again.
                backgroundSwitcher.setImageDrawable(null);

                progressView.setVisibility(View.VISIBLE);

                daysPager.setVisibility(View.GONE);

                // The location id is stored as a string in the location map; a non-numeric value
                // throws NumberFormatException.
                int lid = Integer.parseInt((String) meteoInfo.getLocalita().get("lid"));

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                SharedPreferences.Editor editor = preferences.edit();

                // Switches the mode: 0 becomes 10 with the one-hour icon and saves false; 10
                // becomes 0 with the three-hour icon and saves true. The new preference is saved
                // before the request so that a failure can undo it.
                if (visualizedType == 0) {
                    // Show one hour
                    hourButton.setImageResource(R.drawable.meteo_1h);
                    visualizedType = 10;
                    editor.putBoolean("detail_hour_three", false);
                } else {
                    // Show three hours
                    hourButton.setImageResource(R.drawable.meteo_3h);
                    visualizedType = 0;
                    editor.putBoolean("detail_hour_three", true);
                }

                editor.apply();

                // A new WSManager is made for each click with this fragment as listener; the
                // result arrives in onWSResponse, onWSError or onWSConnectionError.
                WSManager manager = new WSManager(getActivity(), MarineDetailPagerFragment.this);
                manager.getForecast(lid, visualizedType);
            }
        });

        // Restores the saved mode when the menu is created. The default true keeps mode 0 and the
        // icon from the layout; false switches to mode 10 with the one-hour icon.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (!preferences.getBoolean("detail_hour_three", true)) {
            visualizedType = 10;
            hourButton.setImageResource(R.drawable.meteo_1h);
        }
    }

    @Override
    public void onWSResponse(Object result) {

        // Fragment may be detached
        if (getActivity() == null) return;

        meteoInfo = (Meteo) result;

        // Update the Home fragment data
        Fragment view = FragmentsManager.getInstance().getContentFragmentAtIndex(0);
        // Keeps the home screen's data in step with the newly loaded forecast when content
        // fragment 0 is a HomeFragment.
        if (view instanceof HomeFragment) ((HomeFragment) view).updateMeteoInfo(meteoInfo);

        progressView.setVisibility(View.GONE);

        // A new adapter makes every page rebuild from the new meteoInfo; the same day index is
        // restored, and changeTitle reapplies the background and ad.
        daysPager.setAdapter(new MarineDetailPagerAdapter(getChildFragmentManager(), this, meteoInfo));
        daysPager.setCurrentItem(selectedDayIndex);
        daysPager.setVisibility(View.VISIBLE);

        changeTitle();
    }

    @Override
    public void onWSError(Exception e) {
        // Fragment may be detached
        if (getActivity() == null) return;

        progressView.setVisibility(View.GONE);

        Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
        // Shows the data parse error message, then undoes the mode switch.
        restoreAfterFailedToggle();
    }

    @Override
    public void onWSConnectionError() {
        // Fragment may be detached
        if (getActivity() == null) return;

        progressView.setVisibility(View.GONE);

        ((MainActivity) getActivity()).showConnectionError();
        restoreAfterFailedToggle();
    }

    /**
     * A visible pager means no switch is pending, because the click handler hides it, so the mode
     * is not flipped again. Example: mode 0 was clicked to 10 with false saved; a failure flips it
     * back to 0, sets the three-hour icon and saves true.
     */
    private void restoreAfterFailedToggle() {
        if (daysPager.getVisibility() == View.VISIBLE) return;

        visualizedType = (visualizedType == 0) ? 10 : 0;
        if (hourButton != null) {
            hourButton.setImageResource(visualizedType == 0 ? R.drawable.meteo_3h : R.drawable.meteo_1h);
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean("detail_hour_three", visualizedType == 0).apply();
        daysPager.setVisibility(View.VISIBLE);
        changeTitle();
    }

    /**
     * Hides the hour item only on day 0 when that day is not trihoral under the remote-config
     * threshold; every other day shows it.
     */
    public void showHourButton() {

        if (hourButton == null) return;

        boolean visible = true;

        // Any exception from remote config or isDay0Trihoral leaves visible as true, so the button
        // is shown.
        try {
            // On the first day, the button is shown only when day 0 is trihoral
            if (selectedDayIndex == 0) {
                // Hourly forecast threshold from remote config
                long threshold = FirebaseRemoteConfigManager.getInstance().getAppForecastHourlyThreshold();
                visible = meteoInfo.isDay0Trihoral(threshold);
            }
        } catch (Exception ignore) {}

        if (!visible) {
            hourButtonItem.setVisible(false);
            return;
        }

        hourButtonItem.setVisible(true);
    }
}
