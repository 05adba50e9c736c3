/*
 * Holds one day of sun, twilight and moon data as strings, and derives daylight figures and a
 * colour gradient from them. getDayLightState classifies the day from the sun and twilight flags.
 * getDayLightInMinutes and calculateDayLightGradient both branch on that state and turn ISO times
 * into minutes after midnight through TimeUtils, treating -1 as a missing time.
 * calculateDayLightGradient refills the public gradientTimestamps and gradientColors lists and
 * must run before they are read. Moon helpers map the phase string to MoonPhasesEnum and read the
 * month and year from the day string.
 */
package com.calterel.android.calterel.model.ephemerides;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.utils.MoonPhasesEnum;
import com.calterel.android.calterel.utils.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Ephemerides {
    /**
     * Outcomes of getDayLightState, each reached from a pairing of the sun flag with the twilight
     * flag.
     */
    public enum DayLightState {
        ALL_DAY_LIGHT,
        ALL_DAY_DARK,
        ALL_DAY_TWILIGHT,
        DARK_WITH_TWILIGHT,
        LIGHT_WITH_TWILIGHT,
        NORMAL_DAY
    }
    private String day;
    /**
     * Flag compared case-insensitively with NEVER_RISES, NEVER_SETS and RISES_AND_SETS;
     * twilightRisesAndSets takes the same values.
     */
    private String sunRisesAndSets;
    private String sunRise;
    private String sunSet;
    private String twilightRisesAndSets;
    private String morningTwilight;
    private String eveningTwilight;
    private String moonRise;
    private String moonSet;
    /**
     * Phase name read by getMoonPhaseType; the integer moonPhase is kept separately and has its
     * own setter.
     */
    private String phase;
    private float illuminatedPercentage;
    private int moonPhase;

    /**
     * Both start null and change only through their setters.
     */
    private String nextFullMoon = null;
    private String nextNewMoon = null;
    private boolean superMoon;
    private boolean microMoon;
    private String majorEventDateTime;

    private String noon;
    private String nadir;

    /**
     * Parallel lists: entry i of gradientTimestamps is a minute value divided by 1440, and entry i
     * of gradientColors is the colour at that point.
     */
    public List<Float> gradientTimestamps = new ArrayList<>();
    public List<Integer> gradientColors = new ArrayList<>();



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Ephemerides that = (Ephemerides) o;
        // Equality uses the day plus the sun and twilight strings only, so moon fields never make
        // two days differ.
        return Objects.equals(day, that.day)
                && Objects.equals(sunRise, that.sunRise)
                && Objects.equals(sunRisesAndSets, that.sunRisesAndSets)
                && Objects.equals(sunSet, that.sunSet)
                && Objects.equals(twilightRisesAndSets, that.twilightRisesAndSets)
                && Objects.equals(morningTwilight, that.morningTwilight)
                && Objects.equals(eveningTwilight, that.eveningTwilight);

    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal objects still get equal
        // hashes.
        return Objects.hash(sunRise, sunSet, morningTwilight, eveningTwilight);
    }

    public String getDay() {
        return day;
    }

    /**
     * Minutes from sunrise to sunset, e.g. 420 and 1200 give 780. Returns 0 when either time is -1
     * or sunset is not after sunrise.
     */
    public int getDayDuration() {
        int sunriseMinutes = TimeUtils.getDayMinutesFromIsoDate(getSunRise());
        int sunSetMinutes = TimeUtils.getDayMinutesFromIsoDate(getSunSet());
        if (sunriseMinutes == -1 || sunSetMinutes == -1 || sunSetMinutes <= sunriseMinutes) {return 0;}

        return sunSetMinutes - sunriseMinutes;

    }

    /**
     * Twilight-to-twilight span in minutes, chosen by getDayLightState; a morning time later than
     * the evening time means the span crosses midnight.
     */
    public int getDayLightInMinutes(){
        int morningTimeMinutes = TimeUtils.getDayMinutesFromIsoDate(getMorningTwilight());
        int eveningTimeMinutes = TimeUtils.getDayMinutesFromIsoDate(getEveningTwilight());
        switch (getDayLightState()){
            case ALL_DAY_LIGHT:
                return 24 * 60;
            case ALL_DAY_DARK:
                return 0;
            case ALL_DAY_TWILIGHT:
                return 24 * 60;
            case DARK_WITH_TWILIGHT:
                if (eveningTimeMinutes != -1 && morningTimeMinutes != -1){
                    if (morningTimeMinutes > eveningTimeMinutes){
                        // Crossing midnight: morning 1380 and evening 60 give (1440 - 1380) + 60 =
                        // 120.
                        return (24 * 60 - morningTimeMinutes) + eveningTimeMinutes;
                    } else {
                        return eveningTimeMinutes - morningTimeMinutes;
                    }
                } else if (eveningTimeMinutes != -1) {
                    // Only the evening bound is known, so the span is counted from midnight up to
                    // it.
                    return eveningTimeMinutes;

                }else if (morningTimeMinutes != -1) {
                    // Only the morning bound is known, so the span runs to midnight, e.g. 300
                    // gives 1140.
                    return 24 * 60 - morningTimeMinutes;
                }
            case LIGHT_WITH_TWILIGHT:
                return 24 * 60;
            case NORMAL_DAY:
                // Evening -1 counts as lasting to midnight. Morning 360 and evening 1260 give 900,
                // while evening 60 after morning 1380 wraps to 120.
                if (eveningTimeMinutes != -1) {
                    if (eveningTimeMinutes < morningTimeMinutes){
                        //add midnight time
                        return (24*60 - morningTimeMinutes) + eveningTimeMinutes;
                    } else {
                        return eveningTimeMinutes - morningTimeMinutes;
                    }
                } else {
                    return 24 * 60 - morningTimeMinutes;
                }
            default:
                return -1;
        }
    }

    /**
     * Checks flag pairs in order and returns the first match; any other pair, including unknown
     * strings, yields ALL_DAY_DARK. Both flags must be non-null, since equalsIgnoreCase is called
     * on them.
     */
    public DayLightState getDayLightState() {
        if (sunRisesAndSets.equalsIgnoreCase("NEVER_RISES") && twilightRisesAndSets.equalsIgnoreCase("NEVER_RISES")) {
            return DayLightState.ALL_DAY_DARK;
        }
        if (sunRisesAndSets.equalsIgnoreCase("NEVER_SETS") && twilightRisesAndSets.equalsIgnoreCase("NEVER_SETS")) {
            return DayLightState.ALL_DAY_LIGHT;
        }
        if (sunRisesAndSets.equalsIgnoreCase("NEVER_RISES") && twilightRisesAndSets.equalsIgnoreCase("NEVER_SETS")) {
            return DayLightState.ALL_DAY_TWILIGHT;
        }
        if (sunRisesAndSets.equalsIgnoreCase("NEVER_RISES") && twilightRisesAndSets.equalsIgnoreCase("RISES_AND_SETS")) {
            return DayLightState.DARK_WITH_TWILIGHT;
        }
        // A sun that never sets, paired with twilight that rises and sets, is classed as a normal
        // day, not as full light.
        if (sunRisesAndSets.equalsIgnoreCase("NEVER_SETS") && twilightRisesAndSets.equalsIgnoreCase("RISES_AND_SETS")) {
            return DayLightState.NORMAL_DAY;
        }
        if (sunRisesAndSets.equalsIgnoreCase("RISES_AND_SETS") && twilightRisesAndSets.equalsIgnoreCase("RISES_AND_SETS")) {
            return DayLightState.NORMAL_DAY;
        }
        if (sunRisesAndSets.equalsIgnoreCase("RISES_AND_SETS") && twilightRisesAndSets.equalsIgnoreCase("NEVER_RISES")) {
            // The sun rising and setting maps to LIGHT_WITH_TWILIGHT whether twilight never rises
            // or never sets.
            return DayLightState.LIGHT_WITH_TWILIGHT;
        }
        if (sunRisesAndSets.equalsIgnoreCase("RISES_AND_SETS") && twilightRisesAndSets.equalsIgnoreCase("NEVER_SETS")) {
            return DayLightState.LIGHT_WITH_TWILIGHT;
        }
        if (sunRisesAndSets.equalsIgnoreCase("NEVER_SETS") && twilightRisesAndSets.equalsIgnoreCase("NEVER_RISES")) {
            return DayLightState.ALL_DAY_LIGHT;
        }
        return DayLightState.ALL_DAY_DARK;
    }

    public String getSunRisesAndSets() {
        return sunRisesAndSets;
    }

    public String getSunRise() {
        return sunRise;
    }

    public String getSunSet() {
        return sunSet;
    }

    public String getTwilightRisesAndSets() {
        return twilightRisesAndSets;
    }

    public String getMorningTwilight() {
        return morningTwilight;
    }

    public String getEveningTwilight() {
        return eveningTwilight;
    }

    public String getMoonRise() {
        return moonRise;
    }

    public String getMoonSet() {
        return moonSet;
    }

    public String getPhase() {
        return phase;
    }

    public float getIlluminatedPercentage() {
        return illuminatedPercentage;
    }

    public String getNextFullMoon() {
        return nextFullMoon;
    }

    public String getNextNewMoon() {
        return nextNewMoon;
    }

    /**
     * Zero-based month from a yyyy-MM-dd day, so a March day gives 2. A null or unparsable day
     * leaves the calendar at now and returns the current month.
     */
    public int getMonth() {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (this.getDay() != null) {
            try {
                Date dt = dateFormat.parse(this.getDay());
                cal.setTime(Objects.requireNonNull(dt));
            } catch (Exception ignored) {
            }
        }
        return cal.get(Calendar.MONTH);
    }

    public int getMoonPhase() {
        return moonPhase;
    }



    /**
     * Exact, case-sensitive match on the phase string. WAXING_CRESCENT becomes GROWING_MOON,
     * WAXING_GIBBOUS becomes GROWING_GIBBOUS and WANING_CRESCENT becomes WANING_MOON. Any
     * unmatched or null phase falls through to LAST_QUARTER.
     */
    public MoonPhasesEnum getMoonPhaseType() {
        if (Objects.equals(this.phase, "FULL_MOON")) {
            return MoonPhasesEnum.FULL_MOON;
        } else if (Objects.equals(this.phase, "NEW_MOON")) {
            return MoonPhasesEnum.NEW_MOON;
        } else if (Objects.equals(this.phase, "WAXING_CRESCENT")) {
            return MoonPhasesEnum.GROWING_MOON;
        } else if (Objects.equals(this.phase, "WANING_GIBBOUS")) {
            return MoonPhasesEnum.WANING_GIBBOUS;
        } else if (Objects.equals(this.phase, "WAXING_GIBBOUS")) {
            return MoonPhasesEnum.GROWING_GIBBOUS;
        } else if (Objects.equals(this.phase, "WANING_CRESCENT")) {
            return MoonPhasesEnum.WANING_MOON;
        } else if (Objects.equals(this.phase, "FIRST_QUARTER")) {
            return MoonPhasesEnum.FIRST_QUARTER;
        } else
            return MoonPhasesEnum.LAST_QUARTER;

    }

    /**
     * Complement of getDayDuration within 1440 minutes, e.g. 780 gives 660. A zero duration
     * returns 0, not 1440.
     */
    public int getNocturnalPeriodInMinutes() {
        if (getDayDuration() != 0) {
            return 24 * 60 - getDayDuration();
        }
        return 0;
    }

    public boolean isSuperMoon() {
        return superMoon;
    }

    public boolean isMicroMoon() {
        return microMoon;
    }

    public String getNoon() {
        return noon;
    }

    public String getNadir() {
        return nadir;
    }

    /**
     * Same parsing as getMonth; a null or unparsable day gives the current year.
     */
    public int getYear() {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (this.getDay() != null) {
            try {
                Date dt = dateFormat.parse(this.getDay());
                cal.setTime(Objects.requireNonNull(dt));
            } catch (Exception ignored) {
            }
        }
        return cal.get(Calendar.YEAR);
    }

    // Builds color stops along the 1440 minutes of the day for the daylight gradient
    public void calculateDayLightGradient(Context context){
        // Clearing first stops stops from an earlier call piling up and keeps both lists the same
        // length.
        gradientTimestamps.clear();
        gradientColors.clear();

        Ephemerides.DayLightState dls = this.getDayLightState();

        // Each time becomes minutes after midnight; -1 marks a missing value and is handled per
        // state below.
        int morningTimeMinutes = TimeUtils.getDayMinutesFromIsoDate(this.getMorningTwilight());
        int sunriseMinutes = TimeUtils.getDayMinutesFromIsoDate(this.getSunRise());

        int sunsetMinutes = TimeUtils.getDayMinutesFromIsoDate(this.getSunSet());
        int eveningTimeMinutes = TimeUtils.getDayMinutesFromIsoDate(this.getEveningTwilight());


        // Colours are resolved through the given context, so it must be a usable Android Context.
        int nightColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_night);
        int twilightColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_task);
        int dayColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_day);
        int sunsetColor = ContextCompat.getColor(context, R.color.ephemerides_gradient_sunset);

        switch (dls) {
            case ALL_DAY_LIGHT:
                addInterval(dayColor,0, 24*60);
                break;

            case ALL_DAY_DARK:
                addInterval(nightColor,0,24*60);
                break;

            case ALL_DAY_TWILIGHT:
                addInterval(twilightColor, 0,24*60);
                break;

            case DARK_WITH_TWILIGHT:
                if (eveningTimeMinutes != -1 && morningTimeMinutes != -1){
                    // Stops at 0, 20 minutes before morning twilight, a twilight band, 20 minutes
                    // after evening twilight, and 1440. Morning 300 and evening 1200 give 0,
                    // 0.194, 0.208, 0.833, 0.847 and 1.
                    if (eveningTimeMinutes > morningTimeMinutes){
                        //normal
                        addInterval(nightColor,0);
                        addInterval(nightColor, morningTimeMinutes -20);
                        addInterval(twilightColor,morningTimeMinutes, eveningTimeMinutes);
                        addInterval(nightColor,eveningTimeMinutes + 20);
                        addInterval(nightColor,1440);
                    } else {
                        //inverse
                        addInterval(twilightColor,0);
                        // Inverse order: twilight covers both ends of the day, night lies between
                        // evening and morning, and 20-minute blends sit on each side.
                        addInterval(twilightColor,eveningTimeMinutes-20);
                        addInterval(nightColor,eveningTimeMinutes, morningTimeMinutes);
                        addInterval(twilightColor,morningTimeMinutes + 20);
                        addInterval(twilightColor,24*60);
                    }
                } else if (eveningTimeMinutes != -1) {
                    // Only evening is known: twilight until 20 minutes before it, then night to
                    // the end of the day.
                    addInterval(twilightColor,0,eveningTimeMinutes-20);
                    addInterval(nightColor,eveningTimeMinutes, 24*60);
                } else if (morningTimeMinutes != -1) {
                    // Only morning is known: night until 20 minutes before it, then twilight to
                    // the end of the day.
                    addInterval(nightColor,0,morningTimeMinutes-20);
                    addInterval(twilightColor,morningTimeMinutes, 24*60);
                }



                break;

            case LIGHT_WITH_TWILIGHT:

                // A missing sunset is treated as midnight, so daylight runs to the end of the bar.
                if (sunsetMinutes == -1){
                    sunsetMinutes = 24 * 60;
                }
                if (sunsetMinutes > sunriseMinutes){
                    // Twilight, then day from 15 minutes after sunrise, sunset colour from 10
                    // minutes before sunset, then twilight from 15 minutes after. Sunrise 420 puts
                    // the day stop at 435/1440 ≈ 0.302.
                    addInterval(twilightColor, 0, sunriseMinutes - 10);
                    addInterval(dayColor, sunriseMinutes + 15);
                    addInterval(sunsetColor, sunsetMinutes - 10);
                    addInterval(twilightColor, sunsetMinutes + 15, 24*60);
                } else {
                    // Sunset falls earlier in the day's minutes than sunrise, so the sunset colour
                    // opens the bar, twilight lies between, and day runs into a sunset-coloured
                    // final 10 minutes.
                    addInterval(sunsetColor, 0, sunsetMinutes);
                    addInterval(twilightColor, sunsetMinutes + 10, sunriseMinutes - 10);
                    addInterval(dayColor, sunriseMinutes);
                    addInterval(sunsetColor, 24*60 - 10, 24*60);
                }

                break;

            case NORMAL_DAY:

                // A missing evening twilight is treated as midnight.
                if (eveningTimeMinutes == -1){
                    eveningTimeMinutes = 24 * 60;
                }

                if (eveningTimeMinutes < morningTimeMinutes){
                    //inverse


                    addInterval(twilightColor, 0, eveningTimeMinutes-10);
                    // Evening twilight comes before morning twilight, so twilight starts the day
                    // and night lies between evening and 10 minutes before morning.
                    addInterval(nightColor,eveningTimeMinutes, morningTimeMinutes - 10);
                    addInterval(twilightColor, morningTimeMinutes, sunriseMinutes-10);
                    addInterval(dayColor, sunriseMinutes+15);
                    addInterval(sunsetColor, sunsetMinutes-10);
                    addInterval(twilightColor, sunsetMinutes+15, 1440);


                } else {
                    //normal

                    addInterval(nightColor,0, morningTimeMinutes-10);

                    // Twilight runs to 10 minutes before sunrise, day starts 15 minutes after, the
                    // sunset colour starts 10 minutes before sunset, twilight holds until evening
                    // twilight, and night starts 10 minutes later.
                    addInterval(twilightColor, morningTimeMinutes, sunriseMinutes-10);
                    addInterval(dayColor, sunriseMinutes+15);
                    addInterval(sunsetColor, sunsetMinutes-10);
                    addInterval(twilightColor, sunsetMinutes+10);
                    addInterval(twilightColor,eveningTimeMinutes);
                    addInterval(nightColor, eveningTimeMinutes + 10,1440);
                }


                break;
        }

    }
    /**
     * Adds a stop at start/1440 and, unless end is -1, a second stop of the same colour at
     * end/1440, giving a solid band; start 720 gives 0.5.
     */
    private void addInterval(int color, int start, int end) {
        gradientColors.add(color);
        gradientTimestamps.add((float) start / 1440);
        if (end != -1){
            gradientColors.add(color);
            gradientTimestamps.add((float) end / 1440);
        }
    }

    /**
     * A single stop; its colour blends toward whichever stop is added next.
     */
    private void addInterval(int color, int start) {
        addInterval(color, start, -1);
    }

    @Override
    public String toString() {
        // Phase, moon flags, noon and nadir are left out of this text.
        return "Ephemerides{" +
                "day='" + day + '\'' +
                ", sunRisesAndSets'" + sunRisesAndSets + '\'' +
                ", sunRise='" + sunRise + '\'' +
                ", sunSet='" + sunSet + '\'' +
                ", twilightRisesAndSets'" + twilightRisesAndSets + '\'' +
                ", morningTwilight='" + morningTwilight + '\'' +
                ", eveningTwilight='" + eveningTwilight + '\'' +
                ", moonRise='" + moonRise + '\'' +
                ", moonSet='" + moonSet + '\'' +
                ", moonPhase=" + moonPhase +
                ", illuminatedPercentage=" + illuminatedPercentage +
                ", nextFullMoon='" + nextFullMoon + '\'' +
                ", nextNewMoon='" + nextNewMoon + '\'' +
                '}';
    }

    public void setNextFullMoon(String nextFullMoon) {
        this.nextFullMoon = nextFullMoon;
    }

    public void setNextNewMoon(String nextNewMoon) {
        this.nextNewMoon = nextNewMoon;
    }

    public void setMoonPhase(int moonPhase) {
        this.moonPhase = moonPhase;
    }


}
