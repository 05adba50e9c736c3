/*
 * Builds the detail screen from its arguments. It reads the MeteoImage and a from_satellite flag,
 * reports the screen view, and switches the shared toolbar to a back arrow titled with the image.
 * Glide then loads the image URL into the ImageView while a progress bar shows. The request
 * listener hides the bar on either outcome and also shows a toast on failure.
 */
package com.calterel.android.calterel.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.MeteoData;
import com.calterel.android.calterel.model.MeteoImage;
import com.calterel.android.calterel.utils.AnalyticsUtils;

/**
 * Shows one satellite or radar image chosen in SatelliteListFragment or RadarListFragment
 * (argument "meteo_image"). The picture is the web service's loadImage for the image's "type"
 * attribute.
 */
public class MeteoImageDetailFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must hold a MeteoImage under meteo_image, as RadarListFragment.onItemClick
        // puts it; the cast and the getTitolo call below rely on it being there.
        MeteoImage image = (MeteoImage) getArguments().getSerializable("meteo_image");
        // Defaults to false, so a bundle without the flag is reported as the radar detail screen.
        boolean fromSatellite = getArguments().getBoolean("from_satellite", false);

        AnalyticsUtils.getInstance().sendScreenView(getActivity(), fromSatellite ? "sattelite.detail" : "radar.detail");

        setHasOptionsMenu(false);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(image.getTitolo());
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);

        View rootView = inflater.inflate(R.layout.fragment_meteo_image_detail, container, false);

        ProgressBar progressView = rootView.findViewById(R.id.progress_view);
        ImageView imageView = rootView.findViewById(R.id.meteo_image);

        // The URL comes from the image's type attribute for both satellite and radar images; the
        // from_satellite flag only changes the analytics screen name.
        String url = new MeteoData().getSatImages(image.getAttributi().get("type"), getContext());
        Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The load can finish after the fragment is detached, when getActivity is null and
                // getString would throw IllegalStateException; the check skips the UI work then.
                if (getActivity() != null) {
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.xmldataparse_error), Toast.LENGTH_LONG).show();
                }
                // Returning false lets Glide go on with the target's own failure handling instead
                // of treating the event as consumed.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);

        return rootView;
    }
}
