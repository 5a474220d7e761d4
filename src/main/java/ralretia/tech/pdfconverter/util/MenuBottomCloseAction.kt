/*
 * Dismisses the bottom sheet first and only then runs the close callback, so the sheet is already
 * closed by the time the callback runs.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuBottomCloseAction(
    private val dialog: BottomSheetDialog,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onClose.invoke()
    }
}
