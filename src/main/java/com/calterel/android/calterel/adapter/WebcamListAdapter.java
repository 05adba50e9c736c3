/*
 * Binds webcams into RecyclerView rows. Each row shows a Glide-loaded thumbnail, falling back to
 * the snippet when there is no thumbnail, and a play icon only for source type 4. The title is
 * "Name - Description", or just the name when there is no description. A tap on the row's
 * clickable view passes the webcam to the listener if one is set.
 */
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
import com.calterel.android.calterel.model.webcam.Webcam;

import java.util.List;

public class WebcamListAdapter extends RecyclerView.Adapter<WebcamListAdapter.WebcamViewHolder> {

    public interface WebcamListListener {
        void onWebcamSelected(Webcam webcam);
    }

    private WebcamListListener listener;
    private List<Webcam> webcamList;

    public WebcamListAdapter(List<Webcam> webcamList, WebcamListListener listener) {
        this.webcamList = webcamList;
        this.listener = listener;
    }

    /**
     * Caches the thumbnail, play icon, title and clickable views at creation.
     */
    public class WebcamViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailImageView, playButtonImageView;
        private TextView titleTextView;
        private View clickable;

        public WebcamViewHolder(@NonNull View itemView) {
            super(itemView);

            thumbnailImageView = itemView.findViewById(R.id.webcam_thumbnail);
            titleTextView = itemView.findViewById(R.id.webcam_title_tv);
            playButtonImageView = itemView.findViewById(R.id.webcam_play_iv);
            clickable = itemView.findViewById(R.id.clickable);
        }
    }

    @Override
    public int getItemCount() {
        // The list is not null-checked, so it must be non-null.
        return webcamList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WebcamViewHolder viewHolder, int i) {
        Webcam webcam = webcamList.get(i);
        // Only null triggers the snippet fallback; an empty thumbnail string is loaded as is.
        String imgSrc = webcam.getThumbnail();

        if (imgSrc == null) {
            imgSrc = webcam.getSnippet();
        }

        Glide.with(viewHolder.thumbnailImageView)
                .load(imgSrc)
                .centerInside()
                .into(viewHolder.thumbnailImageView);

        // source type 4 shows the play button
        if (webcam.getSourceType() == 4) {
            // Visibility is set in both branches because recycled holders may carry the previous
            // webcam's state.
            viewHolder.playButtonImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.playButtonImageView.setVisibility(View.GONE);
        }

        // A null or empty description gives only the name, and otherwise the text reads "Name -
        // Description".
        if (webcam.getDescription() != null && !webcam.getDescription().isEmpty()) {
            viewHolder.titleTextView.setText(webcam.getName() + " - " + webcam.getDescription());
        } else {
            viewHolder.titleTextView.setText(webcam.getName());
        }

        // The listener is checked when the tap happens, so with a null listener a tap does
        // nothing.
        viewHolder.clickable.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWebcamSelected(webcam);
            }
        });
    }

    @NonNull
    @Override
    public WebcamViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_webcam_item, viewGroup, false);

        return new WebcamViewHolder(view);
    }
}
