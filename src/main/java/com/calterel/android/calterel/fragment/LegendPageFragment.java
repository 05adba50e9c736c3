package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;

/**
 * One page of the legend: the legend image of the page index given as "legend_image_res". The
 * images are the drawables "legend_page_<index>", resolved by name.
 */
public class LegendPageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_legend_page, container, false);

        // A missing key reads as 0, which looks up "legend_page_0".
        int page = getArguments().getInt("legend_image_res");
        // Page 3 resolves "legend_page_3" by name at run time, so a renamed drawable gives 0 and
        // not a build error.
        int imageRes = getResources().getIdentifier("legend_page_" + page, "drawable", requireContext().getPackageName());

        // A missing image (0) leaves the page empty.
        if (imageRes != 0) {
            ((ImageView) rootView.findViewById(R.id.legend_image)).setImageResource(imageRes);
        }

        return rootView;
    }
}
