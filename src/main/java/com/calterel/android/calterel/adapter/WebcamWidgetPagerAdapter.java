/*
 * Supplies ViewPager pages, one per webcam in the given list, each inflated from the widget item
 * layout with the webcam's thumbnail and a title. instantiateItem builds a page, attaches it to
 * the container and returns the view itself as the page key. isViewFromObject compares keys by
 * identity, and destroyItem removes that view. A tap on any page calls the widget listener's
 * onLocalitySelected with null rather than with a locality.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.webcam.Webcam;
import com.calterel.android.calterel.views.HomeWebcamsWidget;

import java.util.List;

/**
 * This class is used to adapt a list of webcams to a pager
 */
public class WebcamWidgetPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Webcam> webcamList;
    private HomeWebcamsWidget.WebcamWidgetListener listener;

    public  WebcamWidgetPagerAdapter(Context context, List<Webcam> webcamList,
                                     HomeWebcamsWidget.WebcamWidgetListener listener){
        this.context = context;
        this.webcamList = webcamList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return webcamList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view returned by instantiateItem, so reference equality pairs them.
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        final Webcam webcam = webcamList.get(position);

        // Here we instantiate the layout
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.webcam_widget_item, null, false);

        ImageView imageView = relativeLayout.findViewById(R.id.webcam_thumbnail);
        // Glide loads the webcam's thumbnail center-cropped into the page's image view.
        Glide.with(this.context)
                .load(webcam.getThumbnail())
                .centerCrop()
                .into(imageView);


        // Perform on click
        View clickable = relativeLayout.findViewById(R.id.clickable);
        clickable.setOnClickListener(v -> listener.onLocalitySelected(null));

        // Get the text to set it
        TextView textView = relativeLayout.findViewById(R.id.webcam_title_tv);
        // The title is "name - description" when the description is non-null and non-empty; for
        // example, name "Port" with description "North" gives "Port - North". Otherwise the name
        // is shown alone.
        if (webcam.getDescription() != null && !webcam.getDescription().isEmpty()) {
            textView.setText(webcam.getName() + " - " + webcam.getDescription());
        } else {
            textView.setText(webcam.getName());
        }

        // Attaching here is required because the layout was inflated without a parent; destroyItem
        // removes this same view.
        container.addView(relativeLayout);

        return relativeLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
