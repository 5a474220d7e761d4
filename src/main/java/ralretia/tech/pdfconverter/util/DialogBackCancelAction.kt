/*
 * Cancel action: runs onCancel, then dismisses the dialog, in that order.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class DialogBackCancelAction(
    private val onCancel: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onCancel()
        dialog.dismiss()
    }
}
