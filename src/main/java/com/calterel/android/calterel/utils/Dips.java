package com.calterel.android.calterel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Conversions between density-independent pixels and pixels, and the screen-size checks that
 * decide how wide rows and widgets may be.
 */
public class Dips {

    /**
     * Below this width in dp a screen counts as small; a normal phone with display zoom raised
     * also falls under it.
     */
    private static final int SMALL_SCREEN_WIDTH_DP = 360;

    /**
     * A font scale above this counts as zoomed text.
     */
    private static final float ZOOMED_FONT_SCALE = 1.15f;

    /**
     * Content screens are capped to this width in dp on wider screens (tablets, landscape).
     */
    private static final int MAX_VIEW_WIDTH_DP = 600;

    /**
     * Home widgets are capped to this width in dp on wider screens.
     */
    private static final int MAX_WIDGET_WIDTH_DP = 500;

    public static float asFloatPixels(float dips, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    public static int asIntPixels(float dips, Context context) {
        return (int) (asFloatPixels(dips, context) + 0.5f);
    }

    public static float dipsToFloatPixels(float dips, Context context) {
        return asFloatPixels(dips, context);
    }

    public static int dipsToIntPixels(float dips, Context context) {
        return asIntPixels(dips, context);
    }

    public static int pixelsToIntDips(float pixels, Context context) {
        return (int) (pixels / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Converts with the system display metrics, for callers that hold no context.
     */
    public static int parseDP(int dips) {
        return (int) (dips * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenSmallOrZoomed(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.screenWidthDp < SMALL_SCREEN_WIDTH_DP || configuration.fontScale > ZOOMED_FONT_SCALE;
    }

    /**
     * True when the screen is too narrow for the full row of a home widget; with includeZoomed a
     * zoomed font counts as narrow too.
     */
    public static boolean isScreenSmallForWidgets(Context context, boolean includeZoomed) {
        if (includeZoomed) {
            return isScreenSmallOrZoomed(context);
        }
        return context.getResources().getConfiguration().screenWidthDp < SMALL_SCREEN_WIDTH_DP;
    }

    /**
     * Caps the view to the content width on wide screens; otherwise it fills its parent. Called
     * again on configuration changes, so it follows rotation.
     */
    public static void setMaxViewWidth(Context context, View view) {
        setMaxWidth(context, view, MAX_VIEW_WIDTH_DP);
    }

    /**
     * Caps a home widget to the widget width on wide screens; otherwise it fills its parent.
     */
    public static void setMaxWidgetWidth(Context context, View view) {
        setMaxWidth(context, view, MAX_WIDGET_WIDTH_DP);
    }

    private static void setMaxWidth(Context context, View view, int maxWidthDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (context.getResources().getConfiguration().screenWidthDp > maxWidthDp) {
            params.width = dipsToIntPixels(maxWidthDp, context);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }

    /**
     * Decodes a resource bitmap subsampled by a power of two so that it is not much larger than
     * the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
