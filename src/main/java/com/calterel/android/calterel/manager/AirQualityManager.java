/*
 * Turns the air-quality fields of a Meteo into an AirQuality for the widget: an index, a label and
 * a colour flag for now and for the next three days, plus today's pollen value. The label comes
 * from an inverted 1–10 index scale.
 */
package com.calterel.android.calterel.manager;

import android.content.Context;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.AirQuality;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class AirQualityManager {


    /**
     * The scale is inverted: 10 maps to legend_quality_1 and 1 maps to legend_quality_10. Both -1
     * and any value outside 1–10 give null.
     */
    public static String getLabelFromAirIndex(Context context, int index) {

        if (index == -1) {

            return null;
        }

        switch (index) {
            case 10:
                return context.getString(R.string.legend_quality_1);
            case 9:
                return context.getString(R.string.legend_quality_2);
            case 8:
                return context.getString(R.string.legend_quality_3);
            case 7:
                return context.getString(R.string.legend_quality_4);
            case 6:
                return context.getString(R.string.legend_quality_5);
            case 5:
                return context.getString(R.string.legend_quality_6);
            case 4:
                return context.getString(R.string.legend_quality_7);
            case 3:
                return context.getString(R.string.legend_quality_8);
            case 2:
                return context.getString(R.string.legend_quality_9);
            case 1:
                return context.getString(R.string.legend_quality_10);
        }

        return null;
    }

    /**
     * "Now" comes from the first entry of the first forecast list, while days 1–3 come from daily
     * entries 1–3 and pollen from daily entry 0. Any exception returns null, such as a null Meteo,
     * a short list or a value that is not a String.
     */
    public static AirQuality getAirQualityWidgetInfo(Context context, Meteo mMeteo) {


        AirQuality aq = null;
        // These are left unassigned here. The catch block returns, so all four are set by the time
        // the check after the try reads them.
        int currentIndex;
        int day1Index;
        int day2Index;
        int day3Index;
        try {

            aq = new AirQuality();
            //TODAY
            currentIndex = StringUtils.parseIntSafely((String) ((Map) ((List) mMeteo.getForecast().get(0)).get(0)).get("aria_iqa_index"));
            aq.setRealTimeIndexLabel(getLabelFromAirIndex(context, currentIndex));
            aq.setRealTimeIndex(currentIndex);
            String realTimeColor = (String) ((Map) ((List) mMeteo.getForecast().get(0)).get(0)).get("aria_iqa_flag");
            aq.setRealTimeValueColor(realTimeColor);

            //DAY1
            day1Index = StringUtils.parseIntSafely((String) ((Map) mMeteo.getDaily().get(1)).get("aria_iqa_index"));
            aq.setDay1IndexLabel(getLabelFromAirIndex(context, day1Index));
            aq.setDay1Index(day1Index);
            String day1Color = (String) ((Map) mMeteo.getDaily().get(1)).get("aria_iqa_flag");
            aq.setDay1ValueColor(day1Color);

            //DAY2
            day2Index = StringUtils.parseIntSafely((String) ((Map) mMeteo.getDaily().get(2)).get("aria_iqa_index"));
            aq.setDay2IndexLabel(getLabelFromAirIndex(context, day2Index));
            aq.setDay2Index(day2Index);
            String day2Color = (String) ((Map) mMeteo.getDaily().get(2)).get("aria_iqa_flag");
            aq.setDay2ValueColor(day2Color);

            //DAY3
            day3Index = StringUtils.parseIntSafely((String) ((Map) mMeteo.getDaily().get(3)).get("aria_iqa_index"));
            aq.setDay3IndexLabel(getLabelFromAirIndex(context, day3Index));
            aq.setDay3Index(day3Index);
            String day3Color = (String) ((Map) mMeteo.getDaily().get(3)).get("aria_iqa_flag");
            aq.setDay3ValueColor(day3Color);

            String pollenValue = (String) ((Map) mMeteo.getDaily().get(0)).get("aria_pollini");
            aq.setPollenValue(pollenValue);
        } catch (Exception e) {

            return null;
        }

        // With no positive index at all, there is nothing to show. For example, 0, -1, 0, 0
        // returns null, while 0, 0, 3, 0 returns the object.
        if(currentIndex <= 0 && day1Index <= 0 && day2Index <= 0 && day3Index <= 0) {
            return null;
        }

        return aq;

    }
}
