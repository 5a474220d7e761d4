/*
 * Calls the share callback before dismissing the bottom sheet, so an exception from the callback
 * leaves the sheet open.
 */
package ralretia.tech.pdfconverter.util

import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuMoreShareAction(
    private val onShare: () -> Unit,
    private val dialog: BottomSheetDialog
) : () -> Unit {
    override fun invoke() {
        onShare.invoke()
        dialog.dismiss()
    }
}
