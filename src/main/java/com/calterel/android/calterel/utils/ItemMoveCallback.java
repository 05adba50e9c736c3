package com.calterel.android.calterel.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calterel.android.calterel.adapter.CustomizeHomeWidgetAdapter;

/**
 * Drag-to-reorder for the home widget list. Drags start from the row's move icon (the adapter asks
 * for them through its listener), not from a long press, and rows move only up and down.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * What the adapter does as a row is picked up, moved and dropped.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder myViewHolder);

        void onRowClear(CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder myViewHolder);
    }

    private final ItemTouchHelperContract adapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder) {
            adapter.onRowSelected((CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder) {
            adapter.onRowClear((CustomizeHomeWidgetAdapter.CustomizeWidgetHomeViewHolder) viewHolder);
        }
    }
}
