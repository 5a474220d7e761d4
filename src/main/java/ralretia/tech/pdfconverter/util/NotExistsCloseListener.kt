/*
 * Forwards every dismissal of the dialog, whatever triggered it, to the close callback.
 */
package ralretia.tech.pdfconverter.util

import android.content.DialogInterface

internal class NotExistsCloseListener(
    private val onClose: () -> Unit
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) { onClose.invoke() }
}
