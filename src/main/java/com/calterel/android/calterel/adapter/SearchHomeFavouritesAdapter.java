/*
 * Shows favourite Meteo entries as rows with a weather icon loaded through Glide and the place
 * name, and passes row taps to the listener. hideLastItemDivider sets a flag that is never cleared
 * and rebinds the last row, which then hides that row's divider.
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
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.MeteoResourceUtil;

import java.util.List;
import java.util.Map;

public class SearchHomeFavouritesAdapter extends RecyclerView.Adapter<SearchHomeFavouritesAdapter.SearchHomeFavouritesViewHolder> {
    /**
     * setFavourites replaces this reference without notifying the RecyclerView.
     */
    private List<Meteo> favourites;
    private SearchHomeFavouritesListener listener;
    private boolean isHideDivider = false;

    @NonNull
    @Override
    public SearchHomeFavouritesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_home__favourites_item, parent, false);
        return new SearchHomeFavouritesViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return favourites != null ? favourites.size() : 0;
    }

    /**
     * Only the first call has an effect. It rebinds the row at favourites.size() - 1, so the list
     * must be non-null when it is called.
     */
    public void hideLastItemDivider() {
        if (isHideDivider) {
            return;
        }
        isHideDivider = true;
        notifyItemChanged(favourites.size() - 1);
    }

    public class SearchHomeFavouritesViewHolder extends RecyclerView.ViewHolder {
        public ImageView weatherIcon;
        public TextView place;
        public View container;
        public View divider;

        public SearchHomeFavouritesViewHolder(@NonNull View itemView) {
            super(itemView);
            this.weatherIcon = itemView.findViewById(R.id.weatherIcon);
            this.place = itemView.findViewById(R.id.place);
            this.container = itemView.findViewById(R.id.container);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    public SearchHomeFavouritesAdapter(List<Meteo> favourites, SearchHomeFavouritesListener listener) {
        this.favourites = favourites;
        this.listener = listener;
    }

    /**
     * Nothing is redrawn here, so the caller must notify the adapter after swapping the list.
     */
    public void setFavourites(List<Meteo> favourites) {
        this.favourites = favourites;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHomeFavouritesViewHolder holder, int position) {
        Meteo t = favourites.get(position);

        if (t == null) {
            return;
        }

        // Without situazione the icon is not loaded, so a recycled holder keeps whatever image it
        // had.
        if (t.getSituazione() != null) {
            Context context = holder.weatherIcon.getContext();
            Map situazione = t.getSituazione();
            // The resource id comes from the "simbolo" code, and Glide loads it into the image
            // view.
            int id = MeteoResourceUtil.getWeatherIcon(context, (String) situazione.get("simbolo"));
            Glide.with(context).load(id).into(holder.weatherIcon);
        }

        // The place name is read from the "nome" key of the locality map.
        holder.place.setText((CharSequence) t.getLocalita().get("nome"));

        holder.container.setOnClickListener(v -> listener.onItemClick(t));

        // The divider is only ever set to GONE here, on the last position once the flag is set.
        if (position == favourites.size() - 1 && isHideDivider) {
            holder.divider.setVisibility(View.GONE);
        }
    }

    public interface SearchHomeFavouritesListener {
        void onItemClick(Meteo meteo);
    }
}
