/*
 * Dismisses the bottom sheet and then calls the delete callback. A throwing callback still leaves
 * the sheet closed.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuMoreDeleteAction(
    private val dialog: BottomSheetDialog,
    private val onDelete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onDelete()
    }
}
