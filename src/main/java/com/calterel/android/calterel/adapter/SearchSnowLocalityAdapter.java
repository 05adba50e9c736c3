/*
 * Lists ski localities by name and reports the tapped Skiinfo to the listener. setList replaces
 * the backing list and redraws every row.
 */
package com.calterel.android.calterel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.snow.Skiinfo;

import java.util.ArrayList;

public class SearchSnowLocalityAdapter extends RecyclerView.Adapter<SearchSnowLocalityAdapter.SearchSnowLocalityViewHolder> {
    private ArrayList<Skiinfo> localityList;
    private SearchSnowLocalityListener listener;

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return localityList == null ? 0 : localityList.size();
    }

    @NonNull
    @Override
    public SearchSnowLocalityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_search_locality_snow, parent, false);
        return new SearchSnowLocalityViewHolder(view);
    }

    public class SearchSnowLocalityViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public TextView localityName;

        public SearchSnowLocalityViewHolder(@NonNull View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.container);
            this.localityName = itemView.findViewById(R.id.localityName);
        }
    }

    public SearchSnowLocalityAdapter(ArrayList<Skiinfo> localityList, SearchSnowLocalityListener listener) {
        this.localityList = localityList;
        this.listener = listener;
    }

    /**
     * This swaps the list reference and calls notifyDataSetChanged, so every visible row is
     * rebound from the new list.
     */
    public void setList (ArrayList<Skiinfo> localityList) {
        this.localityList = localityList;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchSnowLocalityViewHolder holder, int position) {
        Skiinfo t = localityList.get(position);

        // A null entry skips binding, so the recycled holder keeps its previous name and click
        // handler.
        if (t == null) {
            return;
        }

        // The name comes from the entry's nested SkiinfoMap.
        holder.localityName.setText(t.getSkiinfoMap().getName());

        // The lambda captures the bound entry, so a tap reports that Skiinfo even if the position
        // changes later.
        holder.container.setOnClickListener((v) -> listener.onLocalityClick(t));
    }

    public interface SearchSnowLocalityListener {
        void onLocalityClick(Skiinfo skiinfo);
    }
}
