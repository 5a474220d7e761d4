/*
 * Calls the confirm callback and then dismisses the dialog. If the callback throws, the dialog
 * stays open.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class NotiMemoryConfirmAction(
    private val onConfirm: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onConfirm.invoke()
        dialog.dismiss()
    }
}
