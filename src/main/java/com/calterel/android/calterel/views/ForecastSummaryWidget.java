/*
 * Builds a weather summary card from a Meteo object through the static factory, which inflates the
 * layout, stores the data, caps the width and fills every child view. Current conditions come from
 * the situazione map, today's min and max from the first daily entry, precipitation from the first
 * forecast slot, and sun and moon times from the ephemeris map. The hour strip walks the forecast
 * days in order, collects the first seven hours that differ from the one before, and fills seven
 * slot views found by numbered resource names. A button opens a HomeFragment for the location id.
 */
package com.calterel.android.calterel.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.Dips;
import com.calterel.android.calterel.utils.MeteoResourceUtil;
import com.calterel.android.calterel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForecastSummaryWidget extends RelativeLayout {

    /**
     * Set only by inflateAndLoad before loadWidget runs; loadWidget reads it without a null check,
     * so calling loadWidget on a view built any other way throws.
     */
    private Meteo meteoInfo;

    public ForecastSummaryWidget(Context context) {
        super(context);
    }

    public ForecastSummaryWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ForecastSummaryWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds slot views by building id names, e.g. hour 3 looks up forecast_summary_hour_3 and
     * forecast_summary_hour_icon_3, so the layout must define ids for hours 1 to 7; an unknown
     * name makes getIdentifier return 0 and findViewById return null.
     */
    private void fillForecastHour(int hour, Map<String, String> hourForecast) {
        int idText = getContext().getResources().getIdentifier("forecast_summary_hour_" + hour , "id", getContext().getPackageName());
        TextView textViewHour = findViewById(idText);
        textViewHour.setText(hourForecast.get("ora"));
        int idIcon = getContext().getResources().getIdentifier("forecast_summary_hour_icon_" + hour , "id", getContext().getPackageName());
        ImageView imageViewHour = findViewById(idIcon);
        imageViewHour.setImageResource(MeteoResourceUtil.getWeatherIcon(getContext(), hourForecast.get("simbolo")));
    }

    public static ForecastSummaryWidget inflateAndLoad(Context context, ViewGroup parentView, Meteo meteoInfo){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so the caller must add the returned view to parentView
        // itself; the cast needs the layout root to be this class.
        ForecastSummaryWidget forecastSummary = (ForecastSummaryWidget) inflater.inflate(R.layout.view_forecast_summary, parentView, false);
        forecastSummary.meteoInfo = meteoInfo;
        Dips.setMaxWidgetWidth(context, forecastSummary);
        // Must come after the meteoInfo assignment because loadWidget reads that field.
        forecastSummary.loadWidget();
        return forecastSummary;
    }

    public void loadWidget(){
        //SOTFONDO
        int idBackground = MeteoResourceUtil.getWeatherBackgroundStrip(getContext(), meteoInfo.getSituazione().get("simbolo"));
        // Glide first center-crops the background strip and then rounds its corners by 15 dp
        // converted to pixels, so the rounded corners fall on the cropped edges.
        Glide.with(this)
                .load(idBackground)
                .transform(new CenterCrop(), new RoundedCorners(Dips.dipsToIntPixels(15, getContext())))
                .into((ImageView) findViewById(R.id.forecast_summary_bg));


        //TEMPERATURA ATTUALE
        TextView textViewTemp = (findViewById(R.id.forecast_summary_temp));
        textViewTemp.setText(MeteoResourceUtil.getPrefferedTemp(getContext(), meteoInfo.getSituazione(), "temperatura"));

        //SITUAZIONE ATTUALE
        ImageView imageViewCurrentWeather = findViewById(R.id.forecast_summary_icon);
        imageViewCurrentWeather.setImageResource(MeteoResourceUtil.getWeatherIcon(getContext(), meteoInfo.getSituazione().get("simbolo")));

        TextView textViewSituation = (findViewById(R.id.forecast_summary_situation));
        textViewSituation.setText(meteoInfo.getDescrizione());

        // Today's forecast is index 0 of the daily list; an empty list throws here, because this
        // row has no fallback like the precipitation row has.
        Map<String, String> dayForecast = meteoInfo.getDaily().get(0); //PREVISIONI ODIERNE

        //MIN e MAX
        TextView textViewMinTemp = (findViewById(R.id.forecasst_summary_temp_min));
        textViewMinTemp.setText(MeteoResourceUtil.getPrefferedTemp(getContext(), dayForecast, "min"));

        TextView textViewMaxTemp = (findViewById(R.id.forecasst_summary_temp_max));
        textViewMaxTemp.setText(MeteoResourceUtil.getPrefferedTemp(getContext(), dayForecast, "max"));

        //VENTO E UMIDITA'
        TextView textViewWindHum = (findViewById(R.id.forecast_summary_wind_humidity));
        textViewWindHum.setText(StringUtils.fromHtml(getContext().getString(R.string.forecast_summary_wind_humidity, MeteoResourceUtil.getPrefferedWind(getContext(), meteoInfo.getSituazione(), "wind"), meteoInfo.getSituazione().get("umidita"))));

        //PRECIPITAZIONI E PRESSIONE
        TextView textViewPrecPress = findViewById(R.id.forecast_summary_prec_press);
        // The nested lookup of the first hour of the first forecast day can throw on empty lists,
        // and any exception shows a dash instead.
        try {
            textViewPrecPress.setText(Html.fromHtml(getContext().getString(R.string.forecast_summary_prec_press, meteoInfo.getForecast().get(0).get(0).get("precipitazioni_descri"), meteoInfo.getSituazione().get("pressione"))));
        }catch (Exception i){
            textViewPrecPress.setText("-");
        }

        //SOLE E LUNA
        TextView textViewSun = findViewById(R.id.forecast_summary_sun);
        textViewSun.setText(getContext().getString(R.string.forecast_summary_effemeridi, meteoInfo.getEffemeridi().get("sole_sorge"), meteoInfo.getEffemeridi().get("sole_tramonta")));

        TextView textViewMoon = findViewById(R.id.forecast_summary_moon);
        textViewMoon.setText(getContext().getString(R.string.forecast_summary_effemeridi, meteoInfo.getEffemeridi().get("luna_leva"), meteoInfo.getEffemeridi().get("luna_cala")));

        //ORE
        List<Map<String, String>> hours = new ArrayList<>();
        // Holds the label of the last kept hour, so a repeat is dropped only when it comes right
        // after the same label.
        String lastHour = null;
        for(int i = 0; i < meteoInfo.getForecast().size(); i++){
            List<Map<String, String>> dayHours = meteoInfo.getForecast().get(i);
            for(int j = 0; j < dayHours.size(); j++) {
                Map<String, String> hourForecast = dayHours.get(j);
                // The "ora" value must be non-null or equals throws; labels 22, 23, 00, 00, 01 are
                // kept as 22, 23, 00, 01.
                if(!hourForecast.get("ora").equals(lastHour)) { //CONTROLLO PER TOGLIERE LE RIPETIZIONI DI MEZZANOTTE E LE ORE DOPPIE
                    hours.add(hourForecast);
                    lastHour = hourForecast.get("ora");
                }
                if(hours.size() == 7){
                    break;
                }
            }
            // The inner break only leaves the current day, so this second check stops the scan of
            // the remaining days.
            if(hours.size() == 7){
                break;
            }
        }

        // Fills all seven slots and needs at least seven collected hours, since with fewer
        // hours.get throws IndexOutOfBoundsException.
        for(int i = 0; i < 7; i++){
            fillForecastHour(i+1, hours.get(i));
        }

        findViewById(R.id.forecast_summary_cta).setOnClickListener(view -> {
            Fragment fragment = new HomeFragment();
            Bundle bundle = new Bundle();
            // The location id is parsed when the button is clicked, so a non-numeric lid throws
            // NumberFormatException at that point.
            bundle.putInt("lid", Integer.parseInt(meteoInfo.getLocalita().get("lid")));
            bundle.putBoolean("backButtonShow", true);
            fragment.setArguments(bundle);
            FragmentsManager.getInstance().setContentFragment(fragment);
        });
    }
}
