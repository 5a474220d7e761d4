/*
 * Calls the cancel callback and then dismisses the dialog each time it is invoked.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class NotiMemoryCancelAction(
    private val onCancel: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onCancel.invoke()
        dialog.dismiss()
    }
}
