/*
 * Binds ski localities into RecyclerView rows and lets the caller filter them by name. Each row
 * shows the name with an optional province, snow depth at top and base, an open or closed lifts
 * icon, open lifts out of total, and the latest snowfall date. Two fields hold the data:
 * originalList keeps the full set, and list holds what is displayed. Filtering always rebuilds
 * list from originalList, and setLocalityList resets both to the new list. Tapping a row's
 * container passes its Skiinfo to the listener.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.snow.Skiinfo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.ArrayList;

public class SkiinfoLocalityAdapter extends RecyclerView.Adapter<SkiinfoLocalityAdapter.SkiinfoLocalityViewHolder> {

    public interface SkiinfoLocalityAdapterListener {
        void onLocalityClick(Skiinfo skiinfo);
    }

    private SkiinfoLocalityAdapterListener listener;
    /**
     * The full, unfiltered set. Filtering reads from it, so successive filters do not narrow each
     * other's results.
     */
    private ArrayList<Skiinfo> originalList;
    private ArrayList<Skiinfo> list;

    public SkiinfoLocalityAdapter(ArrayList<Skiinfo> localityList, SkiinfoLocalityAdapterListener listener) {
        this.list = localityList;
        this.originalList = localityList;
        this.listener = listener;
    }

    /**
     * Keeps entries whose name contains the query, ignoring case, so "cer" matches "Cervinia". An
     * empty query matches every entry and restores the full set. The guard checks the displayed
     * list, not originalList.
     */
    public void filterLocalityByName(String name) {
        if (list == null) {
            return;
        }

        ArrayList<Skiinfo> filteredList = new ArrayList<>();

        for (Skiinfo info: originalList) {
            if (info.getSkiinfoMap().getName().toLowerCase().contains(name.toLowerCase())) {
                filteredList.add(info);
            }
        }

        // Only the displayed reference is replaced, and originalList stays intact for the next
        // filter.
        list = filteredList;

        notifyDataSetChanged();

        return;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return (list == null)? 0: list.size();
    }

    /**
     * The new list becomes the source for later filtering and is shown in full.
     */
    public void setLocalityList(ArrayList<Skiinfo> localityList) {
        originalList = localityList;
        this.list = localityList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SkiinfoLocalityViewHolder viewHolder, int i) {
        Skiinfo skiInfo = list.get(i);

        if (skiInfo == null) {
            return;
        }

        viewHolder.container.setOnClickListener(v -> listener.onLocalityClick(skiInfo));

        // An empty province gives "Name", and any other value gives "Name (Province)".
        if (skiInfo.getSkiinfoMap().getProvince().isEmpty()) {
            viewHolder.locality.setText(String.format("%s", skiInfo.getSkiinfoMap().getName()));
        } else {
            viewHolder.locality.setText(String.format("%s (%s)", skiInfo.getSkiinfoMap().getName(), skiInfo.getSkiinfoMap().getProvince()));
        }

        // Both depths are cast to int and shown as top/base, so 45 and 12 read "45/12".
        int snowOnTop = (int)skiInfo.getSkiinfoMap().getSnowOnTop();
        int snowOnBase = (int)skiInfo.getSkiinfoMap().getSnowOnBase();
        viewHolder.snow.setText(String.format("%s/%s", snowOnTop, snowOnBase));

        // Any non-zero open-lift count shows the open icon, and only zero shows the closed one.
        int imageId = (skiInfo.getSkiinfoMap().getOpenLifts() != 0)? R.drawable.skiinfo_localities_lifts_open: R.drawable.skiinfo_localities_lifts_closed;
        Glide.with(viewHolder.lifts.getContext()).load(imageId).into(viewHolder.lifts);

        // The open and total lift counts are passed as the two format arguments of the string
        // resource.
        viewHolder.opens.setText(MeteoResourceUtil.getStringFromResource(viewHolder.lifts.getContext(), R.string.SKI_INFO_NUMBER_OF_NUMBER, skiInfo.getSkiinfoMap().getOpenLifts(), skiInfo.getSkiinfoMap().getTotalLifts()));

        viewHolder.lastSnowfall.setText(skiInfo.getSkiinfoMap().getLatestSnowDate());
    }

    @NonNull
    @Override
    public SkiinfoLocalityViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.row_skiinfo_locality, viewGroup, false);

        return new SkiinfoLocalityViewHolder(view);
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not search
     * the view tree again.
     */
    public class SkiinfoLocalityViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView locality, snow, opens, lastSnowfall;
        public ImageView lifts;

        public SkiinfoLocalityViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            locality = itemView.findViewById(R.id.locality);
            snow = itemView.findViewById(R.id.snow);
            lifts = itemView.findViewById(R.id.liftsImage);
            opens = itemView.findViewById(R.id.opens);
            lastSnowfall = itemView.findViewById(R.id.lastSnowFall);
        }
    }
}
