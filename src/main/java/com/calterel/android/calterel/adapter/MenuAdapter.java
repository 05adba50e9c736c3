/*
 * Feeds a ListView menu whose rows are the highlighted items first, then the regular items, then
 * one trailing settings row. getItemViewType picks the row type by position. getView inflates
 * menu_selectable_row for both the item rows and the settings row and fills in the icon and the
 * title. It also toggles three markers: an info-row marker when InterstitialClusterEventManager
 * reports the user, an alert marker driven by showAlertIcon, and a news container driven by
 * remote-config highlight tags. The selected position and the alert flag are plain state that
 * callers set and read.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.FirebaseRemoteConfigManager;
import com.calterel.android.calterel.manager.InterstitialClusterEventManager;
import com.calterel.android.calterel.model.HighlightMenuTag;
import com.calterel.android.calterel.model.MenuItem;
import com.calterel.android.calterel.utils.AnalyticsUtils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * View-type ids that getItemViewType returns and getView branches on; ListView requires every
     * returned id to be below getViewTypeCount.
     */
    private static final int SELECTABLE_ROW = 0;
    private static final int SETTINGS_ROW = 1;
    private static final int SOCIAL_ROW = 2;
    private static final int HEADER_ROW = 3;

    private ArrayList<MenuItem> items;
    private ArrayList<MenuItem> highlight_items;
    private Context context;
    /**
     * Only stored and returned; getView does not read it.
     */
    private int selectedItemPosition = 0;
    private boolean showAlertIcon = false;

    public MenuAdapter(Context context, ArrayList<MenuItem> highlight_items, ArrayList<MenuItem> items) {
        this.context = context;
        this.highlight_items = highlight_items;
        this.items = items;
    }

    /**
     * True only when remote config has a highlight tag for this menu id and that tag reports
     * itself active for this context.
     */
    private boolean checkHighlightTagsMenuItem(int menuId){
        HighlightMenuTag tag = FirebaseRemoteConfigManager.getInstance().getHighlightMenuTagByMenuId(menuId);
        return tag != null && tag.isHighlightedActive(context);
    }

    @Override
    public int getCount() {
        // With 2 highlighted and 5 regular items the count is 8: positions 0-1 are highlights, 2-6
        // are regular items and 7 is settings.
        return highlight_items.size() + items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The settings row has no MenuItem behind it, so it returns null.
        if(position == getCount() - 1)
            return null;
        else if(position < highlight_items.size())
            return highlight_items.get(position);
        else
            return items.get(position - highlight_items.size());
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the settings row; every other position is treated as a
        // selectable item.
        if(position == getCount()-1)
            return SETTINGS_ROW;
        else
            return SELECTABLE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        int viewType = getItemViewType(position);
        // Both types that getItemViewType currently returns count as enabled.
        return viewType == SELECTABLE_ROW || viewType == SETTINGS_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int type = getItemViewType(position);
        // The settings row reuses the selectable layout; ListView only passes back a convertView
        // of the same view type.
        if(type == SETTINGS_ROW)
        {
            if (v == null)
                v = inflater.inflate(R.layout.menu_selectable_row, null);

            ImageView icon = v.findViewById(R.id.menu_item_icon);
            icon.setImageResource(R.drawable.menu_settings);

            ((ImageView)v.findViewById(R.id.detail_disclosure)).setImageDrawable(null);

            final TextView title = v.findViewById(R.id.menu_item_title);
            title.setText(context.getString(R.string.menu_settings));

            // Shows the news container only when the highlight tag for menu id 0 is active.
            ViewGroup parentContainer = v.findViewById(R.id.menuNewsContainer);
            // the settings entry uses menu id 0
            parentContainer.setVisibility(checkHighlightTagsMenuItem(0) ? View.VISIBLE:View.GONE);
        }
        else if(type == SELECTABLE_ROW)
        {
            if (v == null)
                v = inflater.inflate(R.layout.menu_selectable_row, null);

            MenuItem item = null;
            if (position < highlight_items.size())
                item = highlight_items.get(position);
            else
                item = items.get(position - highlight_items.size());

            ImageView icon = v.findViewById(R.id.menu_item_icon);
            icon.setImageResource(item.getIconID());

            ((ImageView)v.findViewById(R.id.detail_disclosure)).setImageDrawable(null);

            final TextView title = v.findViewById(R.id.menu_item_title);
            title.setText(item.getTitle());

            // Shown only on the row whose title matches the menu_info string, ignoring case, when
            // the user is in the cluster. It is set to GONE otherwise, so recycled views reset.
            ImageView parasiteUserIndicator = v.findViewById(R.id.parasite_user_indicator);
            if(item.getTitle().equalsIgnoreCase(context.getString(R.string.menu_info)) && InterstitialClusterEventManager.isUserInCluster(context))
                parasiteUserIndicator.setVisibility(View.VISIBLE);
            else
                parasiteUserIndicator.setVisibility(View.GONE);

            // The alert marker is shown on the alert row when showAlertIcon is true and hidden
            // otherwise, so a recycled view does not keep it.
            if (item.getTitle().equalsIgnoreCase(context.getString(R.string.meteo_alert)) && showAlertIcon)
                ((TextView) v.findViewById(R.id.alert_on_img)).setVisibility(View.VISIBLE);
            else
                ((TextView) v.findViewById(R.id.alert_on_img)).setVisibility(View.GONE);

            ViewGroup parentContainer = v.findViewById(R.id.menuNewsContainer);
            // Uses the item's type as the menu id when looking up its highlight tag.
            parentContainer.setVisibility(checkHighlightTagsMenuItem(item.getType()) ? View.VISIBLE:View.GONE);
        }
        else if(type == SOCIAL_ROW)
        {
            // Listeners are attached only when the row is first inflated; a recycled view keeps
            // the listeners it already has.
            if (v == null)
            {
                v = inflater.inflate(R.layout.menu_social_row, null);

                ImageButton fb_btn = (ImageButton) v.findViewById(R.id.menu_item_fb);
                fb_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.getInstance().sendEvent("social", "pagina facebook");

                        Intent intent;
                        try {
                            // Check if the Facebook app is installed (if not an exception is thrown)
                            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));
                        } catch (Exception e) {
                            // otherwise open a standard browser to page
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleWeatherPage"));
                        }

                        // If no activity can handle the intent, a toast reports that the page
                        // cannot be opened.
                        try{
                            context.startActivity(intent);
                        }catch (Exception ex){
                            Toast.makeText(context, "Non è possibile aprire la pagina facebook", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                ImageButton tw_btn = (ImageButton)v.findViewById(R.id.menu_item_tw);
                tw_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.getInstance().sendEvent("social", "pagina twitter");

                        // If the app-scheme URI cannot be opened, the catch falls back to the web
                        // URL.
                        try{
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("twitter://user?screen_name=exampleweather")));
                        }catch (Exception e){
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://twitter.com/#!/exampleweather")));
                        }
                    }
                });
            }
        }
        else
        {
            // The header layout is inflated with no data bound to it.
            if (v == null)
                v = inflater.inflate(R.layout.menu_header_row, null);
        }
        return v;
    }

    public boolean isShowAlertIcon() {
        return showAlertIcon;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    public void setShowAlertIcon(boolean showAlertIcon) {
        // Does not call notifyDataSetChanged, so the caller must refresh the list for the alert
        // marker to change.
        this.showAlertIcon = showAlertIcon;
    }
}
