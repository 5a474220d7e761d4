/*
 * Close action for a dialog: runs onClose, then dismisses the dialog.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class ErrorCloseAction(
    private val onClose: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onClose()
        dialog.dismiss()
    }
}
