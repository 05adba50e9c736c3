/*
 * Binds a list of regions to RecyclerView cells built from the region cell layout, showing each
 * region's image and name and forwarding taps to a RegionListener. onCreateViewHolder inflates a
 * cell, and the holder looks up its four views once. onBindViewHolder then fills those views for a
 * position. The image is resolved from the region's image name through MeteoResourceUtil and
 * loaded with Glide. The list and the listener are public fields, kept by reference.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.webcam.Region;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;

public class WebcamRegionAdapter extends RecyclerView.Adapter<WebcamRegionAdapter.RegionViewHolder> {

    public ArrayList<Region> regions;
    public RegionListener listener;

    public WebcamRegionAdapter(ArrayList<Region> regions, RegionListener listener){
        this.regions = regions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never asks to bind a position.
        return regions != null? regions.size(): 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {

        final Region region = regions.get(position);
        // A null entry returns before any view is set, so a reused holder keeps what it showed
        // from an earlier binding.
        if (region == null) return;

        // The container's context serves both the drawable lookup and the Glide request.
        Context context = holder.container.getContext();

        // Any exception while resolving or loading the image is printed and swallowed, so the name
        // and the click listener are still bound.
        try {
            Drawable res = MeteoResourceUtil.getDrawableIdFromStringName(context, region.getImage());
            // When no drawable is found, the image view is left as it was.
            if (res != null) {
                Glide.with(context)
                        .load(res)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.regionImage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Set the region name

        holder.regionName.setText(region.getName());

        // Set click listener

        if (listener != null) {
            // With a null listener, no click handler is set on the cell.
            holder.clickable.setOnClickListener(v -> listener.regionClick(region));
        }
    }

    @NonNull
    @Override
    public RegionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.region_cell, viewGroup, false);
        return new RegionViewHolder(view);
    }

    public class RegionViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public ImageView regionImage;
        public TextView regionName;
        public View clickable;

        public RegionViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            regionImage = itemView.findViewById(R.id.regionImage);
            regionName = itemView.findViewById(R.id.regionName);
            clickable = itemView.findViewById(R.id.clickable);
        }
    }

    public interface RegionListener {
        void regionClick(Region region);
    }
}
