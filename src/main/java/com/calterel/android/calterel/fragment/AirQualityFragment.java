/*
 * Builds the air quality screen for one location from a Meteo object passed in the arguments.
 * onCreateView takes the first entry of the first forecast list as the day's data map, then fills
 * a gauge for the overall index, six pollutant rows with optional coloured triangle alerts, the
 * location, region and update time, and a map image. A ten-level colour legend is split into two
 * columns whose rows are built by getLegendItem. At the end the shared rectangle ad view is
 * detached from any previous parent and placed in this layout's ad container.
 */
package com.calterel.android.calterel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.AirQualityManager;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LegendObject;
import com.calterel.android.calterel.model.Meteo;
import com.calterel.android.calterel.utils.StringUtils;
import com.calterel.android.calterel.utils.ThemeUtils;
import com.calterel.android.calterel.utils.TriangleAirAlertView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AirQualityFragment extends Fragment {
    /**
     * Builds one legend row: a fixed-size circle tinted with the item's colour, then a single-line
     * label, laid out horizontally and vertically centred.
     */
    private LinearLayout getLegendItem(LegendObject item) {
        LinearLayout legendItemContainer = new LinearLayout(getActivity());
        legendItemContainer.setOrientation(LinearLayout.HORIZONTAL);
        legendItemContainer.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lProps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The same margin spaces rows from each other here and the label from the circle below.
        lProps.topMargin = getResources().getDimensionPixelSize(R.dimen.legend_item_margin);
        legendItemContainer.setLayoutParams(lProps);

        ImageView circle = new ImageView(getActivity());
        circle.setImageResource(R.drawable.circle_quality_air);

        lProps = new LinearLayout.LayoutParams(getActivity().getResources().getDimensionPixelSize(R.dimen.circle_quality_air_size), getActivity().getResources().getDimensionPixelSize(R.dimen.circle_quality_air_size));
        circle.setLayoutParams(lProps);
        // The tint is applied only when the resource loads as a GradientDrawable; any other
        // drawable type is shown untinted.
        if (circle.getDrawable() instanceof GradientDrawable) {
            // mutate() gives this circle its own drawable state, so setting its colour does not
            // change the other circles inflated from the same resource.
            GradientDrawable gd = (GradientDrawable)circle.getDrawable().mutate();
            if (gd != null) {
                gd.setColor(item.getColor());
            }
        }

        TextView label = new TextView(getActivity());
        label.setText(item.getText());
        label.setTextColor(ThemeUtils.getTextBaseColor(getContext()));
        label.setSingleLine();
        // The single-argument setTextSize is in scaled pixels, so the label follows the user's
        // font size setting.
        label.setTextSize(12);
        lProps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lProps.leftMargin = getResources().getDimensionPixelSize(R.dimen.legend_item_margin);
        label.setLayoutParams(lProps);

        legendItemContainer.addView(circle);
        legendItemContainer.addView(label);
        return legendItemContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Puts the toolbar into back-arrow mode with this screen's title; onDestroyView re-enables
        // only the drawer indicator.
        FragmentsManager.getInstance().getMainActivity().getFakeAbBG().setVisibility(View.VISIBLE);
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(false);
        FragmentsManager.getInstance().getMainActivity().getToolbar().setNavigationIcon(R.drawable.back_icon);
        FragmentsManager.getInstance().getMainActivity().getSupportActionBar().setTitle(getResources().getString(R.string.home_air_quality_row_title));

        View rootView = inflater.inflate(R.layout.fragment_air_quality, container, false);

        Meteo meteo = (Meteo) getArguments().getSerializable("meteo_info");
        // getForecast() must hold a list as its first element, and that list's first element must
        // be a string map; anything else fails the casts here.
        Map<String, String> todayMeteo = (Map<String, String>) ((List) meteo.getForecast().get(0)).get(0);


        // The gauge is filled only when the overall index colour is present and non-empty;
        // otherwise it keeps its layout state.
        if (todayMeteo.get("aria_iqa_flag") != null && !todayMeteo.get("aria_iqa_flag").isEmpty()) {
            TextView realTimeValueIndex = (TextView) rootView.findViewById(R.id.real_time_value_index);
            int index = StringUtils.parseIntSafely(todayMeteo.get("aria_iqa_index"));
            realTimeValueIndex.setText(index + "");

            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.real_time_progress_bar);
            // ProgressBar keeps the value within its own 0..max range, so an index above max shows
            // as a full bar while the text above still shows the raw number.
            progressBar.setProgress(index);
            LayerDrawable drawable = (LayerDrawable) progressBar.getProgressDrawable();
            // Requires the bar's progress drawable to be a LayerDrawable whose layer 1 is a
            // RotateDrawable; any other drawable fails this cast, which sits outside the try
            // below.
            RotateDrawable rotateDrawable = (RotateDrawable) drawable.getDrawable(1);
            // Like the per-pollutant flags below, this parse is wrapped, so a malformed flag
            // colour leaves the gauge untinted.
            try {
                int flagColor = Color.parseColor(todayMeteo.get("aria_iqa_flag"));
                // SRC_ATOP keeps the rotated layer's shape and replaces its colour with the flag
                // colour.
                rotateDrawable.setColorFilter(flagColor, PorterDuff.Mode.SRC_ATOP);

                ImageView realTimeBackground = (ImageView) rootView.findViewById(R.id.real_time_background);
                realTimeBackground.setColorFilter(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        // Tapping the source label hands the data source's address to whatever app handles
        // ACTION_VIEW for it.
        rootView.findViewById(R.id.air_quality_source_label).setOnClickListener((View v) -> {
            String url = "https://climate.copernicus.eu";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            getContext().startActivity(i);
        });

        TextView airQualityTv = (TextView) rootView.findViewById(R.id.air_quality_tv);
        TextView locationTv = (TextView) rootView.findViewById(R.id.location_tv);
        TextView timeLabel = (TextView) rootView.findViewById(R.id.time_label);
        TextView airRegioneTv = (TextView) rootView.findViewById(R.id.air_regione_tv);

        TextView tv_o3 = (TextView) rootView.findViewById(R.id.o3_tv);
        TextView tv_no2 = (TextView) rootView.findViewById(R.id.no2_tv);
        TextView tv_so2 = (TextView) rootView.findViewById(R.id.so2_tv);
        TextView tv_co = (TextView) rootView.findViewById(R.id.co_tv);
        TextView tv_pm10 = (TextView) rootView.findViewById(R.id.pm10_tv);
        TextView tv_pm25 = (TextView) rootView.findViewById(R.id.pm25_tv);

        TextView tv_value_o3 = (TextView) rootView.findViewById(R.id.value_o3);
        TextView tv_value_no2 = (TextView) rootView.findViewById(R.id.value_no2);
        TextView tv_value_so2 = (TextView) rootView.findViewById(R.id.value_so2);
        TextView tv_value_co = (TextView) rootView.findViewById(R.id.value_co);
        TextView tv_value_pm10 = (TextView) rootView.findViewById(R.id.value_pm10);
        TextView tv_value_pm25 = (TextView) rootView.findViewById(R.id.value_pm25);

        RelativeLayout triangleContainer_o3 = (RelativeLayout) rootView.findViewById(R.id.triangle_alert_container_o3);
        TriangleAirAlertView triangleO3 = (TriangleAirAlertView) rootView.findViewById(R.id.triangle_alert_view_o3);

        // The _o2 container and view are the ones the aria_no2_flag value drives below.
        RelativeLayout triangleContainer_o2 = (RelativeLayout) rootView.findViewById(R.id.triangle_alert_container_o2);
        TriangleAirAlertView triangleO2 = (TriangleAirAlertView) rootView.findViewById(R.id.triangle_alert_view_o2);

        RelativeLayout triangleContainer_so2= (RelativeLayout) rootView.findViewById(R.id.triangle_alert_container_so2);
        TriangleAirAlertView triangleSo2 = (TriangleAirAlertView) rootView.findViewById(R.id.triangle_alert_view_so2);

        RelativeLayout triangleContainer_co= (RelativeLayout) rootView.findViewById(R.id.triangle_alert_container_co);
        TriangleAirAlertView triangleCo = (TriangleAirAlertView) rootView.findViewById(R.id.triangle_alert_view_co);

        RelativeLayout triangleContainer_pm10= (RelativeLayout) rootView.findViewById(R.id.triangle_alert_container_pm10);
        TriangleAirAlertView triangleFpm10 = (TriangleAirAlertView) rootView.findViewById(R.id.triangle_alert_view_pm10);

        RelativeLayout triangleContainer_pm25= (RelativeLayout) rootView.findViewById(R.id.triangle_alert_container_pm25);
        TriangleAirAlertView triangleFpm25 = (TriangleAirAlertView) rootView.findViewById(R.id.triangle_alert_view_pm25);

        ViewGroup legendLeftContainer = (LinearLayout) rootView.findViewById(R.id.legend_left_container);
        ViewGroup legendRightContainer = (LinearLayout) rootView.findViewById(R.id.legend_right_container);

        // One counter is shared by both legend loops further down.
        int i;
        ArrayList<LegendObject> leftList = new ArrayList<>();
        ArrayList<LegendObject> rightList = new ArrayList<>();

        // The legend is ten levels, five per column; insertion order is the top-to-bottom order in
        // each column.
        leftList.add(new LegendObject(Color.parseColor("#0099FF"), getString(R.string.legend_quality_1)));
        leftList.add(new LegendObject(Color.parseColor("#00CCCB"), getString(R.string.legend_quality_2)));
        leftList.add(new LegendObject(Color.parseColor("#00DA8D"), getString(R.string.legend_quality_3)));
        leftList.add(new LegendObject(Color.parseColor("#00E700"), getString(R.string.legend_quality_4)));
        leftList.add(new LegendObject(Color.parseColor("#7CEF1E"), getString(R.string.legend_quality_5)));

        rightList.add(new LegendObject(Color.parseColor("#E4E200"), getString(R.string.legend_quality_6)));
        rightList.add(new LegendObject(Color.parseColor("#EFB100"), getString(R.string.legend_quality_7)));
        rightList.add(new LegendObject(Color.parseColor("#FF7E00"), getString(R.string.legend_quality_8)));
        rightList.add(new LegendObject(Color.parseColor("#FF131C"), getString(R.string.legend_quality_9)));
        rightList.add(new LegendObject(Color.parseColor("#FF007C"), getString(R.string.legend_quality_10)));

	    locationTv.setText((CharSequence) meteo.getLocalita().get("nome"));
        // The text label comes from the same aria_iqa_index value shown on the gauge, but it is
        // set even when the gauge section above was skipped.
        airQualityTv.setText(AirQualityManager.getLabelFromAirIndex(getContext(), StringUtils.parseIntSafely(todayMeteo.get("aria_iqa_index"))));

        // Produces the hour-forecast string, a space, then the Meteo object's last update value.
        timeLabel.setText(getString(R.string.hour_prevision) + " " + meteo.getLastUpdate());

        Map<String, String> geoInfo = DBUtils.getLocationGeoInfo(getActivity(), (String) meteo.getLocalita().get("lid"));

        // When the region is missing or empty, the text view keeps whatever the layout gives it.
        if (geoInfo.get("regione")!= null && !geoInfo.get("regione").isEmpty()) {
            airRegioneTv.setText(geoInfo.get("regione").toUpperCase());
        }

        // Html.fromHtml renders the digit as a small subscript; the CO and PM labels get no such
        // call and keep their layout text.
        tv_o3.setText(Html.fromHtml("O<sub><small>3</small></sub>"));
        // Each pollutant follows one pattern: its value is shown only when non-empty, and its
        // triangle is made visible only after its flag colour parses.
        if (todayMeteo.get("aria_o3")!=null && !todayMeteo.get("aria_o3").isEmpty()) {
            tv_value_o3.setText(todayMeteo.get("aria_o3"));
        }

        if (todayMeteo.get("aria_o3_flag")!=null && !todayMeteo.get("aria_o3_flag").isEmpty()) {
            try {
                // parseColor runs before the visibility change, so a flag that fails to parse
                // leaves this triangle container as the layout sets it.
                int flagColor = Color.parseColor(todayMeteo.get("aria_o3_flag"));
                triangleContainer_o3.setVisibility(View.VISIBLE);
                triangleO3.setColor(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        tv_no2.setText(Html.fromHtml("NO<sub><small>2</small></sub>"));
        if (todayMeteo.get("aria_no2")!=null && !todayMeteo.get("aria_no2").isEmpty()) {
            tv_value_no2.setText(todayMeteo.get("aria_no2"));
        }

        if (todayMeteo.get("aria_no2_flag")!=null && !todayMeteo.get("aria_no2_flag").isEmpty()) {
            try {
                int flagColor = Color.parseColor(todayMeteo.get("aria_no2_flag"));
                triangleContainer_o2.setVisibility(View.VISIBLE);
                triangleO2.setColor(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        tv_so2.setText(Html.fromHtml("SO<sub><small>2</small></sub>"));
        if (todayMeteo.get("aria_so2")!=null && !todayMeteo.get("aria_so2").isEmpty()) {
            tv_value_so2.setText(todayMeteo.get("aria_so2"));
        }

        if (todayMeteo.get("aria_so2_flag")!=null && !todayMeteo.get("aria_so2_flag").isEmpty()) {
            try {
                int flagColor = Color.parseColor(todayMeteo.get("aria_so2_flag"));
                triangleContainer_so2.setVisibility(View.VISIBLE);
                triangleSo2.setColor(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        if (todayMeteo.get("aria_co")!=null && !todayMeteo.get("aria_co").isEmpty()) {
            tv_value_co.setText(todayMeteo.get("aria_co"));
        }

        if (todayMeteo.get("aria_co_flag")!=null && !todayMeteo.get("aria_co_flag").isEmpty()) {
            try {
                int flagColor = Color.parseColor(todayMeteo.get("aria_co_flag"));
                triangleContainer_co.setVisibility(View.VISIBLE);
                triangleCo.setColor(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        if (todayMeteo.get("aria_pm10")!=null && !todayMeteo.get("aria_pm10").isEmpty()) {
            tv_value_pm10.setText(todayMeteo.get("aria_pm10"));
        }

        if (todayMeteo.get("aria_pm10_flag")!=null && !todayMeteo.get("aria_pm10_flag").isEmpty()) {
            try {
                int flagColor = Color.parseColor(todayMeteo.get("aria_pm10_flag"));
                triangleContainer_pm10.setVisibility(View.VISIBLE);
                triangleFpm10.setColor(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        if (todayMeteo.get("aria_pm25")!=null && !todayMeteo.get("aria_pm25").isEmpty()) {
            tv_value_pm25.setText(todayMeteo.get("aria_pm25"));
        }

        if (todayMeteo.get("aria_pm25_flag")!=null && !todayMeteo.get("aria_pm25_flag").isEmpty()) {
            try {
                int flagColor = Color.parseColor(todayMeteo.get("aria_pm25_flag"));
                triangleContainer_pm25.setVisibility(View.VISIBLE);
                triangleFpm25.setColor(flagColor);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        ImageView img = (ImageView) rootView.findViewById(R.id.air_cartina_img);
        // ImageLoader fetches the map image in the background and sets it on the view when it
        // arrives.
        ImageLoader.getInstance().displayImage(meteo.getAriaCartinaUrl(), img);

        // Each legend item becomes a new row appended to its column, so the columns fill in list
        // order.
        for (i = 0; i < leftList.size(); i++) {
            LinearLayout tmp = getLegendItem(leftList.get(i));
            legendLeftContainer.addView(tmp);
        }

        for (i=0; i<rightList.size(); i++) {
            LinearLayout tmp = getLegendItem(rightList.get(i));
            legendRightContainer.addView(tmp);
        }

        // The rectangle ad is one shared view, also used as a footer by the day pager; a view can
        // have only one parent, so it is removed from its current parent before it is added here.
        ViewGroup adViewContainer = (ViewGroup) rootView.findViewById(R.id.adViewContainer);
        if (FragmentsManager.getInstance().getRectAdView() != null) {
            ViewParent parent = FragmentsManager.getInstance().getRectAdView().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(FragmentsManager.getInstance().getRectAdView());
            }
            // Adding only into an empty container avoids stacking a second child; if the ad's
            // parent was this container, the removal above empties it and the ad is added back.
            if (adViewContainer.getChildCount() == 0) {
                adViewContainer.addView(FragmentsManager.getInstance().getRectAdView());
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the drawer indicator switched off in onCreateView.
        FragmentsManager.getInstance().getMainActivity().getDrawerToggle().setDrawerIndicatorEnabled(true);
    }
}
