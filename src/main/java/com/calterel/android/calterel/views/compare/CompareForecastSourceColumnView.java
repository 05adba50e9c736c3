/*
 * Draws one source's column: its logo, an optional info dialog with a link, and exactly
 * maxForecastCount cells. Rows past the end of the source's list become empty cells. Each cell
 * gets a rectangle background whose tint and rounded corners depend on the column's Position and
 * the row index. This shades the FIRST column differently and rounds the outer corners of the
 * grid. inflateAndLoad sets all three fields before fillView reads them.
 */
package com.calterel.android.calterel.views.compare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.compare.ForecastSource;
import com.calterel.android.calterel.model.weather.Forecast;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.ThemeUtils;

public class CompareForecastSourceColumnView extends LinearLayout {

    private ForecastSource forecastSource;
    /**
     * FIRST gets the darker shade and left-side rounding, LAST gets right-side rounding, and
     * MIDDLE gets neither.
     */
    private Position position;
    /**
     * Row count shared by every column of the day so that columns line up.
     */
    private int maxForecastCount;

    public enum Position {
        FIRST,
        MIDDLE,
        LAST
    }

    public CompareForecastSourceColumnView(Context context) {
        super(context);
    }

    public CompareForecastSourceColumnView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CompareForecastSourceColumnView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void fillView() {
        ImageView sourceLogoImage = (ImageView) findViewById(R.id.compare_source_logo);
        sourceLogoImage.setImageResource(forecastSource.getIconResource());

        // Without a description the logo gets no click listener and opens no dialog.
        if (forecastSource.getDescription() != null) {
            sourceLogoImage.setOnClickListener(v -> {
                new MaterialAlertDialogBuilder(getContext())
                        .setTitle(forecastSource.getDisplayName())
                        .setMessage(Html.fromHtml(forecastSource.getDescription()))
                        .setNeutralButton(R.string.goto_link, (dialogInterface, i) -> {
                            // The link opens in whatever app handles the URI. If none can, the
                            // ActivityNotFoundException is swallowed and nothing happens.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(forecastSource.getLink()));
                            try {
                                getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }
                        })
                        .setPositiveButton(R.string.ok, null)
                        .show();

            });
        }

        LinearLayout forecastLayout = (LinearLayout) findViewById(R.id.compare_source_hour_container);
        for (int i = 0; i < maxForecastCount; i++) {
            // Slots past the list end get null, which makes the cell keep its placeholder.
            Forecast f = i < forecastSource.getForecastList().size() ? forecastSource.getForecastList().get(i) : null;
            CompareForecastCell cell = CompareForecastCell.inflateAndLoad(getContext(), this, f);
            if (i == maxForecastCount - 1)
                cell.setDividerVisibility(GONE);

            // A 10 dp radius converted to pixels for the current screen density.
            float corner = Dips.asFloatPixels(10f, getContext());
            // Each cell gets a new drawable, so setting corners or tint on one cannot affect
            // another.
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);

            if (position == Position.FIRST) {
                if (!ThemeUtils.isDarkModeOn(getContext()))
                    DrawableCompat.setTint(gd, getResources().getColor(R.color.standard_list_item_background_darker));
                else
                    DrawableCompat.setTint(gd, getResources().getColor(R.color.standard_list_item_background_lighter_dark));

                // A source with a single forecast rounds both left corners of its one cell.
                if (forecastSource.getForecastList().size() == 1) {
                    // setCornerRadii takes four x/y pairs in the order top-left, top-right,
                    // bottom-right, bottom-left, so this rounds only the left side.
                    gd.setCornerRadii(new float[]{corner, corner, 0f, 0f, 0f, 0f, corner, corner});
                } else {
                    // In a multi-row column the first row rounds its top-left corner and the last
                    // row its bottom-left; middle rows stay square.
                    if (i == 0) {
                        gd.setCornerRadii(new float[]{corner, corner, 0f, 0f, 0f, 0f, 0f, 0f});
                    } else if (i == maxForecastCount - 1) {
                        gd.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, corner, corner});
                    }
                }
            } else {
                if (!ThemeUtils.isDarkModeOn(getContext()))
                    DrawableCompat.setTint(gd, getResources().getColor(R.color.standard_list_item_background));
                else
                    DrawableCompat.setTint(gd, getResources().getColor(R.color.standard_list_item_background_dark));

                // MIDDLE columns skip this block, so their cells are tinted but left square.
                if (position == Position.LAST) {
                    if (forecastSource.getForecastList().size() == 1) {
                        // Rounds only the right side: the top-right and bottom-right pairs.
                        gd.setCornerRadii(new float[]{0f, 0f, corner, corner, corner, corner, 0f, 0f});
                    } else {
                        if (i == 0) {
                            gd.setCornerRadii(new float[]{0f, 0f, corner, corner, 0f, 0f, 0f, 0f});
                        } else if (i == maxForecastCount - 1) {
                            gd.setCornerRadii(new float[]{0f, 0f, 0f, 0f, corner, corner, 0f, 0f});
                        }
                    }
                }
            }
            // Replaces the background the cell layout came with.
            cell.setBackground(gd);

            forecastLayout.addView(cell);
        }
    }

    public static CompareForecastSourceColumnView inflateAndLoad(Context context, ViewGroup parent, Position position, ForecastSource forecastSource, int maxForecastCount) {
        CompareForecastSourceColumnView view = (CompareForecastSourceColumnView) LayoutInflater.from(context).inflate(R.layout.compare_forecast_source_column, parent, false);
        view.forecastSource = forecastSource;
        view.position = position;
        view.maxForecastCount = maxForecastCount;
        view.fillView();
        return view;
    }
}
