/*
 * Shows one weather alert from a list, together with a row of icons for every alert, and reports
 * navigation clicks to a listener. create packs the location name, alert list and selected index
 * into the arguments, and onCreateView reads them to build the view. Colors and strings are looked
 * up by names built from the alert's level or raw type. The arrows and icons only call the
 * listener and never change currentIndex, so the host decides what to show next. A rectangle ad is
 * requested once and added at the bottom.
 */
package com.calterel.android.calterel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.model.weather.WeatherAlert;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WeatherAlertDetailFragment extends Fragment {

    /**
     * Callbacks fired by the arrows and icons; the fragment never moves to another alert by
     * itself.
     */
    public interface WeatherAlertDetailListener {
        void alertArrowLeftClicked();
        void alertArrowRightClicked();
        void alertItemClicked(int index);
    }

    /**
     * Must be set through setListener before any arrow or icon is clicked, because the click
     * lambdas call it directly.
     */
    private WeatherAlertDetailListener listener;

    private ArrayList<WeatherAlert> weatherAlerts;
    private int currentIndex;

    public static WeatherAlertDetailFragment create(String locationName, ArrayList<WeatherAlert> weatherAlerts, int index) {
        Bundle arguments = new Bundle();
        arguments.putString("location_name", locationName);
        arguments.putSerializable("alerts", weatherAlerts);
        arguments.putInt("index", index);
        WeatherAlertDetailFragment alertDetailFragment = new WeatherAlertDetailFragment();
        alertDetailFragment.setArguments(arguments);
        return alertDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View root = layoutInflater.inflate(R.layout.fragment_weather_alert_detail, container, false);

        Bundle arguments = getArguments();
        // Requires arguments built by create. The cast is unchecked, so element types are not
        // verified here.
        weatherAlerts = (ArrayList<WeatherAlert>)arguments.getSerializable("alerts");
        currentIndex = arguments.getInt("index");

        String locationTitle = arguments.getString("location_name");

        ((TextView)root.findViewById(R.id.location_name)).setText(locationTitle);

        // The index must lie between 0 and size - 1, or get throws IndexOutOfBoundsException.
        final WeatherAlert weatherAlert = weatherAlerts.get(currentIndex);

        // The color name is built from the lowercased level; for example, level "Yellow" looks up
        // color weather_alert_yellow. getIdentifier returns 0 when no such resource exists.
        root.findViewById(R.id.weather_alert_detail_header).setBackgroundResource(getResources().getIdentifier("weather_alert_" + weatherAlert.getLevel().toLowerCase(), "color", getContext().getPackageName()));

        String alertKindTitle;

        // Word order depends on languageid. For "ita" the generic alert or distress word comes
        // first and the level or type name follows; other languages reverse them. Distresses look
        // up strings by raw type instead of level.
        if(weatherAlert.isAlert()) {
            if(getResources().getString(R.string.languageid).equalsIgnoreCase("ita"))
                alertKindTitle = getResources().getString(R.string.weather_alert) + " " + getResources().getString(getResources().getIdentifier("weather_alert_" + weatherAlert.getLevel().toLowerCase(), "string", getContext().getPackageName()));
            else
                alertKindTitle = getResources().getString(getResources().getIdentifier("weather_alert_" + weatherAlert.getLevel().toLowerCase(), "string", getContext().getPackageName())) + " " + getResources().getString(R.string.weather_alert);
        }  else {
            if(getResources().getString(R.string.languageid).equalsIgnoreCase("ita"))
                alertKindTitle = getResources().getString(R.string.weather_distress) + " " + getResources().getString(getResources().getIdentifier("weather_distress_" + weatherAlert.getRawType().toLowerCase(), "string", getContext().getPackageName()));
            else
                alertKindTitle = getResources().getString(getResources().getIdentifier("weather_distress_" + weatherAlert.getRawType().toLowerCase(), "string", getContext().getPackageName())) + " " + getResources().getString(R.string.weather_distress);
        }

        ((TextView)root.findViewById(R.id.alert_kind_title)).setText(alertKindTitle);

        ((TextView)root.findViewById(R.id.alert_type_title)).setText(weatherAlert.getDescription());

        ((ImageView)root.findViewById(R.id.alert_icon)).setImageResource(weatherAlert.getIconResource());

        // getStartsAtDate and getEndsAtDate can throw ParseException; if they do, the date label
        // keeps its layout text.
        try {

            // The pattern formats in the default locale; for example, 5 March at 14:30 becomes
            // "05-03 / h 14:30".
            DateFormat format = new SimpleDateFormat("dd-MM / 'h' HH:mm");

            ((TextView)root.findViewById(R.id.date_label)).setText(
                    getString(R.string.weather_alert_date_label,
                            format.format(weatherAlert.getStartsAtDate()),
                            format.format(weatherAlert.getEndsAtDate())));
        } catch (ParseException ignored) {}

        if(!weatherAlert.isAlert()){
                root.findViewById(R.id.logo_protezione_civile).setVisibility(View.GONE);
        }

        // An arrow appears only when a neighbor exists. With 3 alerts, index 0 shows only the
        // right arrow, 2 only the left, and 1 both.
        if (weatherAlerts.size() > 0) {
            if (currentIndex > 0) {
                final View arrowLeft = root.findViewById(R.id.arrow_left);
                arrowLeft.setVisibility(View.VISIBLE);
                arrowLeft.setOnClickListener(v -> listener.alertArrowLeftClicked());
            }
            if (currentIndex < weatherAlerts.size() - 1) {
                final View arrowRight = root.findViewById(R.id.arrow_right);
                arrowRight.setVisibility(View.VISIBLE);
                arrowRight.setOnClickListener(v -> listener.alertArrowRightClicked());
            }
        }

        TextView alertTitle = root.findViewById(R.id.weather_alert_title);
        TextView alertDescription = root.findViewById(R.id.weather_alert_desc);

        if(weatherAlert.isAlert()) {
            // Any level other than yellow or orange, compared without case, gets the red title.
            if (weatherAlert.getLevel().equalsIgnoreCase("yellow")) {
                alertTitle.setText(R.string.weather_alert_title_yellow);
            } else if (weatherAlert.getLevel().equalsIgnoreCase("orange")) {
                alertTitle.setText(R.string.weather_alert_title_orange);
            } else {
                alertTitle.setText(R.string.weather_alert_title_red);
            }
            alertDescription.setText(R.string.weather_alert_desc);
        } else {
            alertTitle.setText(getString(R.string.weather_alert_title_distress,
                    getResources().getString(getResources().getIdentifier("weather_distress_" + weatherAlert.getRawType().toLowerCase(), "string", getContext().getPackageName()))));
            alertDescription.setText(R.string.weather_alert_distress_desc);
        }

        LinearLayout iconsContainerLayout = root.findViewById(R.id.weather_alerts_icon_container);
        LinearLayout iconsContainerLayout2 = root.findViewById(R.id.weather_alerts_icon_container_2);
        // One icon per alert. With 7 alerts, 7/2 = 3, so indices 0–2 go in the first row and 3–6
        // in the second. With 5 alerts all icons stay in the first row.
        for (int i = 0; i < weatherAlerts.size(); i++) {
            WeatherAlert item = weatherAlerts.get(i);
            // Inflated with the first container as parent only for layout params. It is attached
            // to one of the two rows after the checks below.
            ViewGroup iconItemRaw = (FrameLayout) layoutInflater.inflate(R.layout.item_weather_alert_list, iconsContainerLayout, false);
            if (currentIndex == i) {
                iconItemRaw.findViewById(R.id.selected_bg).setBackgroundResource(R.color.standard_list_item_background_darker);
            }
            iconItemRaw.findViewById(R.id.icon_bg).setBackgroundResource(getResources().getIdentifier("weather_alert_" + item.getLevel().toLowerCase(), "color", getContext().getPackageName()));
            ((ImageView) iconItemRaw.findViewById(R.id.icon_image)).setImageResource(item.getIconResource());
            // Copies the index into an effectively final local so the click lambda can capture it.
            int finalI = i;
            iconItemRaw.setOnClickListener(v -> listener.alertItemClicked(finalI));
            // with six or more alerts the second half goes on the second row
            if(weatherAlerts.size() >=6 && i >= weatherAlerts.size()/2 )
                iconsContainerLayout2.addView(iconItemRaw);
            else
                iconsContainerLayout.addView(iconItemRaw);
        }

        // INVISIBLE rather than GONE, so distresses keep the space of the time row.
        if(!weatherAlert.isAlert()){
            root.findViewById(R.id.alert_time_container).setVisibility(View.INVISIBLE);
        }

        // Built with the rectangle ad unit from FirebaseRemoteConfigManager and requested once
        // before it is added to the container.
        MeteoRectangleAdView adCloudDestra = new MeteoRectangleAdView(getActivity(), -1,
                FirebaseRemoteConfigManager.getInstance().getAdvAdUnitRectangle(),
                "Banner 300x250 basso", false, false);
        adCloudDestra.performSingleRequest();

        ViewGroup adContainerMain = root.findViewById(R.id.ad_container);

        adContainerMain.addView(adCloudDestra);

        return root;
    }

    public void setListener(WeatherAlertDetailListener listener) {
        this.listener = listener;
    }
}
