/*
 * Shows a small dialog with the record low and record high temperatures for one calendar day, and
 * the year each record was set. All values come from the fragment arguments; with no arguments the
 * layout is shown as inflated.
 */
package com.calterel.android.calterel.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calterel.android.calterel.R;

import java.util.Locale;

public class ClimaticAveragesCalendarDayDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // requestFeature must run before the dialog's content is set, which is why the title bar
        // is removed here and not in onCreateView.
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        if(mDialog.getWindow() != null) {
            mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return mDialog;
        }
        return mDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_climatic_averages_day_dialog, container, false);

        if(getDialog().getWindow() != null) {
            // Makes the dialog window 80 percent opaque.
            getDialog().getWindow().getAttributes().alpha = 0.80f;
        }

        if(getArguments() == null) {
            return v;
        }

        // Get data from bundle
        float minTemp = getArguments().getFloat("min_temp");
        float maxTemp = getArguments().getFloat("max_temp");
        int minTempYear = getArguments().getInt("min_temp_year");
        int maxTempYear = getArguments().getInt("max_temp_year");
        String daySelected = getArguments().getString("day_date");

        // TextViews found in hierarchy
        TextView rightBottomContainerTitle = (TextView) v.findViewById(R.id.right_down_container_title);
        TextView coldestDayTempTV = (TextView) v.findViewById(R.id.coldest_day_temp_tv);
        TextView hottestDayTempTV = (TextView) v.findViewById(R.id.hottest_day_temp_tv);
        TextView coldestDayDateTV = (TextView) v.findViewById(R.id.coldest_day_date_tv);
        TextView hottestDayDateTV = (TextView) v.findViewById(R.id.hottest_day_date_tv);

        // Update cards information
        rightBottomContainerTitle.setText(getResources().getString(R.string.daily_record_absolute, daySelected));
        // Locale.US keeps a dot as the decimal separator on any device; 12.345f becomes "12.3°".
        coldestDayTempTV.setText(String.format(Locale.US, "%.1f°", minTemp));
        hottestDayTempTV.setText(String.format(Locale.US, "%.1f°", maxTemp));
        // Years are shown as plain integers, so a missing year shows "0".
        coldestDayDateTV.setText(String.valueOf(minTempYear));
        hottestDayDateTV.setText(String.valueOf(maxTempYear));

        return v;
    }
}
