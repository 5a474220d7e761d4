/*
 * Delete dialog confirm: runs onDelete first, then dismisses the dialog.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class DeleteConfirmAction(
    private val onDelete: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onDelete()
        dialog.dismiss()
    }
}
