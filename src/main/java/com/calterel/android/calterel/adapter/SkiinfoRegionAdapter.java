/*
 * Binds ski regions into RecyclerView rows, each showing the region's name and an image. The image
 * is found by resolving the region's image string to a drawable through MeteoResourceUtil, and
 * Glide loads it with full disk caching. When a listener is present, a tap on the row's clickable
 * view passes the region to it.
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
import com.calterel.android.calterel.model.snow.SkiinfoRegion;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;

public class SkiinfoRegionAdapter extends RecyclerView.Adapter<SkiinfoRegionAdapter.SkiinfoRegionViewHolder> {

    public interface SkiinfoRegionListener {
        void regionClick(SkiinfoRegion region);
    }

    /**
     * These fields are public. If a caller replaces or changes regions, it must call a
     * RecyclerView notify method, or the displayed rows stay as they were.
     */
    public ArrayList<SkiinfoRegion> regions;
    public SkiinfoRegionListener listener;

    public SkiinfoRegionAdapter(ArrayList<SkiinfoRegion> regions, SkiinfoRegionListener listener) {
        this.regions = regions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (regions != null)? regions.size(): 0;
    }

    @Override
    public void onBindViewHolder(@NonNull SkiinfoRegionViewHolder viewHolder, int i) {
        SkiinfoRegion region = regions.get(i);

        // A null entry is skipped without binding.
        if (region == null) {
            return;
        }

        View view = viewHolder.container;
        Context context = view.getContext();

        try {
            // The image string is treated as a drawable name. A null result skips the load, and
            // any exception is printed and swallowed, so the name and click handler are still
            // bound.
            Drawable drawable = MeteoResourceUtil.getDrawableIdFromStringName(context, region.getImage());

            if (drawable != null) {
                Glide
                        .with(context)
                        .load(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.regionImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.regionName.setText(region.getRegionName());

        // With no listener, no click handler is attached.
        if (listener != null) {
            viewHolder.clickable.setOnClickListener(v -> listener.regionClick(region));
        }
    }

    @NonNull
    @Override
    public SkiinfoRegionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.region_cell, viewGroup, false);

        return new SkiinfoRegionViewHolder(view);
    }

    /**
     * Caches the row's container, image, name and clickable views at creation.
     */
    public class SkiinfoRegionViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView regionName;
        public ImageView regionImage;
        public View clickable;

        public SkiinfoRegionViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            regionImage = itemView.findViewById(R.id.regionImage);
            regionName = itemView.findViewById(R.id.regionName);
            clickable = itemView.findViewById(R.id.clickable);
        }
    }
}
