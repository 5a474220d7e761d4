/*
 * Runs onClose on every dismissal of the dialog this listener is attached to.
 */
package ralretia.tech.pdfconverter.util

import android.content.DialogInterface

internal class ErrorDismissListener(
    private val onClose: () -> Unit
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        onClose()
    }
}
