/*
 * Models one weather alert or warning, keeping its start and end times as strings that are parsed
 * on request. Through isAlert, kind decides which of two icon families getIconResource uses.
 * getIconResource then picks a drawable by matching substrings of type and, for most warnings, of
 * description. getRawType gives the type with its WINDOWED_ and DAILY_ markers removed.
 */
package com.calterel.android.calterel.model.weather;

import com.calterel.android.calterel.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherAlert implements Serializable {


    /**
     * The setters do no validation. getIconResource and isAlert need kind and type set, and most
     * warning branches also need description, or they throw NullPointerException.
     */
    private String description;
    private String endsAt;
    private String kind;
    private String level;
    private String notes;
    /**
     * order is a primitive, so it is 0 until set.
     */
    private int order;
    private String source;
    private String startsAt;
    private String type;

    public String getDescription() {
        return description;
    }

    public String getEndsAt() {
        return endsAt;
    }

    /**
     * Builds a new format on each call, and the trailing z reads a time-zone name or offset. An
     * endsAt that does not match throws ParseException to the caller.
     */
    public Date getEndsAtDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(endsAt);
    }

    /**
     * Branch order matters because contains() also matches substrings. The TEMPERATURE branch
     * excludes TEMPERATURE_DELTA and HIGH_TEMPERATURE, so those later branches are reached.
     * Order also matters for SNOW after SNOWFALL and STORM after HAILSTORM. Description matching uses
     * Italian text and also needs description to be non-null.
     */
    public int getIconResource() {
        // Alerts use only three icons: STORM is tested first, then LANDSLIDE, and the hydraulic
        // icon is the default.
        if (isAlert()) {
            if (type.contains("STORM")) {
                return R.drawable.alert_thunderstorm;
            } else if (type.contains("LANDSLIDE")) {
                return R.drawable.alert_hydrogeolocical;
            } else {
                return R.drawable.alert_hydraulic;
            }
        } else {
            // Only WINDOWED_ is stripped here. A DAILY_ prefix is left in place, but every test
            // below uses contains, so it still matches.
            String actualType = type.replace("WINDOWED_", "");
            if (actualType.contains("RAINFALL") || actualType.contains("PRECIPITATION")) {
                // The first match wins, so a description holding both 20 and 100 gets the low
                // icon.
                if (description.contains("20")) {
                    return R.drawable.distress_rainfall_low;
                } else if (description.contains("100")) {
                    return R.drawable.distress_rainfall_high;
                } else {
                    return R.drawable.distress_rainfall_medium;
                }
            } else if (actualType.contains("TEMPERATURE") && !actualType.contains("TEMPERATURE_DELTA")
                    && !actualType.contains("HIGH_TEMPERATURE")) {
                if (description.contains("massime")) {
                    return R.drawable.distress_temperature_max;
                } else {
                    return R.drawable.distress_temperature_low;
                }
            } else if (actualType.contains("SNOWFALL") || actualType.contains("SNOW")) {
                if (description.contains("fino a 5 cm")) {
                    return R.drawable.distress_snowfall_less_5;
                } else if (description.contains("fino a 20 cm")) {
                    return R.drawable.distress_snowfall_less_20;
                } else {
                    return R.drawable.distress_snowfall_more_20;
                }
            } else if(actualType.contains("TEMPERATURE_DELTA")) {
                if (description.contains("alta")) {
                    return R.drawable.distress_delta_plus;
                } else {
                    return R.drawable.distress_delta_minus;
                }
            } else if (actualType.contains("HIGH_TEMPERATURE")) {
                return R.drawable.distress_delta_plus;
            } else if (actualType.contains("HAILSTORM") || actualType.contains("HAIL")) {
                if (description.contains("schiarite")) {
                    return R.drawable.distress_hailstorm_low;
                } else if (description.contains("temporali")) {
                    return R.drawable.distress_hailstorm_high;
                } else {
                    return R.drawable.distress_hailstorm_medium;
                }
            } else if (actualType.contains("STORM")) {
                return R.drawable.distress_hailstorm_medium;
            } else if (actualType.contains("WIND")) {
                if (description.contains("molto")) {
                    return R.drawable.distress_wind_very_high;
                } else {
                    return R.drawable.distress_wind_high;
                }
            } else if (actualType.contains("SEA_WAVES")) {
                if (description.contains("molto mosso")) {
                    return R.drawable.distress_sea_waves_1;
                } else if (description.contains("Mare agitato")) {
                    return R.drawable.distress_sea_waves_2;
                } else if (description.contains("molto agitato")) {
                    return R.drawable.distress_sea_waves_3;
                } else if (description.contains("Mare grosso")) {
                    return R.drawable.distress_sea_waves_4;
                } else if (description.contains("molto grosso")) {
                    return R.drawable.distress_sea_waves_5;
                } else {
                    return R.drawable.distress_sea_waves_6;
                }
            } else if (actualType.contains("FOG")) {
                // A 9 anywhere in the description selects the less_12_hours icon.
                if (description.contains("9")) {
                    return R.drawable.distress_fog_less_12_hours;
                } else {
                    return R.drawable.distress_fog_more_12_hours;
                }
            } else {
                // Unrecognised types fall back to the maximum-temperature icon instead of failing.
                return R.drawable.distress_temperature_max;
            }
        }
    }

    public String getKind() {
        return kind;
    }

    public String getLevel() {
        return level;
    }

    public String getNotes() {
        return notes;
    }

    public int getOrder() {
        return order;
    }

    /**
     * String.replace removes every occurrence, so WINDOWED_DAILY_WIND becomes WIND.
     */
    public String getRawType() {
        return type.replace("WINDOWED_", "").replace("DAILY_", "");
    }

    public String getSource() {
        return source;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public Date getStartsAtDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(startsAt);
    }

    public String getType() {
        return type;
    }

    /**
     * The comparison ignores case, so ALERT or Alert also count; a null kind throws.
     */
    public boolean isAlert() {
        return this.kind.equalsIgnoreCase("alert");
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public void setType(String type) {
        this.type = type;
    }

}
