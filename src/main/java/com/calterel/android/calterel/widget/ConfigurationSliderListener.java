/*
 * Forwards every change of a Material slider to ConfigurationActivity.applyBackgroundAlpha,
 * passing the held activity, the slider, its new value and whether the user moved it.
 */
package com.calterel.android.calterel.widget;

import com.google.android.material.slider.Slider;

public final class ConfigurationSliderListener implements Slider.OnChangeListener {

   public final ConfigurationActivity activity;

   public ConfigurationSliderListener(ConfigurationActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onValueChange(Slider slider, float value, boolean fromUser) {
      ConfigurationActivity.applyBackgroundAlpha(this.activity, slider, value, fromUser);
   }
}
