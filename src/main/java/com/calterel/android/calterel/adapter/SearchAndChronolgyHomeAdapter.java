/*
 * Binds a RecyclerView list that mixes location history entries (LocationChronology) with search
 * results (Map), plus possible null entries. Each bind sets the favourite icon from DBUtils and
 * shows a notification bell when the location id is in notificationLids. It also wires tap,
 * long-press, favourite and bell clicks to the listeners. notificationLids is filled once from
 * shared preferences in each constructor and is not reloaded afterwards. The option flags are read
 * at bind time, except lightAspect, which is read only when a holder is created.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.NotificationsSettingsActivity;
import com.calterel.android.calterel.R;
import com.calterel.android.calterel.manager.NotificationLocationsStore;
import com.calterel.android.calterel.model.DBUtils;
import com.calterel.android.calterel.model.LocationChronology;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchAndChronolgyHomeAdapter extends RecyclerView.Adapter<SearchAndChronolgyHomeAdapter.SearchAndChronolgyHomeViewHolder> {
    /**
     * lightAspect affects only holders created after it is set. The other three flags take effect
     * on the next bind.
     */
    private boolean lightAspect = false, showOnlyProvince = false, disableBellClick = false;
    private boolean hideFavouriteButton = false;
    private LongClickListener longClickListener;
    private Listener listener;
    /**
     * The list is untyped. Its entries may be LocationChronology, Map or null, and any other type
     * leaves the row with only its favourite button set.
     */
    private List lists = null;
    /**
     * The favourite button's click handler calls this without a null check, so it must be set
     * through setOnFavouriteClickListener before a favourite button is tapped.
     */
    private OnFavouriteItemClick onFavouriteClickListener;
    private Context context;
    private SharedPreferences prefs;
    // Loaded once in the adapter constructor from the notification preferences.
    private final Set<Integer> notificationLids = new HashSet<>();

    /**
     * The bell's click state is set on every bind because holders are recycled. When disabled, the
     * listener is removed and the bell is made unclickable. Otherwise a tap opens the notification
     * settings screen, and FLAG_ACTIVITY_NEW_TASK lets that start work even when context is not an
     * Activity.
     */
    private void bindBellClick(ImageView bell) {
        if (disableBellClick) {
            bell.setOnClickListener(null);
            bell.setClickable(false);
        } else {
            bell.setClickable(true);
            bell.setOnClickListener(v -> {
                Intent intent = new Intent(context, NotificationsSettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
        }
    }

    /**
     * Receives the numeric location id and the name shown in the row.
     */
    public interface Listener {
        void onItemClick(int lid, String name);
    }

    public interface OnFavouriteItemClick {
        void onFavouriteItemClick(Object o);
    }

    /**
     * Receives the location id as the raw string taken from the entry.
     */
    public interface LongClickListener {
        void onItemLongClick(String lid);
    }

    public void setDisableBellClick(boolean disableBellClick) {
        this.disableBellClick = disableBellClick;
    }

    public void setHideFavouriteButton(boolean hideFavouriteButton) {
        this.hideFavouriteButton = hideFavouriteButton;
    }

    public SearchAndChronolgyHomeAdapter(Context context, List lists, Listener listener) {
        this.lists = lists;
        this.listener = listener;
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadNotificationLids();
    }

    /**
     * The same as the three-argument constructor, but also keeps a long-press listener, so rows
     * get a long-click handler.
     */
    public SearchAndChronolgyHomeAdapter(Context context, List lists, Listener listener, LongClickListener longClickListener) {
        this.lists = lists;
        this.listener = listener;
        this.longClickListener = longClickListener;
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadNotificationLids();
    }

    /**
     * Builds the union of the tomorrow and alerts location lists. Each list counts only when its
     * own switch and the master notification_enabled switch are both true. For example, with the
     * master switch off the set stays empty and no row shows a bell.
     */
    private void loadNotificationLids() {
        notificationLids.clear();
        if (prefs.getBoolean("notification_tomorrow_enabled", false) && prefs.getBoolean("notification_enabled", false)) {
            notificationLids.addAll(NotificationLocationsStore.readLids(prefs, "notification_tomorrow_locations"));
        }
        if (prefs.getBoolean("notification_alerts_enabled", false) && prefs.getBoolean("notification_enabled", false)) {
            notificationLids.addAll(NotificationLocationsStore.readLids(prefs, "notification_alerts_locations"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return lists == null ? 0 : lists.size();
    }

    @NonNull
    @Override
    public SearchAndChronolgyHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_home__chronology_search_item, parent, false);
        return new SearchAndChronolgyHomeViewHolder(view);
    }

    public void setLightAspect(boolean lightAspect) {
        this.lightAspect = lightAspect;
    }

    public class SearchAndChronolgyHomeViewHolder extends RecyclerView.ViewHolder {
        public TextView place, country, province;
        public View mainContainer, countryProvinceContainer;
        public ImageView favouriteButton;
        public ImageView notificationBellIcon;

        public SearchAndChronolgyHomeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mainContainer = itemView.findViewById(R.id.mainContainer);
            this.countryProvinceContainer = itemView.findViewById(R.id.countryProvinceContainer);
            this.place = itemView.findViewById(R.id.place);
            this.country = itemView.findViewById(R.id.country);
            this.province = itemView.findViewById(R.id.province);
            this.favouriteButton = itemView.findViewById(R.id.favouriteButton);
            this.notificationBellIcon = itemView.findViewById(R.id.notificationBellIcon);

            // lightAspect is read here, so holders created before setLightAspect keep their layout
            // colours.
            if (lightAspect) {
                this.place.setTextColor(Color.BLACK);
                this.country.setTextColor(Color.BLACK);
                this.province.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAndChronolgyHomeViewHolder holder, int actualPos) {
        // A null entry returns early and leaves the recycled holder showing its previous content.
        Object o = lists.get(actualPos);
        if (o == null) {
            return;
        }
        holder.favouriteButton.setVisibility(hideFavouriteButton ? View.GONE : View.VISIBLE);
        holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read again at the captured position. All rows are then redrawn so
                // that every favourite icon reflects the change.
                onFavouriteClickListener.onFavouriteItemClick(lists.get(actualPos));
                notifyDataSetChanged();
            }
        });
        if (o instanceof LocationChronology) {
            LocationChronology t =  (LocationChronology) o;

            int lid = -1;
            // A non-numeric lid gives -1, which hides the bell and makes the click listener below
            // do nothing.
            try { lid = Integer.parseInt(t.getLid()); } catch (NumberFormatException e) { /* ignore */ }
            holder.notificationBellIcon.setVisibility(notificationLids.contains(lid) ? View.VISIBLE : View.GONE);
            bindBellClick(holder.notificationBellIcon);

            // History rows show only the place name, with country and province hidden.
            holder.countryProvinceContainer.setVisibility(View.GONE);
            // The name from the database is preferred, and the stored name on the entry is the
            // fallback when the lookup gives null.
            String mainText = DBUtils.getLocName(t.getLid(), t.getType(), context);
            if(mainText == null) mainText = t.getName();
            holder.place.setText(mainText);

            // When the lid did not parse, -1 is passed to the favourites lookup.
            if (DBUtils.isFavourites(context, lid, 0)) {
                holder.favouriteButton.setImageResource(R.drawable.baseline_favorite_24_like);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.baseline_favorite_new);
            }


            // These are effectively final copies of the name and lid, which the click lambda
            // needs.
            String finalMainText = mainText;
            int finalLid = lid;
            holder.mainContainer.setOnClickListener(v -> {
                if (finalLid != -1) {
                    listener.onItemClick(finalLid, finalMainText);
                }
            });

            if (longClickListener != null) {
                holder.mainContainer.setOnLongClickListener(v -> {
                    longClickListener.onItemLongClick(t.getLid());
                    return true;
                });
            }
        } else if (o instanceof Map) {
            // A search result map is read by the keys name, id, country and province.
            Map t = (Map) o;

            holder.countryProvinceContainer.setVisibility(View.VISIBLE);
            holder.place.setText((CharSequence) t.get("name"));
            String lidStr = (String) t.get("id");
            // Without an "id" the lid stays 0 and the favourite icon is shown as not a favourite.
            int lid  = 0;
            if (lidStr != null) {
                // Unlike the history branch, this parse has no catch, so a non-numeric id throws
                // NumberFormatException out of the bind.
                lid = Integer.parseInt(lidStr);
                if (DBUtils.isFavourites(context, lid, 0)) {
                    holder.favouriteButton.setImageResource(R.drawable.baseline_favorite_24_like);
                } else {
                    holder.favouriteButton.setImageResource(R.drawable.baseline_favorite_new);
                }
            } else {
                holder.favouriteButton.setImageResource(R.drawable.baseline_favorite_new);
            }
            // Without an id, 0 is looked up in the notification set.
            holder.notificationBellIcon.setVisibility(notificationLids.contains(lid) ? View.VISIBLE : View.GONE);
            bindBellClick(holder.notificationBellIcon);
            // When showOnlyProvince is set, the country text is not written on this bind.
            if(!showOnlyProvince) {
                holder.country.setText((CharSequence) t.get("country"));
            }
            // A province is prefixed with " - ", so "Rome" shows as " - Rome". A null or empty
            // province clears the text.
            if (t.get("province") == null || ((String) t.get("province")).isEmpty()) {
                holder.province.setText("");
            } else {
                holder.province.setText(" - " + (String) t.get("province"));
            }
            holder.mainContainer.setOnClickListener(v -> {
                // A result without an id ignores taps, and the id is parsed again at click time.
                if (lidStr != null) {
                    listener.onItemClick(Integer.parseInt(lidStr), (String) t.get("name"));
                }
            });

            if (longClickListener != null) {
                holder.mainContainer.setOnLongClickListener(v -> {
                    longClickListener.onItemLongClick((String) t.get("id"));
                    return true;
                });
            }
        }
    }

    public void setOnFavouriteClickListener(OnFavouriteItemClick onFavouriteClickListener) {
        this.onFavouriteClickListener = onFavouriteClickListener;
    }

    public void setShowOnlyProvince(boolean showOnlyProvince) {
        this.showOnlyProvince = showOnlyProvince;
    }
}
