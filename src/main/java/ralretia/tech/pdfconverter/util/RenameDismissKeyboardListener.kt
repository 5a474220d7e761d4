/*
 * Whenever the dialog is dismissed, whatever triggered it, calls hideKeyboard on the stored view.
 */
package ralretia.tech.pdfconverter.util

import android.content.DialogInterface
import android.view.View

internal class RenameDismissKeyboardListener(
    private val view: View
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) { view.hideKeyboard() }
}
