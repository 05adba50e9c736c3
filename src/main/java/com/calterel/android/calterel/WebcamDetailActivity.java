/*
 * Shows one webcam full screen from the Webcam passed in the intent. onCreate sets the theme
 * before super.onCreate and lays the screen out edge to edge, with the insets applied to the
 * content container. It then fills the title, the image, the description and the source link, and
 * hides the last two when the webcam has no text for them.
 */
package com.calterel.android.calterel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.model.webcam.Webcam;
import com.calterel.android.calterel.utils.ScreenUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.WindowInsetUtils;

/**
 * One webcam (extra "webcam") at full size, with its description and a link to the site it comes
 * from.
 */
public class WebcamDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so any restored views already use it.
        ThemeUtils.setCurrentTheme(this);

        super.onCreate(savedInstanceState);

        ThemeUtils.adjustFontScale(this, getResources().getConfiguration());
        ScreenUtils.setOrientationByDevice(this);
        setContentView(R.layout.activity_webcam_detail);

        // The window draws behind the system bars; the listener pads the content container so it
        // stays clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content_container), WindowInsetUtils::setViewInsetForFullscreen);

        Webcam webcam = (Webcam) getIntent().getSerializableExtra("webcam");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(webcam.getName());
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(v -> finish());

        // As in the webcam list: the thumbnail, or the snippet when there is none.
        String imgSrc = webcam.getThumbnail() != null ? webcam.getThumbnail() : webcam.getSnippet();
        ImageView image = findViewById(R.id.webcam_image);
        // fitCenter scales the picture to fit inside the view without cropping, so the whole frame
        // stays visible.
        Glide.with(this).load(imgSrc).fitCenter().into(image);

        TextView description = findViewById(R.id.webcam_description);
        if (webcam.getDescription() != null && !webcam.getDescription().isEmpty()) {
            description.setText(webcam.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        TextView source = findViewById(R.id.webcam_source);
        // The link is shown and made clickable only when there is an address; otherwise the view
        // is removed from the layout.
        if (webcam.getReferralUrl() != null && !webcam.getReferralUrl().isEmpty()) {
            source.setText(webcam.getReferralUrl());
            source.setOnClickListener(v -> {
                try {
                    // When no app can open the address, the tap simply does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webcam.getReferralUrl())));
                } catch (ActivityNotFoundException e) {
                }
            });
        } else {
            source.setVisibility(View.GONE);
        }
    }
}
