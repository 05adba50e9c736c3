/*
 * Hosts a swipeable pager of per-day forecast pages for one location, built from a Meteo object
 * and a starting index passed as arguments, and keeps the action bar, subtitles, weather
 * background and ad banners in step with the selected page. Swipes, refreshed forecasts and menu
 * redraws lead to changeTitle, which maps the pager position to a day index, sets the title and
 * background, and moves banners from the previous day page to the current one. When a middle-swipe
 * ad loads, the adapter is rebuilt with an extra ad page, and it is rebuilt without that page once
 * the ad has been left. The hour button switches between two forecast resolutions by requesting
 * fresh data through WSManager, hiding the pager until onWSResponse or an error callback shows it
 * again. selectedDayIndex, visualizedType and pagerAdapter are shared by these callbacks, so a
 * position is converted with getItemDayIndex before the adapter it belongs to is replaced.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.DayDetailPagerAdapter;
import com.calterel.android.calterel.adv.AdMiddleSwipeFragment;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.manager.AdvCustomBackgroundManager;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.VideoBackgroundManager;
import com.calterel.android.calterel.manager.WSManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.views.SwipeViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DayDetailPagerFragment
    extends Fragment
    implements WSManager.WSManagerListener, AdMiddleSwipeFragment.AdMiddleSwipeListener,
    AdMiddleSwipeFragment.AdMiddleSwipeNavigationListener
{

  /**
   * Pager position, not always a day index: while the ad page is in the adapter, positions after
   * day 0 sit one higher than their day.
   */
  private int selectedDayIndex = -1;
  /**
   * Pager position selected before the last ordinary page change; -1 until the first one, which
   * makes removeAdsFromPrevious do nothing.
   */
  private int previousSelectedDayIndex = -1;
  private ProgressBar progressView;
  private SwipeViewPager daysPager;
  private Meteo meteoInfo;
  private MenuItem hourButtonItem;
  private ImageButton hourButton;
  /**
   * Forecast resolution requested from WSManager: 0 goes with the meteo_3h icon and
   * detail_hour_three true, 10 with the meteo_1h icon and false.
   */
  private int visualizedType = 0;
  private DayDetailPagerAdapter pagerAdapter = null;
  private RelativeLayout daySubtitle;
  private RelativeLayout longTermSubtitle;
  private LinearLayout marineSubtitle;
  private TextView marineForecastTV;
  private ImageSwitcher backgroundSwitcher;
  private MeteoRectangleAdView internalAdView = null;
  private AdManagerAdView middleSwipeAdView = null;
  /**
   * Set by changeTitle when the ad page becomes current, so the next page selection removes the ad
   * page instead of treating the swipe normally.
   */
  private boolean hasShownAdMiddleSwipe = false;
  /**
   * Non-null only while swiping is locked after an ad is shown; onPause uses it to cancel the lock
   * early.
   */
  private Timer noScrollTimer = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    // Switches the shared toolbar into a back-navigation state; onDestroyView turns the drawer
    // indicator back on.
    FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setHasOptionsMenu(true);
    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
    FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
    FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

    View rootView = inflater.inflate(R.layout.fragment_day_detail, container, false);
    // Both arguments must be present: meteoInfo is used without a null check throughout, and
    // selectedDayIndex is the pager's first position.
    meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
    selectedDayIndex = getArguments().getInt("selected_day_index");

    progressView = (ProgressBar) rootView.findViewById(R.id.day_detail_progress);

    FragmentsManager.getInstance().getMainActivity().getSupportActionBar()
            .setSubtitle((String) meteoInfo.getLocalita().get("nome"));

    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

    marineForecastTV = (TextView) rootView.findViewById(R.id.marine_forecasts_tv);

    daySubtitle = (RelativeLayout) rootView.findViewById(R.id.day_subtitle);
    marineSubtitle = (LinearLayout) rootView.findViewById(R.id.marine_subtitle);
    longTermSubtitle = (RelativeLayout) rootView.findViewById(R.id.long_term_subtitle);
    TextView tempSubtitle = (TextView) rootView.findViewById(R.id.day_subtitle_temp);
    // The subtitle header text follows the stored units, Celsius unless "f" is saved and km unless
    // "kn" is saved, so it matches the values in the day lists.
    String tempsUnit = sharedPref.getString("temp_unit", "c");
    if(tempsUnit.equalsIgnoreCase("f"))
    {
      tempSubtitle.setText(getString(R.string.day_subtitle_temp_f));
    }
    else
    {
      tempSubtitle.setText(getString(R.string.day_subtitle_temp));
    }

    TextView windSubtitle = (TextView) rootView.findViewById(R.id.day_subtitle_wind);
    TextView marineWindSubtitle = (TextView) rootView.findViewById(R.id.marine_subtitle_wind);
    String windUnit = sharedPref.getString("wind_unit", "km");
    if(windUnit.equalsIgnoreCase("kn"))
    {
      windSubtitle.setText(getString(R.string.day_subtitle_wind_kn));
      marineWindSubtitle.setText(getString(R.string.day_subtitle_wind_kn));
    }
    else
    {
      windSubtitle.setText(getString(R.string.day_subtitle_wind));
      marineWindSubtitle.setText(getString(R.string.day_subtitle_wind));
    }

    backgroundSwitcher = (ImageSwitcher) rootView.findViewById(R.id.background_weather);
    // Each view the switcher creates fills its frame and crops the image, so a background swap
    // does not change the layout.
    backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory()
    {

      @Override
      public View makeView()
      {
        ImageView myView = new ImageView(getActivity());
        myView.setBackgroundResource(android.R.color.transparent);
        myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return myView;
      }

    });

    daysPager = (SwipeViewPager) rootView.findViewById(R.id.day_pager);
    pagerAdapter = new DayDetailPagerAdapter(getChildFragmentManager(), this, meteoInfo);
    daysPager.setAdapter(pagerAdapter);
    // Set before the change listener is attached, so this first position does not pass through
    // onPageSelected.
    daysPager.setCurrentItem(selectedDayIndex);
    daysPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {

      @Override
      public void onPageScrollStateChanged(int arg0)
      {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2)
      {
      }

      @Override
      public void onPageSelected(int position)
      {
        ((MainActivity) getActivity()).setUserInteraction();

        // Leaving the ad page: the adapter is rebuilt without it and the new position is converted
        // to a day index first, because positions shift back down once the ad page is gone.
        if(hasShownAdMiddleSwipe)
        {
          // Cleared before setCurrentItem, so any selection that call triggers takes the ordinary
          // branch below.
          hasShownAdMiddleSwipe = false;
          int newPagerPosition = pagerAdapter.getItemDayIndex(position);
          FragmentManager fm = getChildFragmentManager();
          pagerAdapter = new DayDetailPagerAdapter(fm, DayDetailPagerFragment.this, meteoInfo);
          daysPager.setAdapter(pagerAdapter);
          selectedDayIndex = newPagerPosition;
          boolean samePage = daysPager.getCurrentItem() == selectedDayIndex;
          daysPager.setCurrentItem(selectedDayIndex);
          middleSwipeAdView = null;
          // When the pager already sits on the target position, changeTitle is called here
          // directly rather than depending on a new selection.
          if(samePage)
          {
            changeTitle();
          }
        }
        else
        {
          // The old position is kept so changeTitle can strip banners from the page being left.
          previousSelectedDayIndex = selectedDayIndex;
          selectedDayIndex = position;
          changeTitle();
        }
      }
    });

    AdvCustomBackgroundManager.getInstance().showInterstitial(getActivity());

    // Repeated in onConfigurationChanged so the content container is reapplied after rotation.
    Dips.setMaxViewWidth(getContext(), rootView.findViewById(R.id.day_content_container));

    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // Requests the middle-swipe ad; onAdLoaded or onAdFailedToLoad is called back on this
    // fragment.
    AdMiddleSwipeFragment.loadAd((MainActivity)getActivity(), this);
  }

  @Override
  public void onAdFailedToLoad()
  {
  }

  @Override
  public void onAdLoaded(AdManagerAdView adView)
  {
    // The ad can arrive after the fragment has been detached; without a context the adapter cannot
    // be rebuilt.
    if(getContext() == null)
    {
      return;
    }

    middleSwipeAdView = adView;
    // The adapter built with an ad view holds one extra page, so the current position is shifted
    // to stay on the same day.
    pagerAdapter = new DayDetailPagerAdapter(getChildFragmentManager(), this, meteoInfo, middleSwipeAdView);
    daysPager.setAdapter(pagerAdapter);

    // account for the ad page added to the pager
    if(selectedDayIndex > 0)
    {
      selectedDayIndex++;
    }

    daysPager.setCurrentItem(selectedDayIndex);
  }

  @Override
  public void onAdShown()
  {
    // Seconds during which swiping stays locked after the ad is shown; 0 or less leaves swiping
    // enabled.
    long adDisplayDuration = FirebaseRemoteConfigManager.getInstance().getAdvMiddleSwipeNoScrollTime();

    if(adDisplayDuration > 0)
    {
      daysPager.setSwipeEnabled(false);

      noScrollTimer = new Timer();
      // The task runs on the Timer thread; for example, a value of 5 re-enables swiping after 5000
      // ms unless onPause cancels it first.
      noScrollTimer.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          noScrollTimer = null;
          daysPager.setSwipeEnabled(true);
        }
      }, adDisplayDuration * 1000);
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    Dips.setMaxViewWidth(getContext(), getView().findViewById(R.id.day_content_container));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    inflater.inflate(R.menu.day_detail_actions, menu);

    // The hour control is a custom action view, so clicks are handled on its inner ImageButton and
    // not through onOptionsItemSelected.
    hourButtonItem = menu.findItem(R.id.action_hour);
    View countView = MenuItemCompat.getActionView(hourButtonItem);
    hourButton = (ImageButton) countView.findViewById(R.id.hour_button);
    hourButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clearing the background and hiding the pager marks a toggle as pending;
        // restoreAfterFailedToggle relies on the hidden pager to know it must undo the switch.
        backgroundSwitcher.setImageDrawable(null);
        progressView.setVisibility(View.VISIBLE);
        daysPager.setVisibility(View.GONE);
        final SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editPref = sharedPref.edit();

        // The location id is stored as a string and must parse as an int, otherwise the click
        // throws.
        int lid = Integer.parseInt((String) meteoInfo.getLocalita().get("lid"));

        // The new resolution and preference are set before the response arrives; an error callback
        // reverts both through restoreAfterFailedToggle.
        if(visualizedType == 0)
        {
          hourButton.setImageResource(R.drawable.meteo_1h);
          visualizedType = 10;
          WSManager ws = new WSManager(getActivity(), DayDetailPagerFragment.this);
          ws.getForecast(lid, visualizedType);
          editPref.putBoolean("detail_hour_three", false);
        }
        else
        {
          hourButton.setImageResource(R.drawable.meteo_3h);
          visualizedType = 0;
          WSManager ws = new WSManager(getActivity(), DayDetailPagerFragment.this);
          ws.getForecast(lid, visualizedType);
          editPref.putBoolean("detail_hour_three", true);
        }

        editPref.commit();
      }
    });

    // Only locations whose type is "0" show the button; for them the saved preference picks the
    // initial icon and resolution, 3h by default.
    if(((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("0"))
    {
      if(!PreferenceManager.getDefaultSharedPreferences(getActivity())
              .getBoolean("detail_hour_three", true))
      {
        visualizedType = 10;
        hourButton.setImageResource(R.drawable.meteo_1h);
      }
    }
    else
    {
      hourButtonItem.setVisible(false);
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    ((MainActivity) getActivity()).setFloorBannerBackgroundTransparent(false);

    MeteoRectangleAdView internalAdView = FragmentsManager.getInstance().getInternalRectAdView();

    if(internalAdView != null)
    {
      internalAdView.forceStopBanner(true);
    }

    // A pending swipe lock is cancelled and swiping restored, so the pager is not left locked if
    // the fragment returns before the timer would have fired.
    if(noScrollTimer != null)
    {
      daysPager.setSwipeEnabled(true);
      noScrollTimer.cancel();
      noScrollTimer = null;
    }
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu)
  {
    // Each menu redraw resyncs title, background and banners with the current page.
    changeTitle();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    ((MainActivity) getActivity()).setFloorBannerBackgroundTransparent(true);

    MeteoRectangleAdView internalAdView = FragmentsManager.getInstance().getInternalRectAdView();

    if(internalAdView != null)
    {
      internalAdView.forceStopBanner(false);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState)
  {
    // Empties the bundle, so no state of its own is saved for this fragment.
    outState.clear();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
    FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");

    // Reverses the shared toolbar and ad state set up for this screen, so the next screen starts
    // without the drawer hidden, a subtitle or a stale internal ad view.
    AdvCustomBackgroundManager.getInstance().resetValues();

    FragmentsManager.getInstance().setInternalRectAdView(null);

    if(middleSwipeAdView != null)
    {
      middleSwipeAdView = null;
    }
  }

  @Override
  public void onWSConnectionError()
  {
    // Callbacks can arrive after the fragment is detached; views and resources are then left
    // alone.
    if(getActivity() == null)
      return;

    progressView.setVisibility(View.GONE);
    ((MainActivity) getActivity()).showConnectionError();
    // Each error path hides the progress bar and hands over to restoreAfterFailedToggle, which
    // does nothing unless a toggle is pending.
    restoreAfterFailedToggle();
  }

  @Override
  public void onWSError(Exception e)
  {
    if(getActivity() == null)
      return;

    progressView.setVisibility(View.GONE);
    AnalyticsUtils.getInstance().sendConnectionErrorAlertScreen(getActivity());
    Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
    restoreAfterFailedToggle();
  }

  private void restoreAfterFailedToggle()
  {
    // A visible pager means no hour toggle is waiting for data, so there is nothing to undo.
    if(daysPager.getVisibility() == View.VISIBLE)
    {
      return;
    }

    // Flips resolution, icon and stored preference back to what they were before the click; for
    // example, a failed switch to 10 returns to 0 and the 3h icon.
    visualizedType = (visualizedType == 0) ? 10 : 0;
    if(hourButton != null)
    {
      hourButton.setImageResource(visualizedType == 0 ? R.drawable.meteo_3h : R.drawable.meteo_1h);
    }
    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
            .putBoolean("detail_hour_three", visualizedType == 0).commit();
    daysPager.setVisibility(View.VISIBLE);
    changeTitle();
  }

  @Override
  public void onWSResponse(Object info)
  {
    if(getActivity() == null)
      return;

    meteoInfo = (Meteo) info;

    // Both supported resolutions also push the fresh data to the home fragment, if it is present
    // at content index 0.
    if((visualizedType == 0) || (visualizedType == 10))
    {
      Fragment homeFragment = FragmentsManager.getInstance().getContentFragmentAtIndex(0);
      if(homeFragment != null && homeFragment instanceof HomeFragment)
      {
        ((HomeFragment) homeFragment).updateMeteoInfo(meteoInfo);
      }
    }

    progressView.setVisibility(View.GONE);

    // Converted to a day index before the adapter is replaced, because the new adapter has no ad
    // page and positions must refer to days.
    selectedDayIndex = pagerAdapter.getItemDayIndex(selectedDayIndex);
    // The refreshed pager is built without the middle-swipe ad, so the ad page disappears after a
    // resolution switch.
    middleSwipeAdView = null;
    pagerAdapter = new DayDetailPagerAdapter(getChildFragmentManager(), this, meteoInfo);
    daysPager.setAdapter(pagerAdapter);

    daysPager.setCurrentItem(selectedDayIndex);

    daysPager.setVisibility(View.VISIBLE);

    changeTitle();
  }

  private void changeTitle()
  {
    if(getActivity() == null)
    {
      return;
    }

    // index is the day shown at this position and item the page fragment; -1 together with an
    // AdMiddleSwipeFragment means the ad page is current.
    int index = pagerAdapter.getItemDayIndex(selectedDayIndex);
    Fragment item = pagerAdapter.getItem(selectedDayIndex);

    if(index == -1 && item instanceof AdMiddleSwipeFragment)
    {
      // On the ad page the hour button, subtitle and bottom banner are hidden and the ad is
      // started; the flag makes the next swipe remove the page.
      showHourButton(false);

      FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(R.string.ad);
      FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle(null);
      ((MainActivity) getActivity()).setBottomAdViewVisibile(false);

      ((AdMiddleSwipeFragment) item).showAd();

      hasShownAdMiddleSwipe = true;
      return;
    }

    FragmentsManager.getInstance().getMainActivity().getSupportActionBar()
            .setSubtitle((String) meteoInfo.getLocalita().get("nome"));
    ((MainActivity) getActivity()).setBottomAdViewVisibile(true);

    // Long-term days hide the hour button; for type "0" locations the block below then picks the
    // subtitle header.
    if(meteoInfo.isLongTerm(index))
    {
      showHourButton(false);

      if(((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("0"))
      {
        daySubtitle.setVisibility(View.GONE);
        longTermSubtitle.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      showHourButton(true);
    }

    if(((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("0"))
    {
      if(meteoInfo.isLongTerm(index) && !meteoInfo.isLongTermTrihoral(index))
      {
        daySubtitle.setVisibility(View.GONE);
        longTermSubtitle.setVisibility(View.VISIBLE);
      }
      else
      {
        daySubtitle.setVisibility(View.VISIBLE);
        longTermSubtitle.setVisibility(View.GONE);
      }
    }

    Map<String, String> dailyInfo;
    // The index is clamped to the available daily entries; for example, index 9 with 7 entries
    // reads entry 6.
    if(index < 0)
      index = 0;

    // Type "6" locations read their days from getGiornaliero and report a different screen name;
    // the rest use getDaily.
    if(((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("6"))
    {
      if(index >= meteoInfo.getGiornaliero().size())
        index = meteoInfo.getGiornaliero().size() - 1;
      dailyInfo = meteoInfo.getGiornaliero().get(index);
      AnalyticsUtils.getInstance().sendScreenView(getActivity(),
              "strada.giorno-" + index);

    }
    else
    {
      if(index >= meteoInfo.getDaily().size())
        index = meteoInfo.getDaily().size() - 1;
      dailyInfo = meteoInfo.getDaily().get(index);
      AnalyticsUtils.getInstance().sendScreenView(getActivity(),
              "meteo." + (String) meteoInfo.getLocalita().get("nome") + ".giorno-" + index);
    }
    final Map<String, String> currentDay = dailyInfo;

    FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(dailyInfo.get("numero"));
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

    final MainActivity mainActivity = (MainActivity) getActivity();

    boolean backgroundShown = sharedPref
            .getBoolean("show_weather_bg", true);
    // Background choice: nothing when backgrounds are off, a video only in portrait with video
    // enabled, otherwise a static image for the day's symbol.
    if(backgroundShown)
    {
      int orientation = getResources().getConfiguration().orientation;
      if(sharedPref.getBoolean("show_weather_video_bg", true)
              && orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        try
        {
          final String currentSymbol = dailyInfo.get("simbolo");
          VideoBackgroundManager vbm = VideoBackgroundManager
                  .getInstance(getActivity());
          // getVideo returns a path when the video is ready; otherwise the listener is called
          // later, and the symbol check drops results meant for another day.
          String videoPath = vbm.getVideo(currentSymbol, new VideoBackgroundManager.VideoBackgroundManagerLister()
          {

            @Override
            public void videoDownloadFinished(String simbol, String videoPath)
            {
              if(simbol == currentSymbol)
              {
                mainActivity.showVideo(videoPath,
                        (ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
              }

            }

            @Override
            public void videoDownloadError(String simbol)
            {
              if(simbol == currentSymbol)
              {
                mainActivity.showImageBackground(
                        (ImageView) backgroundSwitcher.getCurrentView(), currentDay.get("simbolo"));
              }

            }
          });
          if(videoPath != null)
          {
            mainActivity.showVideo(videoPath,
                    (ImageView) backgroundSwitcher.getCurrentView(), dailyInfo.get("simbolo"));
          }
          else
          {
            // Until the video is ready a drawable named after the video file is shown; for
            // example, a path ending in sun.mp4 loads the drawable sun.
            String path = vbm.getVideoPath(currentSymbol);
            String[] parts = path.split("/");
            String fileName = parts[parts.length - 1].replaceAll(".mp4", "");
            int resID = getResources().getIdentifier(fileName, "drawable", getActivity().getPackageName());
            backgroundSwitcher.setImageResource(resID);
          }
        }
        catch(Exception e)
        {
          // Any failure while choosing a video, including a missing drawable, falls back to the
          // image for the symbol.
          mainActivity.showImageBackground(
                  (ImageView) backgroundSwitcher.getCurrentView(), dailyInfo.get("simbolo"));
        }
      }
      else
      {
        mainActivity.setFloorBannerBackgroundTransparent(false);
        mainActivity.showImageBackground((ImageView) backgroundSwitcher.getCurrentView(),
                dailyInfo.get("simbolo"));
      }
    }
    else
    {
      mainActivity.setFloorBannerBackgroundTransparent(false);
      backgroundSwitcher.setImageDrawable(null);
      mainActivity.stopVideoBgPlayback();
    }

    // Banners are moved, not duplicated: they leave the previous page before being added to the
    // current one.
    removeAdsFromPrevious();
    Fragment item2 = pagerAdapter.getItem(selectedDayIndex);
    if(item2 instanceof DayDetailFragment)
    {
      DayDetailFragment dayFragment = (DayDetailFragment) item2;
      // Ads can only be placed in a built list; if it is not ready yet, onListReady injects them
      // later.
      if(dayFragment.isListReady())
      {
        boolean isThreeHour = computeIsThreeHour(index);
        injectAds(dayFragment, index, isThreeHour);
      }
    }
  }

  private void injectAds(DayDetailFragment dayFragment, int index, boolean isThreeHour)
  {
    // The footer rectangle is a single shared view, re-tagged with the new day before being
    // attached.
    MeteoRectangleAdView rectangleAdView = FragmentsManager.getInstance().getRectAdView();

    if(rectangleAdView != null)
    {
      rectangleAdView.setDayIndex(index);
      dayFragment.addFooterBanner(rectangleAdView, isThreeHour);
    }

    injectInternalAd(dayFragment, index, isThreeHour);
  }

  /**
   * Three-hour layout: never when the preference is off; day 0 depends on the remote threshold,
   * days 1 to 6 always, later days only when long-term data is three-hourly.
   */
  private boolean computeIsThreeHour(int index)
  {
    boolean pref = PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getBoolean("detail_hour_three", true);

    if(!pref)
    {
      return false;
    }
    else
    {
      if(index == 0)
      {
        FirebaseRemoteConfigManager frcm = FirebaseRemoteConfigManager.getInstance();
        long threeHourThreshold = frcm.getAppForecastHourlyThreshold();
        return meteoInfo.isDay0Trihoral(threeHourThreshold);
      }
      else if((index > 0) && (index < 7))
      {
        return true;
      }
      else
      {
        if(meteoInfo.isLongTermTrihoral(index))
        {
          return true;
        }
      }
    }

    return false;
  }

  private void injectInternalAd(DayDetailFragment dayFragment, int index, boolean isThreeHour)
  {
    // The internal ad needs all of these: type "0", a non-recommendation day, a European location,
    // and for day 0 no three-hourly data; the ad page index -1 never gets it.
    boolean showInternalAd = ((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("0");

    if(meteoInfo.isLongTerm(selectedDayIndex) && !meteoInfo.isLongTermTrihoral(selectedDayIndex))
    {
      showInternalAd = false;
    }

    Map<String, String> extraInfo = DBUtils.getLocationGeoInfo(getActivity(), (String) meteoInfo
            .getLocalita().get("lid"));
    // A missing geo record or continent throws here and is treated as not European.
    try
    {
      String continente = extraInfo.get("continente");
      if(!continente.equalsIgnoreCase("eu"))
      {
        showInternalAd = false;
      }
    }
    catch(Exception e)
    {
      showInternalAd = false;
    }

    if(index == 0)
    {
      try
      {
        FirebaseRemoteConfigManager frcm = FirebaseRemoteConfigManager.getInstance();
        long threeHourThreshold = frcm.getAppForecastHourlyThreshold();
        boolean isDay0Trihoral = meteoInfo.isDay0Trihoral(threeHourThreshold);

        if(isDay0Trihoral)
        {
          showInternalAd = false;
        }
      }
      catch(Exception e)
      {
      }
    }
    else if(index == -1)
    {
      showInternalAd = false;
    }

    // Banners appear only in the first seven days or on three-hourly long-term days, even when the
    // internal ad is otherwise allowed.
    boolean showBannerThreeHour = ((index < 7) || meteoInfo.isLongTermTrihoral(index));

    if((showInternalAd || isThreeHour) && showBannerThreeHour)
    {
      Map<String, String> internalInfo = (HashMap<String, String>) meteoInfo.getAdvUnits()
              .get("DFP_INTERNAL_AD_UNIT");

      if(internalInfo != null)
      {
        List<Map<String, String>> dayForecast = (List<Map<String, String>>) meteoInfo
                .getForecast().get(index);

        int advMinRows = FirebaseRemoteConfigManager.getInstance().getAdvInternalMinRows();

        // Hourly lists need at least the remote minimum of rows; three-hour lists skip that check.
        if(isThreeHour || (dayForecast.size() >= advMinRows))
        {
          MeteoRectangleAdView internalAdView = initInternalAdv();

          if(internalAdView != null)
          {
            internalAdView.setDayIndex(index);
            int itemPosition;

            // Three-hour lists place the ad after the last row, for example row 9 for 8 forecast
            // rows; otherwise the 1-based "pos" from the ad unit is made 0-based, so "4" becomes
            // 3.
            if(isThreeHour)
            {
              itemPosition = dayForecast.size() + 1;
            }
            else
            {
              itemPosition = Integer.parseInt(internalInfo.get("pos")) - 1;
            }

            dayFragment.addInternalBanner(internalAdView, itemPosition);
            return;
          }
        }
      }
    }

    // When no internal ad is placed, the last created or reused view stops rotating.
    if(internalAdView != null)
    {
      internalAdView.stopBannerRotation();
    }
  }

  private void removeAdsFromPrevious()
  {
    // No earlier ordinary page change yet, so no page holds banners to remove.
    if(previousSelectedDayIndex == -1)
      return;

    Fragment item = pagerAdapter.getItem(previousSelectedDayIndex);
    if(item instanceof DayDetailFragment)
    {
      ((DayDetailFragment) item).removeFooter();
      ((DayDetailFragment) item).removeInternalBanner();
    }
  }

  private MeteoRectangleAdView initInternalAdv()
  {
    FirebaseRemoteConfigManager frcm = FirebaseRemoteConfigManager.getInstance();
    String adUnitId = frcm.getAdvAdUnitRectangleView();

    try
    {
      // One internal ad view is shared through FragmentsManager: it is created once and reused
      // with a new day index and restarted rotation afterwards.
      internalAdView = FragmentsManager.getInstance().getInternalRectAdView();

      if(internalAdView == null)
      {
        internalAdView = new MeteoRectangleAdView(getActivity(), selectedDayIndex, adUnitId,
                "Nella lista 300x250 dettaglio giornaliero", true, false);
        FragmentsManager.getInstance().setInternalRectAdView(internalAdView);
      }
      else
      {
        internalAdView.setDayIndex(selectedDayIndex);
        internalAdView.startBannerRotation();
      }
    }
    catch(Exception e)
    {
      // On any failure both the field and the shared reference are cleared, so the next call tries
      // to create a fresh view.
      internalAdView = null;
      FragmentsManager.getInstance().setInternalRectAdView(null);
    }

    return internalAdView;
  }

  @Override
  public void performScroll(final boolean left)
  {
    // Moves one page from the current position: left goes back one, any other value forward one.
    daysPager.setCurrentItem(daysPager.getCurrentItem() + (left ? -1 : 1));
  }

  public void onListReady(DayDetailFragment dayFragment, int numDay)
  {
    // Only the list of the currently shown day gets the ads; lists of neighbouring pages built in
    // advance are skipped.
    if(numDay == pagerAdapter.getItemDayIndex(selectedDayIndex))
    {
      boolean isThreeHour = computeIsThreeHour(numDay);
      injectAds(dayFragment, numDay, isThreeHour);
    }
  }

  public void showHourButton(boolean show)
  {
    if(hourButton == null)
    {
      return;
    }

    // The button shows only for type "0" locations on days that are not long term, and on day 0
    // only when its data is three-hourly; show must also be true.
    boolean shouldShow = ((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("0");
    boolean isLongTerm = meteoInfo.isLongTerm(selectedDayIndex);

    if(isLongTerm)
    {
      shouldShow = false;
    }

    try
    {
      // A failure while reading the threshold is ignored and leaves the earlier decision in place.
      if(selectedDayIndex == 0)
      {
        FirebaseRemoteConfigManager frcm = FirebaseRemoteConfigManager.getInstance();
        long threeHourThreshold = frcm.getAppForecastHourlyThreshold();
        boolean isDay0Trihoral = meteoInfo.isDay0Trihoral(threeHourThreshold);
        if(!isDay0Trihoral)
        {
          shouldShow = false;
        }
      }
    }
    catch(Exception e)
    {
    }

    if(show && shouldShow)
    {
      hourButtonItem.setVisible(true);
    }
    else
    {
      hourButtonItem.setVisible(false);
    }
  }

  public LinearLayout getMarineSubtitle()
  {
    return marineSubtitle;
  }

  public TextView getMarineForecastTV()
  {
    return marineForecastTV;
  }

  public RelativeLayout getDaySubtitle()
  {
    // Long-term days without three-hourly data on type "0" locations use the long-term header;
    // every other day uses the day header.
    boolean isLongTermReco = meteoInfo.isLongTerm(selectedDayIndex)
            && !meteoInfo.isLongTermTrihoral(selectedDayIndex)
            && ((String) meteoInfo.getLocalita().get("type")).equalsIgnoreCase("0");

    return isLongTermReco ? longTermSubtitle : daySubtitle;
  }

  public int getSelectedDayIndex()
  {
    // -1 is only seen before onCreateView has read the argument, so the argument is returned
    // directly.
    if(selectedDayIndex == -1)
    {
      return getArguments().getInt("selected_day_index");
    }

    return selectedDayIndex;
  }
}
