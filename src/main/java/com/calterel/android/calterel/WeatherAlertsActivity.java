/*
 * Shows a pager of weather alerts for one locality; the locality name and the alert list arrive as
 * intent extras set by startActivity. onCreate builds a WeatherAlertsPagerAdapter from them. The
 * pages report arrow and item taps back through WeatherAlertDetailListener, which moves the shared
 * ViewPager. The window draws edge to edge, with insets applied to the main container.
 */
package com.calterel.android.calterel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.viewpager.widget.ViewPager;

import com.calterel.android.calterel.adapter.WeatherAlertsPagerAdapter;
import com.calterel.android.calterel.fragment.WeatherAlertDetailFragment;
import com.calterel.android.calterel.model.weather.WeatherAlert;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

import java.util.ArrayList;

public class WeatherAlertsActivity extends AppCompatActivity implements WeatherAlertDetailFragment.WeatherAlertDetailListener {

    private static final String LOCATION_NAME_PARAM = "location_name";
    private static final String ALERTS_PARAM = "alerts";

    private ViewPager viewPager;

    /**
     * The list travels as a Serializable extra, so WeatherAlert objects must be serializable;
     * onCreate reads it back under the same key.
     */
    public static void startActivity(Context context, String localityName, ArrayList<WeatherAlert> weatherAlertList){
        Intent weatherAlertsIntent = new Intent(context, WeatherAlertsActivity.class);
        weatherAlertsIntent.putExtra(LOCATION_NAME_PARAM, localityName);
        weatherAlertsIntent.putExtra(ALERTS_PARAM, weatherAlertList);
        context.startActivity(weatherAlertsIntent);
    }

    @Override
    public void alertArrowLeftClicked() {
        // ViewPager clamps the target index, so left on the first page or right on the last leaves
        // the page unchanged.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override
    public void alertArrowRightClicked() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public void alertItemClicked(int currentPosition) {
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // enable fullscreen
        Window window = getWindow();
        // draw system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // clear system bar translucent status flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The theme is set before super.onCreate so the views inflated below use it.
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_weather_alerts);

        // Turning off decor fitting lets the content draw behind the system bars, and the insets
        // listener then pads the container.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        Intent currentIntent = getIntent();
        String localityName = currentIntent.getStringExtra(LOCATION_NAME_PARAM);
        // This is an unchecked cast; a missing extra gives null, which is passed to the adapter as
        // is.
        ArrayList<WeatherAlert> weatherAlertList = (ArrayList<WeatherAlert>) currentIntent.getSerializableExtra(ALERTS_PARAM);

        WeatherAlertsPagerAdapter weatherAlertsPagerAdapter = new WeatherAlertsPagerAdapter(getSupportFragmentManager(),
                localityName, weatherAlertList, this);

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(weatherAlertsPagerAdapter);

        findViewById(R.id.close_btn).setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Clearing the saved state after super has written it stops fragment state from being
        // restored into a new adapter. Pages are rebuilt from the intent extras instead, and it also
        // keeps the bundle small.
        super.onSaveInstanceState(outState);
        outState.clear();
    }
}
