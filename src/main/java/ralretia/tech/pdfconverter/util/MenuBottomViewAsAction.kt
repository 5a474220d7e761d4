/*
 * Dismisses the bottom sheet first and then runs the view-as callback, so the callback runs with
 * the sheet already closed.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuBottomViewAsAction(
    private val dialog: BottomSheetDialog,
    private val onViewAs: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onViewAs.invoke()
    }
}
