/*
 * Runs the close callback first and then dismisses the dialog, each time it is invoked.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class FileDetailCloseAction(
    private val onClose: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onClose.invoke()
        dialog.dismiss()
    }
}
