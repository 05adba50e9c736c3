/*
 * Shows one highlighted location as a tappable card with its name, an image loaded by Glide, and
 * an optional title and subtitle. newInstance stores the HighlightedLifts model as a serializable
 * argument, and onCreateView reads it back. A tap routes by click URL. With no URL, MainActivity
 * opens a weather deep link for the location's lid. App-scheme URLs go to MainActivity as they
 * are, and any other URL goes to an external viewer.
 */
package com.calterel.android.calterel.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.HighlightedLifts;

public class HighlightedLiftsFragment extends Fragment {
    private static final String HIGHLIGHTED_LIFTS_ARGS_KEY = "highlightedLiftsKey";
    private ViewGroup container;
    private TextView localityName;
    private ImageView localityImage;
    private TextView title;
    private TextView subtitle;
    private ViewGroup overlay;

    private HighlightedLifts highlightedLifts;

    /**
     * Stores the model in the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static HighlightedLiftsFragment newInstance(HighlightedLifts highlightedLifts) {
        HighlightedLiftsFragment fragment = new HighlightedLiftsFragment();
        Bundle args = new Bundle();
        args.putSerializable(HIGHLIGHTED_LIFTS_ARGS_KEY, highlightedLifts);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_highlighted_lifts, container, false);

        if (getArguments() != null) {
            // Read before any view binding below, which all go through highlightedLifts.
            highlightedLifts = (HighlightedLifts) getArguments().getSerializable(HIGHLIGHTED_LIFTS_ARGS_KEY);
        }

        ViewGroup localityContainer = rootView.findViewById(R.id.container);
        localityName = rootView.findViewById(R.id.localityName);
        localityImage = rootView.findViewById(R.id.localityImage);
        title = rootView.findViewById(R.id.title);
        subtitle = rootView.findViewById(R.id.subtitle);
        overlay = rootView.findViewById(R.id.overlay);

        // The model is read again when the tap happens, not when the listener is created.
        localityContainer.setOnClickListener(v -> {

            if(highlightedLifts.getClickUrl() == null) {

                // launch MainActivity to show the forecast of this place
                Intent intent = new Intent(getContext(), MainActivity.class);
                // The action is the string form of LAUNCH_APP; the data URI carries the location's
                // lid.
                intent.setAction(MainActivity.TypeDeepLinks.LAUNCH_APP + "");
                intent.setData(Uri.parse("ilmeteofree://weather/" + highlightedLifts.getLid()));
                startActivity(intent);
            }else if (highlightedLifts.getClickUrl().startsWith("calterel") ||
                      highlightedLifts.getClickUrl().startsWith("ilmeteofree") ||
                      highlightedLifts.getClickUrl().startsWith("ilmeteoplus")) {

                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.setAction(MainActivity.TypeDeepLinks.LAUNCH_APP + "");
                intent.setData(Uri.parse(highlightedLifts.getClickUrl()));
                startActivity(intent);
            } else {
                // launching browser with the defined url
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(highlightedLifts.getClickUrl()));
                // Any other URL is opened with ACTION_VIEW; nothing happens if no app can
                // handle it.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        localityName.setText(highlightedLifts.getName());

        // Loads asynchronously into the image view; the image value is passed to Glide unchanged.
        Glide.with(getContext())
                .load(highlightedLifts.getImage())
                .into(localityImage);

        if (highlightedLifts.getTitle() != null) {
            title.setText(highlightedLifts.getTitle());
        }

        if (highlightedLifts.getSubtitle() != null) {
            subtitle.setText(highlightedLifts.getSubtitle());
        }

        // The overlay is hidden only when both texts are null; one present keeps it visible.
        if (
                highlightedLifts.getTitle() == null
                && highlightedLifts.getSubtitle() == null
        ) {
            overlay.setVisibility(View.GONE);
        }

        return rootView;
    }
}
