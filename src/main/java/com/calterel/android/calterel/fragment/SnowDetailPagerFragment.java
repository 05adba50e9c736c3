/*
 * Shows a swipeable, day-by-day snow forecast for one location, built from the Meteo object, the
 * starting day index and the type passed in the fragment arguments. onCreateView fills the pager,
 * the background image switcher and the action-bar subtitle. It then calls changeTitle for the
 * first day, and calls it again whenever the pager settles on a new page. selectedDayIndex is the
 * state the pager listener and changeTitle share. onDestroyView gives the drawer indicator and
 * subtitle back to the main activity.
 */
package com.calterel.android.calterel.fragment;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adapter.DayDetailPagerAdapter;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.AnalyticsUtils;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SnowDetailPagerFragment extends Fragment {

    /**
     * Each page comes from DayDetailPagerAdapter, one per forecast day.
     */
    private ViewPager daysPager;
    /**
     * Full-screen background behind the pager: either the custom ad image or a weather drawable
     * picked per day.
     */
    private ImageSwitcher backgroundSwitcher;

    private Meteo meteoInfo;
    /**
     * Index into meteoInfo.getForecast(); it starts from the arguments and follows the pager's
     * selected page.
     */
    private int selectedDayIndex;
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The drawer indicator is switched off while this screen is shown; onDestroyView switches
        // it back on.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        View v = inflater.inflate(R.layout.fragment_snow_detail, container, false);

        meteoInfo = (Meteo) getArguments().getSerializable("meteo_info");
        selectedDayIndex = getArguments().getInt("selected_day_index");
        type = getArguments().getInt("type");

        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle(meteoInfo.getLocalita().get("nome"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TextView tempSubtitle = (TextView) v.findViewById(R.id.day_subtitle_temp);
        // Only a stored "f" (in any case) selects the Fahrenheit label; a missing preference
        // defaults to "c", which gives the Celsius label.
        if (p.getString("temp_unit","c").equalsIgnoreCase("f")) {
            tempSubtitle.setText(getString(R.string.day_subtitle_temp_f));
        } else {
            tempSubtitle.setText(getString(R.string.day_subtitle_temp));
        }

        backgroundSwitcher = (ImageSwitcher) v.findViewById(R.id.background_weather);
        // The factory gives each view the switcher creates a transparent, centre-cropped image
        // that fills the parent, so both switcher children scale the same way.
        backgroundSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getActivity());
                myView.setBackgroundResource(android.R.color.transparent);
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                myView.setLayoutParams(new
                        ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });

        daysPager = (ViewPager) v.findViewById(R.id.day_pager);

        daysPager.setAdapter(new DayDetailPagerAdapter(getChildFragmentManager(), meteoInfo, type));

        // This runs before the page listener below is attached, so it fires no onPageSelected; the
        // explicit changeTitle call further down covers the first page.
        daysPager.setCurrentItem(selectedDayIndex);

        // With a custom ad, the ad image is loaded once into the view showing now, and changeTitle
        // then leaves the background alone on every page.
        if (MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
            String advUrl = MeteoResourceUtil.getCustomAdvUrl(getActivity(), meteoInfo);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .delayBeforeLoading(0)
                    .bitmapConfig(Bitmap.Config.RGB_565) // less memory than ARGB_8888
                    .build();
            // The image goes straight into the switcher's current ImageView, not through
            // setImageResource, so no switch animation runs.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(advUrl, (ImageView) backgroundSwitcher.getCurrentView(), options);
        }

        changeTitle();

        daysPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedDayIndex = position;
                // Title, analytics screen name and weather background all follow the newly
                // selected day.
                changeTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return v;
    }

    @SuppressLint("SimpleDateFormat")
    private void changeTitle() {
        AnalyticsUtils.getInstance().sendScreenView(getActivity(),
                "neve.giorno-" + selectedDayIndex);
        List<Map<String, String>> currentForecastDay = meteoInfo.getForecast().get(selectedDayIndex);
        // The day's list holds several entries, and the middle one (size/2) stands for the whole
        // day. With 5 entries this is index 2; with 4 it is also index 2.
        Map<String, String> currentForecastMap = currentForecastDay.get(currentForecastDay.size()/2);

        String titleText = "";
        SimpleDateFormat format = null;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
        try {
            format = new SimpleDateFormat("dd/MM/yyyy");
            // The "giorno" value must be in dd/MM/yyyy form. The same formatter is then switched
            // to "EEEE dd", so the title becomes the full weekday name and two-digit day in the
            // device's default locale.
            Date foreCastDay = format.parse(currentForecastMap.get("giorno"));
            format.applyPattern("EEEE dd");
            titleText = format.format(foreCastDay);
        } catch (ParseException e) {
        }
        // If the date does not parse, titleText is still the empty string, and that is what gets
        // set.
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(titleText);
        if (!MeteoResourceUtil.hasCustomAdv(meteoInfo)) {
            if (p.getBoolean("show_weather_bg", true)) {
                // The drawable is found by name: "sfondow" joined to the day's "simbolo" value,
                // looked up in this app's package.
                int weatherResId = getResources().getIdentifier("sfondow" + currentForecastMap.get("simbolo"), "drawable", getActivity().getPackageName());
                backgroundSwitcher.setImageResource(weatherResId);
            } else {
                // With the background preference turned off, the switcher's image is cleared
                // rather than left showing the previous day.
                backgroundSwitcher.setImageDrawable(null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the changes made in onCreateView so the next screen finds the drawer indicator on
        // and the subtitle empty.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setSubtitle("");

    }

}
