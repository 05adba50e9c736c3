package com.calterel.android.calterel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.webcam.Locality;

import java.util.List;

/**
 * This class adapts a list of localities with webcams to be a horizontal strip in the application
 */
public class WebcamLocationStripAdapter extends RecyclerView.Adapter<WebcamLocationStripAdapter.WebcamNearbyViewHolder> {

    private WebcamLocationStripListener listener;
    private List<Locality> localityList;

    public WebcamLocationStripAdapter(List<Locality> localityList,
                                      WebcamLocationStripListener listener) {
        this.localityList = localityList;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return localityList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WebcamNearbyViewHolder holder, int position) {

        // Get the locality item at this position
        final Locality item = localityList.get(position);

        // Views are recycled, so the empty case must clear the drawable or a previous row's
        // thumbnail would stay visible.
        if (item.getWebcams().isEmpty()) {
            // We have no webcam image
            holder.getThumbnailImageView().setImageDrawable(null);
        } else {
            // We got a webcam image
            String url = item.getWebcams().get(0).getThumbnail();
            // Glide is bound to the ImageView, so the request follows that view's lifecycle and a
            // reused holder's earlier load is replaced.
            Glide.with(holder.getThumbnailImageView())
                    .load(url)
                    .centerCrop()
                    .into(holder.getThumbnailImageView());
        }

        // Set the title label
        holder.getTitleTextView().setText(item.getName());

        // Perform on item click

        holder.getClickable().setOnClickListener(view -> {
            // The listener may be null here; clicks are then ignored rather than failing.
            if (listener != null) {
                listener.onLocalitySelected(item);
            }
        });
    }

    @NonNull
    @Override
    public WebcamNearbyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the row proper RecyclerView
        // layout params without adding it twice.
        return new WebcamNearbyViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_webcam_nearby_item, viewGroup, false));
    }

    /**
     * Holds the views looked up once per row, so binding does not repeat findViewById for each
     * position.
     */
    public class WebcamNearbyViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailImageView;
        private TextView titleTextView;
        private View clickable;

        public WebcamNearbyViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnailImageView = itemView.findViewById(R.id.webcam_thumbnail);
            titleTextView = itemView.findViewById(R.id.webcam_title_tv);
            clickable = itemView.findViewById(R.id.clickable);
        }

        ImageView getThumbnailImageView() {
            return thumbnailImageView;
        }

        TextView getTitleTextView() {
            return titleTextView;
        }

        // This in necessary to get the click listener in case the cell is clicked
        View getClickable() {
            // The click target is a separate view from the row root, so listeners are set on it
            // rather than on itemView.
            return clickable;
        }
    }

    // LISTENER

    public interface WebcamLocationStripListener {

        /**
         * This method is called when the user selects a locality from the strip
         * @param locality the selected locality
         */
        void onLocalitySelected(Locality locality);
    }
}
