/*
 * Sets up the image grid of AllPreviewFragment and lets the user switch its orientation through a
 * dialog. initRvImage builds the GridLayoutManager from the saved orientation and keeps it in the
 * fragment's gridLayoutManager. showDialogOrientation later changes that same manager's column
 * count in place, so the grid must be set up before an orientation change can alter its columns.
 * An applied change is written to prefUtil first, then the icon, column count and adapter are
 * updated.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter.ItemPreviewMoveCallback
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogOrientation
import ralretia.tech.pdfconverter.util.PrefUtil

/**
 * view!! throws if this is called before the fragment's view exists or after it is destroyed.
 */
fun AllPreviewFragment.initRvImage() {
    view!!.findViewById<RecyclerView>(R.id.rvImage).apply {
        // Vertical gets 3 columns and any other value gets 2; showDialogOrientation applies the
        // same mapping when the setting changes.
        gridLayoutManager = if (prefUtil.orientation == PrefUtil.ORIENTATION_VERTICAL) {
            GridLayoutManager(context, 3)
        } else {
            GridLayoutManager(context, 2)
        }
        layoutManager = gridLayoutManager
        // The touch helper's callback is given the fragment itself, not the adapter.
        ItemTouchHelper(ItemPreviewMoveCallback(this@initRvImage)).attachToRecyclerView(this)
        adapter = allImagePreviewAdapter
        allImagePreviewAdapter.submitList(previewViewModel.listImage)
    }

}

fun AllPreviewFragment.showDialogOrientation() {
    Log.d("TEST_DIALOG", "showDialogOrientation: selected")
    context?.run {
        this.showDialogOrientation(
            currentOrientation = prefUtil.orientation,
            onApply = {
                if (prefUtil.orientation != it) {
                    // The value is saved before updateUIOrientation runs, because that method
                    // reads prefUtil.orientation to pick the icon.
                    prefUtil.orientation = it
                    updateUIOrientation()
                    // The safe call leaves the column count alone while gridLayoutManager is still
                    // null; choosing vertical gives 3 columns, and any other value gives 2.
                    gridLayoutManager?.spanCount = if(it == PrefUtil.ORIENTATION_VERTICAL){
                        logParams("Orientation_Param"){
                            param("Apply_Check","Potrait")
                        }
                        3
                    }else{
                        logParams("Orientation_Param"){
                            param("Apply_Check","Landscape")
                        }
                        2
                    }
                    allImagePreviewAdapter.setOrientation(it)
                }
            },
            onCancel = {

            },
            lifecycle = lifecycle
        )
    }
}
