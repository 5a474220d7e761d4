/*
 * Attaches drag-to-reorder to the chosen-images strip: a long press starts a drag along the strip.
 * Every onMove hands the two adapter positions to ItemTouchHelperCallback. Nothing is moved here,
 * so the callback must reorder its data and notify the adapter itself.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Lets the chosen-images strip be reordered by dragging a row left or right; each move is passed
 * to the callback as adapter positions.
 */
class ItemImageMoveCallback(
    private val callback: ItemTouchHelperCallback
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    /**
     * START and END follow layout direction, so in a right-to-left layout the drag still runs
     * along the strip. Swipe flags are 0.
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int = makeMovementFlags(ItemTouchHelper.START or ItemTouchHelper.END, 0)

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        callback.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move took place, so the drag continues from the
        // target position. The callback must have made that true.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    interface ItemTouchHelperCallback {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
    }
}
