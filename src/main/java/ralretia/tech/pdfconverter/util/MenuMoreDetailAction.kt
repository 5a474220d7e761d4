/*
 * Closes the bottom sheet first and then runs the detail callback, so the sheet is gone even if
 * the callback throws.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuMoreDetailAction(
    private val dialog: BottomSheetDialog,
    private val onDetail: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onDetail.invoke()
    }
}
