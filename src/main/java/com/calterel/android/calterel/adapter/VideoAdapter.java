/*
 * Feeds a ListView with one row per MeteoVideo, showing its title and a thumbnail. Glide loads
 * each thumbnail with full disk caching, a placeholder and no animation. A cache signature that
 * changes once per expiry period makes Glide fetch the image again after that time.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MeteoVideo;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
    /**
     * One week in milliseconds: 1000*60*60*24*7 is 604,800,000. This fits in an int, so nothing
     * overflows before the L widens it to long.
     */
    private final long VIDEO_IMAGE_EXPIRE_TIME = 1000*60*60*24*7L;
	private Context context;
	private ArrayList<MeteoVideo> videos;

	public VideoAdapter(Context cxt, ArrayList<MeteoVideo> videos) {
		context = cxt;
		this.videos = videos;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return videos == null? 0: videos.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.video_list_item, null);
		}

		ImageView img = rowView.findViewById(R.id.video_img);
		TextView title = rowView.findViewById(R.id.video_title);

		// A null entry gets no binding. A null title leaves the title text unchanged.
		if (videos.get(position) != null) {
			if (videos.get(position).getTitle() != null) {
				title.setText(videos.get(position).getTitle());
			}

			// A null or empty image URL skips the Glide load entirely.
			if (videos.get(position).getImg() != null && !videos.get(position).getImg().isEmpty()) {
                // the signature changes once per expire period, forcing the cached image to reload
                Glide
                        .with(context)
                        .load(videos.get(position).getImg())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .placeholder(R.drawable.video_preview_new)
                        .signature(new ObjectKey(Long.toString(System.currentTimeMillis()/VIDEO_IMAGE_EXPIRE_TIME)))
						.into(img);
			}
		}

		return rowView;
	}
}
