/*
 * Dismisses the bottom sheet before invoking the rename callback. If the callback throws, the
 * sheet is already closed.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuMoreRenameAction(
    private val dialog: BottomSheetDialog,
    private val onRename: () -> Unit
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        onRename.invoke()
    }
}
