/*
 * Supplies ViewPager pages, one per locality in the given list, each inflated from the widget item
 * layout with the locality's name and its first webcam's thumbnail. instantiateItem builds a page,
 * attaches it to the container and returns the page view itself as its key. isViewFromObject
 * matches that key by identity, and destroyItem removes the same view. Tapping a page reports its
 * locality to the widget listener. The list is kept by reference, so getCount always reflects the
 * list's current size.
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
import com.calterel.android.calterel.model.webcam.Locality;
import com.calterel.android.calterel.model.webcam.Webcam;
import com.calterel.android.calterel.views.HomeWebcamsWidget;

import java.util.List;

public class WebcamLocationPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Locality> localityList;
    private HomeWebcamsWidget.WebcamWidgetListener listener;

    public  WebcamLocationPagerAdapter(Context context, List<Locality> localityList,
                                       HomeWebcamsWidget.WebcamWidgetListener listener){
        this.context = context;
        this.localityList = localityList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return localityList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so a reference comparison
        // is enough to pair them.
        return object == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container,final int position) {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this.context)
                .inflate(R.layout.webcam_widget_item, null, false);
        // The page is inflated without a parent and must be attached here; destroyItem later
        // removes this same view.
        container.addView(relativeLayout);

        final Locality item = localityList.get(position);

        // Set click listeners

        View clickable = relativeLayout.findViewById(R.id.clickable);
        // perform on click
        clickable.setOnClickListener(v -> listener.onLocalitySelected(item));

        // Get texts

        TextView textView = relativeLayout.findViewById(R.id.webcam_title_tv);
        textView.setText(item.getName());

        // We will try and get a thumbnail to visualize

        ImageView webcamThumbnailImageview = relativeLayout.findViewById(R.id.webcam_thumbnail);

        // A locality with no webcams gets an empty image. Otherwise only the first webcam's
        // thumbnail is loaded, center-cropped; any later webcams are ignored.
        if (item.getWebcams().isEmpty()) {
            // We have no thumbnail, lets make it empty
            webcamThumbnailImageview.setImageDrawable(null);
        } else {
            // We got at least one thumbnail
            Webcam webcam = item.getWebcams().get(0);
            Glide.with(context)
                    .load(webcam.getThumbnail())
                    .centerCrop()
                    .into(webcamThumbnailImageview);
        }

        return relativeLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
