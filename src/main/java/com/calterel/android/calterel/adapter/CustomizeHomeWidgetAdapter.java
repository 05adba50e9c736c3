/*
 * Lists the home-screen widgets as rows, each with a checkbox that switches the widget on or off
 * and a handle that can be dragged to reorder the rows. Checkbox changes and presses on the handle
 * go straight to the listener, which starts the drag. While a drag runs, the move callback calls
 * onRowMoved, which reorders the list held here in place. When the row is released, onRowClear
 * hands the final order to the listener. The list is the caller's own object, not a copy, so the
 * caller sees each reorder directly.
 */
package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.model.HomeWidget;
import com.calterel.android.calterel.utils.ItemMoveCallback;

import java.util.Collections;
import java.util.List;

public class CustomizeHomeWidgetAdapter extends RecyclerView.Adapter<CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    public class CustomizeWidgetHomeViewHolder extends RecyclerView.ViewHolder {

        public AppCompatCheckBox checkBox;
        public ImageView moveIcon;
        public LinearLayout divider;

        public CustomizeWidgetHomeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.checkBox = itemView.findViewById(R.id.customize_widget_checkbox);
            this.moveIcon = itemView.findViewById(R.id.customize_widget_move_icon);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    private Context context;
    /**
     * Kept by reference; onRowMoved swaps elements of this same list.
     */
    private List<HomeWidget> lists;

    public interface CustomizeWidgetEnabledListener {
        void onItemAdded(HomeWidget model);
        void onItemDeleted(HomeWidget model);
        void onListReordered(List<HomeWidget> list);
        void requestDrag(RecyclerView.ViewHolder viewHolder);
    }

    private CustomizeWidgetEnabledListener listener;

    public CustomizeHomeWidgetAdapter(Context context, List<HomeWidget> lists, CustomizeWidgetEnabledListener listener) {
        this.context = context;
        this.lists = lists;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomizeWidgetHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View customizeWidget = LayoutInflater.from(parent.getContext()).inflate(R.layout.customize_widget_row_item, parent, false);
        return new CustomizeWidgetHomeViewHolder(customizeWidget);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return (this.lists == null) ? 0 : this.lists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomizeWidgetHomeViewHolder holder, int position) {
        HomeWidget item = this.lists.get(position);
        if (item == null) {
            return;
        }

        // Only the last row hides its divider, so no line is drawn below the final widget.
        if (position == getItemCount() - 1) {
            // last item
            holder.divider.setVisibility(View.GONE);
        }

        holder.checkBox.setText(item.getLabel(context));
        // The old listener is removed before setChecked, because a recycled holder still carries a
        // listener bound to another item and would otherwise report a spurious add or delete for
        // it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isEnabled());

        // Pressing the handle asks the listener to start dragging this holder. Returning false
        // leaves the touch event unconsumed.
        holder.moveIcon.setOnTouchListener(((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                listener.requestDrag(holder);
            }
            return false;
        }));

        // Each binding installs a fresh listener that captures this position's item, so a toggle
        // reports the widget shown in the row.
        holder.checkBox.setOnCheckedChangeListener((v, isChecked) -> {
            if (isChecked) {
                listener.onItemAdded(item);
            }
            else {
                listener.onItemDeleted(item);
            }
        });
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Repeated adjacent swaps shift each row in between by one place. For example, moving from
        // 1 to 3 swaps (1,2) and then (2,3), so the item at 1 ends at 3 and the items that were at
        // 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.lists, i, i + 1);
            }
        } else {
            for(int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.lists, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(CustomizeWidgetHomeViewHolder myViewHolder) {

    }

    @Override
    public void onRowClear(CustomizeWidgetHomeViewHolder myViewHolder) {
        // The order is reported once the drag ends, not on every intermediate move.
        this.listener.onListReordered(lists);
    }
}
