/*
 * Lets the user reorder the all-pages grid by dragging. ItemTouchHelper calls onMove for each cell
 * a held page crosses. Each call shifts the fragment's previewViewModel.listImage in place and
 * tells the adapter about the move. When the drag ends, clearView writes each item's final place
 * into imageGallery.index and refreshes every row. The list and the adapter notifications must
 * stay in step, because the adapter reads that same list.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.AllPreviewFragment

/**
 * Long press and drag moves a page in the grid. The adapter shows the view model's list itself,
 * so the move is made on that list; when the drag ends every page is renumbered by its place.
 */
class ItemPreviewMoveCallback(
    private val fragment: AllPreviewFragment
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Drag runs in all four directions because pages sit in a grid. Swipe flags are 0, so rows
        // are never swiped away.
        val dragFlags =
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        val list = fragment.previewViewModel.listImage
        // An unbound holder reports NO_POSITION (-1). Refusing the move leaves the list untouched.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        // Adjacent swaps shift the whole run by one instead of exchanging only the two ends.
        // Moving from 1 to 4 swaps (1,2), (2,3), (3,4), so the page from 1 lands at 4 and the
        // pages at 2 to 4 each step back one place, which is what notifyItemMoved animates.
        if (from < to) {
            for (i in from until to) Collections.swap(list, i, i + 1)
        } else {
            for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
        }
        fragment.allImagePreviewAdapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Renumbering happens once, at drag end, instead of in every onMove. The
        // InfoMessageChanged payload reaches the adapter's onBindViewHolder with payloads, so the
        // adapter can tell this refresh from a full rebind.
        fragment.previewViewModel.listImage.forEachIndexed { index, item ->
            item.imageGallery.index = index
        }
        fragment.allImagePreviewAdapter.notifyItemRangeChanged(
            0,
            fragment.allImagePreviewAdapter.itemCount,
            AllImagePreviewAdapter.InfoMessageChanged()
        )
    }
}
