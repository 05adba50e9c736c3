/*
 * Binds a list of earthquake records to RecyclerView rows, each showing a summary line and an
 * expandable detail panel. Whether a row is expanded is stored on its record through setSelected,
 * so the state survives row recycling. A tap on the row flips that flag, rotates the arrow,
 * animates the panel height with the static expand or collapse helpers, and then asks for a
 * rebind. The detail panel shows depth, date, coordinates and a distance from the device location
 * held by LocationManager. Tapping the panel opens NewsDetailActivity for the record's link, and
 * tapping the weather icon hands a HomeFragment for that locality to FragmentsManager.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.MainActivity;
import com.calterel.android.calterel.NewsDetailActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.fragment.HomeFragment;
import com.calterel.android.calterel.manager.FragmentsManager;
import com.calterel.android.calterel.manager.LocationManager;
import com.calterel.android.calterel.model.MeteoEarthquake;

import java.util.ArrayList;

public class ListEarthquakeAdapter extends RecyclerView.Adapter<ListEarthquakeAdapter.ListEarthquakeViewHolder>{

    private static final String TAG = "ListEarthquakeAdapter";

    private MainActivity mainActivity;
    /**
     * Held by reference and replaced as a whole by setTerremoti; the adapter never copies or edits
     * the list itself.
     */
    private ArrayList<MeteoEarthquake.Terremoto> terremoti;

    public ListEarthquakeAdapter(MainActivity mainActivity, ArrayList<MeteoEarthquake.Terremoto> terremoti){
        this.mainActivity = mainActivity;
        this.terremoti = terremoti;
    }

    @Override
    public int getItemCount() {
        return terremoti.size();
    }

    public void setTerremoti(ArrayList<MeteoEarthquake.Terremoto> terremoti) {
        this.terremoti = terremoti;
        // Redraws every row, so each row's expanded state is taken again from the new records'
        // selected flags.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ListEarthquakeViewHolder holder, final int position) {
        final MeteoEarthquake.Terremoto terremoto = terremoti.get(position);

        // A null entry skips all text binding and listener setup for that row.
        if (terremoto != null) {
            // Html.fromHtml renders the date in bold and the time on a second line.
            String date_time = String.format("<b>%s</b><br>%s", terremoto.getData(), terremoto.getOra());
            holder.dateTimeTxt.setText(Html.fromHtml(date_time));

            String loc_name = String.format("%s (%s)", terremoto.getLocalita().getName(), terremoto.getLocalita().getPid());
            holder.localitaTxt.setText(loc_name);
            holder.magnitudoTxt.setText(terremoto.getMagnitudo());
            // getColore must return a string that Color.parseColor accepts, such as "#RRGGBB"; any
            // other value throws IllegalArgumentException.
            holder.magnitudoTxt.setBackgroundColor(Color.parseColor(terremoto.getColore()));

            // The magnitude string must parse as a float, otherwise NumberFormatException is
            // thrown during binding.
            float magnutudoValue = Float.parseFloat(terremoto.getMagnitudo());
            // White text for magnitudes in [2, 4) and from 6 up, black text otherwise: 3.5 gives
            // white, 4.2 gives black and 6.0 gives white.
            if ((magnutudoValue >= 2 && magnutudoValue < 4) || magnutudoValue >= 6)
                holder.magnitudoTxt.setTextColor(mainActivity.getResources().getColor(android.R.color.white));
            else
                holder.magnitudoTxt.setTextColor(mainActivity.getResources().getColor(android.R.color.black));

            final Resources res = mainActivity.getResources();
            String sub_loc = String.format("<b>%s</b> (%s)", terremoto.getLocalita().getName(), terremoto.getLocalita().getPid());
            holder.subLocalitaTxt.setText(Html.fromHtml(sub_loc));
            holder.subMagnitudoTxt.setText(terremoto.getMagnitudo());

            // The string resources are format strings that take these values as arguments.
            String profondita = res.getString(R.string.eart_label_depth, terremoto.getProfondita());
            holder.subProfonditaTxt.setText(profondita);

            String data = res.getString(R.string.eart_label_date, terremoto.getData(), terremoto.getOra());
            holder.subOraDataTxt.setText(data);

            String coordinate = res.getString(R.string.eart_label_coordinates, terremoto.getLat(), terremoto.getLon());
            holder.subCoordinateTxt.setText(coordinate);

            // The coordinate strings are parsed to floats; -1 is the sentinel for "no current
            // location known".
            int distance = distanceFrom(Float.valueOf(terremoto.getLat()), Float.valueOf(terremoto.getLon()));
            // Only the distance icon is hidden in this case; the distance text is left as it is.
            if (distance == -1)
                holder.subIconDistance.setVisibility(View.GONE);
            else {
                holder.subDistanceTxt.setText(String.format("%s Km", distance));
                holder.subIconDistance.setVisibility(View.VISIBLE);
            }

            // Selected rows get their height reset to WRAP_CONTENT because a collapse animation on
            // a recycled view leaves a fixed, near-zero pixel height in the layout params.
            if (terremoto.isSelected()) {
                holder.infoContainer.setVisibility(View.VISIBLE);
                holder.subContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.subContainer.setVisibility(View.VISIBLE);
            } else {
                // Unselected rows only hide the sub panel; infoContainer is not changed here.
                holder.subContainer.setVisibility(View.GONE);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read before it is flipped, so isShown holds the state before
                    // this tap.
                    boolean isShown = terremoto.isSelected();

                    Animation rotateAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_180_degrees);
                    // setFillAfter keeps the arrow at its final rotation after the animation ends
                    // instead of snapping back.
                    rotateAnim.setFillAfter(true);

                    Animation rotateBackAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_0_degrees);
                    rotateBackAnim.setFillAfter(true);

                    // The toggle is written to the record, not the holder, so a recycled holder
                    // rebinds with the correct state.
                    terremoto.setSelected(!isShown);

                    if (terremoto.isSelected()) {
                        holder.expandCollapseBtn.startAnimation(rotateAnim);
                        holder.infoContainer.setVisibility(View.VISIBLE);
                        ListEarthquakeAdapter.expand(holder.subContainer);
                    } else {
                        holder.expandCollapseBtn.startAnimation(rotateBackAnim);
                        ListEarthquakeAdapter.collapse(holder.subContainer);
                    }

                    // Forces a rebind of this row after the animation has started. The bind applies
                    // the stored selection to the panel visibility.
                    notifyItemChanged(position);
                }
            });

            // The key "TERREMOTO_URL" must match the key that NewsDetailActivity reads.
            holder.subContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, NewsDetailActivity.class);
                    intent.putExtra("TERREMOTO_URL", terremoto.getLink().getUrl());
                    mainActivity.startActivity(intent);
                }
            });

            holder.subIconWeather.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new HomeFragment();
                    Bundle arguments = new Bundle();
                    // The "lid" argument key must match what HomeFragment reads from its
                    // arguments.
                    arguments.putInt("lid", terremoto.getLocalita().getLid());
                    fragment.setArguments(arguments);

                    FragmentsManager.getInstance().setContentFragment(fragment);
                }
            });
        }
    }

    @NonNull
    @Override
    public ListEarthquakeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView attaches rows itself; parent is still passed
        // so the root's layout params are inflated.
        View view = inflater.inflate(R.layout.list_earthquake_item, parent, false);
        ListEarthquakeViewHolder viewHolder = new ListEarthquakeViewHolder(view);

        return viewHolder;
    }

    /**
     * Returns the whole-kilometre distance from the current location, or -1 when there is none.
     * For example, a distanceTo result of 12345.6 m divided by 1000 is 12.3456, which Math.round
     * turns into 12.
     */
    private int distanceFrom(float latitude, float longitude) {
        Location currentLocation = LocationManager.getInstance().getCurrentLocation();
        if (currentLocation == null)
            return -1;

        // The provider name is only a label; distanceTo uses just the coordinates.
        Location earthquakeLocation = new Location("B");
        earthquakeLocation.setLatitude(latitude);
        earthquakeLocation.setLongitude(longitude);
        int kmFromMeToLVL = Math.round(currentLocation.distanceTo(earthquakeLocation)/1000);

        return kmFromMeToLVL;
    }

    private static void expand(final View v) {
        // Measures the panel at the parent's exact width with unbounded height to find its natural
        // height before it is shown.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starts at 1 px while already VISIBLE, so the panel grows from almost closed.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames use a fixed pixel height, for example 150 px when the target
                // is 300 px and the interpolated time is 0.5. The last frame switches to
                // WRAP_CONTENT so the panel can later resize with its content.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expand and collapse both run for 500 ms with a decelerating curve, so the arrow and the
        // panel finish together.
        a.setDuration(500);
        a.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(a);
    }

    private static void collapse(final View v) {
        // Uses the last measured height, so the panel must already have been laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is set to GONE rather than to height 0; the height
                // from the previous frame stays in the layout params until the next bind or
                // expand.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // The panel shrinks linearly in the interpolated time: with an initial height
                    // of 300 px and a time of 0.25, the height becomes 300 - 75 = 225 px.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(500);
        a.setInterpolator(new DecelerateInterpolator());
        v.startAnimation(a);
    }

    /**
     * Looks up each child view once per inflated row; the casts assume the widget types used in
     * list_earthquake_item.
     */
    public class ListEarthquakeViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout container;
        public View infoContainer;
        public View subContainer;

        public TextView dateTimeTxt;
        public TextView localitaTxt;
        public ImageView expandCollapseBtn;
        public TextView magnitudoTxt;
        public TextView subLocalitaTxt;
        public TextView subMagnitudoTxt;
        public TextView subProfonditaTxt;
        public TextView subOraDataTxt;
        public TextView subCoordinateTxt;
        public ImageView subIconDistance;
        public TextView subDistanceTxt;
        public ImageView subIconWeather;

        public ListEarthquakeViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.eart_item_container);
            infoContainer = itemView.findViewById(R.id.earthquake_info_panel_container);
            subContainer = itemView.findViewById(R.id.eart_item_sub_container);

            dateTimeTxt = (TextView) itemView.findViewById(R.id.eart_item_date_time);
            localitaTxt = (TextView) itemView.findViewById(R.id.eart_item_loc_name);
            expandCollapseBtn = (ImageView) itemView.findViewById(R.id.eart_item_expand);
            magnitudoTxt = (TextView) itemView.findViewById(R.id.eart_item_magnitudo);
            subLocalitaTxt = (TextView) itemView.findViewById(R.id.eart_item_sub_localita);
            subMagnitudoTxt = (TextView) itemView.findViewById(R.id.eart_item_sub_magnitudo);
            subProfonditaTxt = (TextView) itemView.findViewById(R.id.eart_item_sub_profondita);
            subOraDataTxt = (TextView) itemView.findViewById(R.id.eart_item_sub_ora_data);
            subCoordinateTxt = (TextView) itemView.findViewById(R.id.eart_item_sub_coordinate);
            subIconDistance = (ImageView) itemView.findViewById(R.id.eart_item_sub_icon_distance);
            subDistanceTxt = (TextView) itemView.findViewById(R.id.eart_item_sub_distance);
            subIconWeather = (ImageView) itemView.findViewById(R.id.eart_item_sub_icon_weather);
        }
    }
}
