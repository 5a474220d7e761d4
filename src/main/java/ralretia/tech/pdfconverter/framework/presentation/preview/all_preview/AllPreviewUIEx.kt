/*
 * Keeps the preview screen's toolbars in step with the selection state and the orientation.
 * updateSelectedUI reads the view model's chosen-image count and sets the count label. It also
 * sets which of delete, edit and change-image are tinted black and enabled, and whether the toggle
 * reads select all or deselect all. showSelectLayout swaps the selection toolbars with the normal
 * ones. changeTopDrawableColor is the shared helper that recolours an action's icon and text
 * together.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.changeTextColor
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.inv
import ralretia.tech.pdfconverter.util.show

fun AllPreviewFragment.updateSelectedUI() {
    view!!.findViewById<TextView>(R.id.tvSelected)
        .apply { text = getString(R.string.selected) + " " + previewViewModel.imageChoseItemCount() }
    // There are three cases: with none chosen all three actions are disabled, with exactly one
    // chosen all are enabled, and with two or more chosen only delete is enabled.
    if (previewViewModel.listImageChose.isEmpty()) {
        view!!.findViewById<TextView>(R.id.tvDelete).changeTopDrawableColor(R.color.gray)
        view!!.findViewById<TextView>(R.id.tvEdit).changeTopDrawableColor(R.color.gray)
        view!!.findViewById<TextView>(R.id.tvChangeImage).changeTopDrawableColor(R.color.gray)

        view!!.findViewById<TextView>(R.id.tvDelete).isEnabled = false
        view!!.findViewById<TextView>(R.id.tvEdit).isEnabled = false
        view!!.findViewById<TextView>(R.id.tvChangeImage).isEnabled = false

    } else if (previewViewModel.imageChoseItemCount() == 1) {
        view!!.findViewById<TextView>(R.id.tvDelete).changeTopDrawableColor(R.color.black)
        view!!.findViewById<TextView>(R.id.tvEdit).changeTopDrawableColor(R.color.black)
        view!!.findViewById<TextView>(R.id.tvChangeImage).changeTopDrawableColor(R.color.black)

        view!!.findViewById<TextView>(R.id.tvDelete).isEnabled = true
        view!!.findViewById<TextView>(R.id.tvEdit).isEnabled = true
        view!!.findViewById<TextView>(R.id.tvChangeImage).isEnabled = true
    } else {
        view!!.findViewById<TextView>(R.id.tvDelete).changeTopDrawableColor(R.color.black)
        view!!.findViewById<TextView>(R.id.tvEdit).changeTopDrawableColor(R.color.gray)
        view!!.findViewById<TextView>(R.id.tvChangeImage).changeTopDrawableColor(R.color.gray)
        view!!.findViewById<TextView>(R.id.tvDelete).isEnabled = true
        view!!.findViewById<TextView>(R.id.tvEdit).isEnabled = false
        view!!.findViewById<TextView>(R.id.tvChangeImage).isEnabled = false
    }

    // The chosen count is compared with the adapter's list size: with 5 images and 3 chosen the
    // label offers select all, and with all 5 chosen it offers deselect all.
    if (previewViewModel.imageChoseItemCount() < allImagePreviewAdapter.currentList.size) {
        view!!.findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.select_all)
    } else {
        view!!.findViewById<TextView>(R.id.tvSelectAll).text = getString(R.string.deselect_all)
    }
}

fun AllPreviewFragment.showSelectLayout(isShow: Boolean) {
    // Only the hide branch writes isSelectMode, so showing the layout leaves setting that flag to
    // the caller.
    if (isShow) {
        logEvent("Select_Show")
        view!!.findViewById<View>(R.id.toolbarSelect).show()
        view!!.findViewById<View>(R.id.toolbarSelectBottom).show()
        view!!.findViewById<View>(R.id.toolbarBottom).inv()
        view!!.findViewById<View>(R.id.toolbar).inv()

    } else {
        isSelectMode = false
        view!!.findViewById<View>(R.id.toolbarSelect).gone()
        view!!.findViewById<View>(R.id.toolbarSelectBottom).gone()
        view!!.findViewById<View>(R.id.toolbarBottom).show()
        view!!.findViewById<View>(R.id.toolbar).show()
    }
}

/**
 * color is a resource id; it is resolved here for the tint and passed unchanged to
 * changeTextColor. compoundDrawables[1] is the top drawable, and the safe call skips tinting when
 * none is set.
 */
fun TextView.changeTopDrawableColor(color: Int) = this.run {
    (compoundDrawables[1])?.setTint(ContextCompat.getColor(context, color))
    changeTextColor(color)
}

/**
 * Vertical shows the portrait icon and every other value shows landscape. When the fragment
 * has no view, the exception from view!! is swallowed, so nothing happens.
 */
fun AllPreviewFragment.updateUIOrientation() {
    try {
        if (prefUtil.orientation == PrefUtil.ORIENTATION_VERTICAL) {
            // setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so the 0
            // arguments clear any left, right or bottom icon.
            view!!.findViewById<TextView>(R.id.tvOrientation)
                .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_orientation_portrait, 0, 0)
        } else {
            view!!.findViewById<TextView>(R.id.tvOrientation)
                .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_orientation_landscape, 0, 0)
        }
    } catch (e: Exception) {
    }
}
