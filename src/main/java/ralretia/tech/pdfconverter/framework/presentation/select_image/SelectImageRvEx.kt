/*
 * Sets up the three lists of the image-picking screen as extensions on SelectImageFragment. Each
 * gets a layout manager and the fragment's own adapter: a drag-reorderable horizontal strip of
 * chosen images, a vertical folder list, and a gallery grid.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_select_image.*
import ralretia.tech.pdfconverter.framework.presentation.select_image.adapter.ItemImageMoveCallback
import ralretia.tech.pdfconverter.util.WrapContentGridLayoutManager

/**
 * The fragment itself is handed to ItemImageMoveCallback, so SelectImageFragment must implement
 * ItemImageMoveCallback.ItemTouchHelperCallback for this to compile.
 */
fun SelectImageFragment.initRvImageSelected() {
    rvImageSelected.apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Dragging a chosen image reorders the strip through onRowMoved.
        ItemTouchHelper(ItemImageMoveCallback(this@initRvImageSelected)).attachToRecyclerView(this)
        adapter = imageSelectedAdapter
    }
}

fun SelectImageFragment.initRvFolder() {
    rvFolder.apply {
        layoutManager = LinearLayoutManager(context)
        adapter = folderAdapter
    }
}

fun SelectImageFragment.initRvImageGallery() {
    rvImage.apply {
        // The column count is fixed at 3 here.
        layoutManager = WrapContentGridLayoutManager(context, 3)
        adapter = imageGalleryAdapter
    }
}
