/*
 * Feeds a RecyclerView from one untyped list that mixes MeteoNewsCategory and MeteoNews objects,
 * picking a row kind for each element from its runtime class. getItemViewType maps each element to
 * VIEW_PAGER_TYPE or METEO_NEWS, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts both the holder and the element back to those types. Category rows hold a
 * horizontal ViewPager whose pages are fragments managed by the shared child FragmentManager. News
 * rows show a title, an image, the publication time and open NewsDetailActivity on tap.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.MeteoNews;
import com.calterel.android.calterel.model.MeteoNewsCategory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final static int VIEW_PAGER_TYPE = 0;
    public final static int METEO_NEWS = 1;

    private Context context;
    private FragmentManager childFragmentManager;
    /**
     * Raw list holding both row kinds; the class of each element decides its view type, and the
     * list order is the on-screen order.
     */
    private List items;

    public HomeNewsListAdapter(Context context, FragmentManager childFragmentManager, List items) {
        this.context = context;
        this.childFragmentManager = childFragmentManager;
        this.items = items;
    }

    /**
     * Turns a Unix timestamp given in seconds into an Italian caption in the device's default time
     * zone; a non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    private String getDateTime(String s) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

        // Date expects milliseconds, so the seconds are multiplied by 1000 as a long.
        Date d = new Date(Long.parseLong(s) * 1000);
        return String.format("Articolo del %s ore %s", sdfDate.format(d), sdfTime.format(d));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty RecyclerView instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Elements of any class other than these two get -1, which matches neither branch in
        // onCreateViewHolder.
        if (items.get(position) instanceof MeteoNewsCategory)
            return VIEW_PAGER_TYPE;
        else if (items.get(position) instanceof MeteoNews)
            return METEO_NEWS;
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder.getItemViewType() == VIEW_PAGER_TYPE) {
            ViewPagerVH vpholder = (ViewPagerVH) holder;

            // Leaves a 20 pixel gap between neighbouring pages.
            vpholder.pager.setPageMargin(20);
            MeteoNewsCategory category = (MeteoNewsCategory) items.get(i);

            // A new pager adapter is built on every bind, so a recycled row shows the pages of the
            // category now at this position.
            HomeNewsViewPagerAdapter adapter = new HomeNewsViewPagerAdapter(childFragmentManager, category.getNewsList());
            // A fragment pager adapter adds its fragments to the container by view id, so every
            // pager gets a freshly generated id before its adapter is set; category rows that all
            // keep the layout's R.id.pager would otherwise point at one container in the same
            // FragmentManager.
            vpholder.pager.setId(View.generateViewId());
            vpholder.pager.setAdapter(adapter);
        } else if (holder.getItemViewType() == METEO_NEWS) {
            NewsListVH vpholder = (NewsListVH) holder;
            MeteoNews n = (MeteoNews) items.get(i);
            vpholder.title.setText(n.getText());
            Glide.with(context).load(n.getImg()).into(vpholder.img);
            vpholder.clickable.setOnClickListener(view -> {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                // The whole news object goes into the Intent under the key "newsList", which needs
                // MeteoNews to be Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("newsList", n);
                context.startActivity(intent);
            });

            String time = getDateTime(n.getTimestamp());
            vpholder.timeAgo.setText(time);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == VIEW_PAGER_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_news_pager, viewGroup, false);
            return new ViewPagerVH(view);
        } else if (type == METEO_NEWS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_news_recyclerview_item, viewGroup, false);
            return new NewsListVH(view);
        }
        return null;
    }

    public class ViewPagerVH extends RecyclerView.ViewHolder {
        public ViewPager pager;

        public ViewPagerVH(View itemView) {
            super(itemView);

            pager = itemView.findViewById(R.id.pager);
        }
    }

    public class NewsListVH extends RecyclerView.ViewHolder {
        public ImageView img;
        public TextView title;
        public TextView timeAgo;
        public View clickable;

        public NewsListVH(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.home_news_recyclerview_img);
            title = itemView.findViewById(R.id.home_news_recyclerview_title);
            timeAgo = itemView.findViewById(R.id.home_news_recyclerview_timeago);
            clickable = itemView.findViewById(R.id.clickable);
        }
    }
}
