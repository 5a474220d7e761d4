/*
 * Runs the sort callback and then dismisses the bottom sheet. If the callback throws, the sheet
 * stays open.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuBottomSortAction(
    private val onSortBy: () -> Unit,
    private val dialog: BottomSheetDialog
) : () -> Unit {
    override fun invoke() {
        onSortBy.invoke()
        dialog.dismiss()
    }
}
