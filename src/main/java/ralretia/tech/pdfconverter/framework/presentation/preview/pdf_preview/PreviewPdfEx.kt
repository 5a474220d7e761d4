/*
 * Builds and handles the "more" popup for PreviewPdfFragment, anchored on its ivMore button.
 * showMoreMenu inflates menu_file into a PopupMenu, then shows that same menu through
 * MenuPopupHelper so item icons are drawn. Clicks still reach the PopupMenu's listener, which
 * passes the item id to setOnClickMenu. That function opens the file detail dialog or shares
 * pdfConverted.path.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.pdf_preview

import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogFileDetail
import ralretia.tech.pdfconverter.util.ShareUtils

fun PreviewPdfFragment.showMoreMenu() {
    logEvent("ReadFile_Menu_Show")
    val popup = PopupMenu(requireContext(), requireView().findViewById<ImageView>(R.id.ivMore)).apply {
        inflate(R.menu.menu_file)
        setOnMenuItemClickListener { item: MenuItem ->
            setOnClickMenu(item.itemId)
            // Returning true marks the click as consumed.
            true
        }
    }
    val menuHelper = MenuPopupHelper(
        requireContext(),
        popup.menu as MenuBuilder,
        requireView().findViewById<ImageView>(R.id.ivMore)
    )
    menuHelper.setForceShowIcon(true)
    menuHelper.show()

}

private fun PreviewPdfFragment.setOnClickMenu(id: Int) {

    // Ids other than the two below are ignored.
    when (id) {
        R.id.menuDetail -> {
            logEvent("ReadFile_Menu-Detail_Tap")

            // When the fragment is detached, context is null and nothing is shown. The dialog's
            // callback is empty.
            context?.let { context ->
                context.showDialogFileDetail(
                    pdfConverted,
                    { }, lifecycle
                )
            }
        }
        R.id.menuShare -> {
            // Unlike the detail branch, the event is logged only when an activity is attached.
            activity?.let { activity ->
                logEvent("ReadFile_Menu-Share_Tap")
                ShareUtils.share(activity, pdfConverted.path)
            }
        }

    }
}
