/*
 * Delete dialog cancel: runs onCancel first, then dismisses the dialog.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class DeleteCancelAction(
    private val onCancel: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onCancel()
        dialog.dismiss()
    }
}
