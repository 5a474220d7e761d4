/*
 * When the dialog is cancelled, calls hideKeyboard on the stored view. The dialog argument itself
 * is not used.
 */
package ralretia.tech.pdfconverter.util

import android.content.DialogInterface
import android.view.View

internal class RenameCancelKeyboardListener(
    private val view: View
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) { view.hideKeyboard() }
}
