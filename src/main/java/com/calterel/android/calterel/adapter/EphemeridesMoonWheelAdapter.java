/*
 * Shows one day label per Ephemerides entry, the date re-formatted as abbreviated weekday and day
 * of month in upper case. The entry at centeredPosition is coloured custom_blue and all others
 * white, with the highlight starting on the third item. setCenteredPosition moves the highlight by
 * notifying only the old and new positions with a "color" payload. The payload overload of
 * onBindViewHolder then updates only the text colour, without formatting the date again.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EphemeridesMoonWheelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Ephemerides> ephemeridesList;
    /**
     * Starts at 2, so the third item is highlighted before setCenteredPosition is first called.
     */
    private int centeredPosition = 2;
    private Context context;

    public EphemeridesMoonWheelAdapter(Context context, List<Ephemerides> ephemeridesList) {
        this.ephemeridesList = ephemeridesList;
        this.context = context;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ephemerides_moon_wheel, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void setCenteredPosition(int position) {
        if (position == centeredPosition) {
            // Se la posizione è già quella centrata, non fare nulla
            return;
        }
        // The old position is kept so it can be notified after the field changes; both rebinds
        // then compare against the new value.
        int previousCenteredPosition = centeredPosition;
        centeredPosition = position;

        // Notifica solo i due elementi che cambiano colore
        notifyItemChanged(previousCenteredPosition, "color");
        notifyItemChanged(centeredPosition, "color");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any non-empty payload list, not only "color", is taken as a colour-only update; an empty
        // list goes to super, which runs the full two-argument bind.
        if (!payloads.isEmpty()) {
            // Aggiornamento parziale: cambia solo il colore
            updateTextColor((ItemViewHolder) holder, position);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Ephemerides effemirides = ephemeridesList.get(position);
        // The day string is parsed as yyyy-MM-dd and re-formatted as abbreviated weekday plus day
        // of month in the default locale, then upper-cased.
        SimpleDateFormat isoDayFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE d", Locale.getDefault());
        String formattedDate = DateUtils.formatStringDate(effemirides.getDay(), isoDayFormatter, dateFormatter);
        ItemViewHolder itemVH = (ItemViewHolder) holder;
        itemVH.dayTextView.setText(formattedDate.toUpperCase());
        // Set to white first; updateTextColor then applies the highlight colour when this is the
        // centred position.
        itemVH.dayTextView.setTextColor(Color.WHITE);

        updateTextColor(itemVH, position);

    }

    private void updateTextColor(ItemViewHolder itemVH, int position) {
        // The colour depends only on whether the position matches centeredPosition, so a full bind
        // and a payload bind give the same result.
        int textColor = (position == centeredPosition) ? context.getResources().getColor(R.color.custom_blue) : Color.WHITE;
        itemVH.dayTextView.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return ephemeridesList != null ? ephemeridesList.size() : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView dayTextView;
        View divider;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            dayTextView = itemView.findViewById(R.id.dayTv);
            divider = itemView.findViewById(R.id.divider);
        }


    }
}
