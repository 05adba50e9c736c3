package com.calterel.android.calterel.utils;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets for screens drawn edge to edge.
 */
public class WindowInsetUtils {

    /**
     * Pads the view by the system bars and the display cutout so its content clears them; used as
     * an OnApplyWindowInsetsListener.
     */
    public static WindowInsetsCompat setViewInsetForFullscreen(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // This replaces any padding the view had from its layout.
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        // Returning CONSUMED stops the insets from reaching child views, so they must not pad for
        // the bars again.
        return WindowInsetsCompat.CONSUMED;
    }
}
