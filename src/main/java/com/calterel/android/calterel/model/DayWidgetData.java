package com.calterel.android.calterel.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A widget row of the day detail list: the forecast it belongs to and the date of the chosen day.
 * The subclasses only tell the kind of widget apart.
 */
public abstract class DayWidgetData {

    private final Meteo meteoInfo;
    private final Date selectedDate;

    /**
     * The date is the day's own "data" (dd/MM/yyyy) from the daily forecast; without it, the date
     * dayIndex days after today.
     */
    protected DayWidgetData(Meteo meteoInfo, int dayIndex) {
        // meteoInfo must not be null, because getDaily is called on it directly.
        this.meteoInfo = meteoInfo;
        Date date = null;
        // If dayIndex is past the end of the daily list, the date falls back to today plus
        // dayIndex.
        if (meteoInfo.getDaily() != null && dayIndex < meteoInfo.getDaily().size()) {
            Map<String, String> day = meteoInfo.getDaily().get(dayIndex);
            if (day != null && day.get("data") != null) {
                try {
                    // Parses to midnight, local time, of that day. An unparseable "data" falls
                    // back below.
                    date = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).parse(day.get("data"));
                } catch (ParseException ignored) {
                }
            }
        }
        if (date == null) {
            // The fallback keeps the current time of day: at 15:30 on the 10th, dayIndex 2 gives
            // the 12th at 15:30.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, dayIndex);
            date = calendar.getTime();
        }
        this.selectedDate = date;
    }

    public Meteo getMeteoInfo() {
        return meteoInfo;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }
}
