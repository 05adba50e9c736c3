/*
 * Lists Ephemerides days and Loader placeholders in one List<Object>, and Loader entries get a
 * view type and layout of their own. Each day row shows weekday and day-month, sunrise and sunset
 * times, the daylight length, and how that length compares with the today entry. That entry must
 * be given through setToday before any day row is bound. The row at centeredPosition is drawn in
 * bold yellow and the rest in regular white, and setCenteredPosition rebinds the whole list.
 * ScrollDirections only holds two string constants.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.Loader;
import com.calterel.android.calterel.model.ephemerides.Ephemerides;
import com.calterel.android.calterel.utils.DateUtils;
import com.calterel.android.calterel.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EphemeridesSunWheelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for Ephemerides entries; getItemViewType returns it for every entry that is not a
     * Loader.
     */
    private static final int ITEM_TYPE_DATA = 0;
    private static final int ITEM_TYPE_LOADER = 1;


    private List<Object> ephemeridesList;
    /**
     * Set to 2 in the constructor, so the third row is highlighted until setCenteredPosition is
     * called.
     */
    private int centeredPosition;
    /**
     * Reference day for the daylight comparison, read on every day-row bind.
     */
    private Ephemerides today;
    private Context context;

    public EphemeridesSunWheelAdapter(Context context, List<Object> ephemeridesList) {
        this.centeredPosition = 2;
        this.ephemeridesList = ephemeridesList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Crea nuova view in base al tipo (loader o data)
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effemeridi_day_wheel, parent, false);
        // Both layouts are inflated on each call, and only the one matching viewType is returned.
        View loaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ephemerides_loader, parent, false);
        if(viewType == ITEM_TYPE_LOADER) {
            return new EphemeridesSunWheelAdapter.LoaderViewHolder(loaderView);
        }
        return new EphemeridesSunWheelAdapter.ItemViewHolder(itemView);
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old and the new centred rows both pick up
     * their new style.
     */
    public void setCenteredPosition(int position) {
        centeredPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Loader holders are given no data and keep their layout as inflated.
        if (holder instanceof EphemeridesSunWheelAdapter.ItemViewHolder) {
            // Crea gli oggetti SimpleDateFormat
            SimpleDateFormat isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat weekdayFormatter = new SimpleDateFormat("EEE", Locale.getDefault());
            SimpleDateFormat dayMonthFormatter = new SimpleDateFormat("dd MMMM", Locale.getDefault());
            SimpleDateFormat shortTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Object currentEntry = ephemeridesList.get(position);
            if (currentEntry instanceof Ephemerides) {
                Ephemerides effemeridi = (Ephemerides) currentEntry;

                // Estrai il giorno della settimana
                String weekdayLabel = DateUtils.formatStringDate(effemeridi.getDay(), isoDateFormatter, weekdayFormatter);

                // Estrai il giorno e il mese
                String dayMonthLabel = DateUtils.formatStringDate(effemeridi.getDay(), isoDateFormatter, dayMonthFormatter);

                // Gestisci l'oggetto Ephemerides
                ItemViewHolder itemVH = (ItemViewHolder) holder;
                // Every text view is reset to white regular type before the highlight check,
                // because a recycled holder may still carry the bold yellow of a row that was
                // centred before.
                itemVH.dateTextView.setTextColor(Color.WHITE);
                itemVH.dateTextView.setTypeface(Typeface.DEFAULT);
                itemVH.sunriseTextView.setTextColor(Color.WHITE);
                itemVH.sunriseTextView.setTypeface(Typeface.DEFAULT);
                itemVH.sunsetTextView.setTextColor(Color.WHITE);
                itemVH.sunsetTextView.setTypeface(Typeface.DEFAULT);
                itemVH.lightTimeTextView.setTextColor(Color.WHITE);
                itemVH.lightTimeTextView.setTypeface(Typeface.DEFAULT);
                itemVH.lightTimeDifferenceTextView.setTextColor(Color.WHITE);
                itemVH.lightTimeDifferenceTextView.setTypeface(Typeface.DEFAULT);

                if (position == centeredPosition) {
                    itemVH.dateTextView.setTextColor(Color.YELLOW);
                    itemVH.dateTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    itemVH.sunriseTextView.setTextColor(Color.YELLOW);
                    itemVH.sunriseTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    itemVH.sunsetTextView.setTextColor(Color.YELLOW);
                    itemVH.sunsetTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    itemVH.lightTimeTextView.setTextColor(Color.YELLOW);
                    itemVH.lightTimeTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    itemVH.lightTimeDifferenceTextView.setTextColor(Color.YELLOW);
                    itemVH.lightTimeDifferenceTextView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // Formatta e imposta i valori
                itemVH.dateTextView.setText(weekdayLabel + " " + dayMonthLabel);

                // Read on every day-row bind, which is why today must be set beforehand.
                int todayDaylight = today.getDayDuration();
                int selectedDaylight = effemeridi.getDayDuration();
                String dayDuration = TimeUtils.minutesToTimeString(selectedDaylight);

                String srTime = TimeUtils.formatFromIsoDateToOtherDateFormat(effemeridi.getSunRise(), shortTimeFormatter);
                String ssTime = TimeUtils.formatFromIsoDateToOtherDateFormat(effemeridi.getSunSet(), shortTimeFormatter);
                itemVH.sunriseTextView.setText(srTime);
                itemVH.sunsetTextView.setText(ssTime);
                // A zero or negative duration shows "-" instead of a formatted time.
                if (selectedDaylight > 0) {
                    itemVH.lightTimeTextView.setText(dayDuration);
                } else {
                    itemVH.lightTimeTextView.setText("-");
                }

                // Position 0 gets no comparison text; for the other rows delta is today minus this
                // day, so 600 against 570 gives 30 and the shorter-than-today string, while 600
                // against 630 gives -30 and the longer-than-today string.
                if (position > 0) {
                    int deltaMinutes = todayDaylight - selectedDaylight;
                    if (deltaMinutes == 0) {
                        itemVH.lightTimeDifferenceTextView.setText(context.getResources().getString(R.string.date_picker_light_time_same_as_today));
                    } else if (deltaMinutes > 0) {
                        String delta = TimeUtils.minutesToTimeString(deltaMinutes);
                        itemVH.lightTimeDifferenceTextView.setText(context.getResources().getString(R.string.date_picker_light_time_shorter_than_today, delta));
                    } else {
                        String delta = TimeUtils.minutesToTimeString(deltaMinutes);
                        itemVH.lightTimeDifferenceTextView.setText(context.getResources().getString(R.string.date_picker_light_time_longer_than_today, delta));
                    }

                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return ephemeridesList != null ? ephemeridesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is a Loader maps to the loader type; everything else is bound as a day
        // row.
        return ephemeridesList.get(position) instanceof Loader ? ITEM_TYPE_LOADER : ITEM_TYPE_DATA;
    }

    /**
     * Must be called before day rows are bound, since onBindViewHolder reads the day duration from
     * this value.
     */
    public void setToday(Ephemerides today) {
        this.today = today;
    }


    /**
     * Caches the five text views of a day row so binding does not repeat findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        // Dichiara gli elementi della UI
        TextView dateTextView, sunriseTextView, sunsetTextView, lightTimeTextView, lightTimeDifferenceTextView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Inizializza gli elementi della UI
            dateTextView = itemView.findViewById(R.id.dayTv);
            sunriseTextView = itemView.findViewById(R.id.sunriseTv);
            sunsetTextView = itemView.findViewById(R.id.sunsetTv);
            lightTimeTextView = itemView.findViewById(R.id.lightTimeTv);
            lightTimeDifferenceTextView = itemView.findViewById(R.id.lightTimeDifferenceTv);
        }
    }

    /**
     * Holds the loader layout only; it keeps no view references because nothing is bound to it.
     */
    public static class LoaderViewHolder extends RecyclerView.ViewHolder {

        public LoaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the two string constants "up" and "down".
     */
    public static class ScrollDirections {
        public static final String UP = "up";
        public static final String DOWN = "down";
    }
}
