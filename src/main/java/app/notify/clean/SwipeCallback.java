/*
 * Passes ItemTouchHelper swipes to an IndexListener, here the adapter, along with the swiped row's
 * adapter position. Rows can be swiped only toward the end edge and cannot be dragged.
 */
package app.notify.clean;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public final class SwipeCallback extends ItemTouchHelper.Callback {
    @NotNull
    public final IndexListener listener;

    public SwipeCallback(@NotNull IndexListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // No drag directions are allowed; END means right in left-to-right layouts.
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder target) {
        // Reordering is always refused.
        return false;
    }

    @Override
    public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The position still includes any header offset; the listener removes it.
        this.listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }
}
