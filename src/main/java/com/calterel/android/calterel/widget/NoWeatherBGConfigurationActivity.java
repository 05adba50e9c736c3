package com.calterel.android.calterel.widget;

import android.os.Bundle;

/**
 * The configuration screen for the clock and mini widgets, which can't show the weather
 * background: the same screen as ConfigurationActivity with only the colour background offered.
 */
public class NoWeatherBGConfigurationActivity extends ConfigurationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before ConfigurationActivity.onCreate builds the background options.
        canSelectWeatherBackground = false;
        super.onCreate(savedInstanceState);
    }
}
