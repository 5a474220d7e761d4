/*
 * Runs the cancel callback, calls hideKeyboard on the given view, and only after both steps
 * dismisses the dialog.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import android.view.View

internal class RenameCancelAction(
    private val onCancel: () -> Unit,
    private val view: View,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onCancel.invoke()
        view.hideKeyboard()
        dialog.dismiss()
    }
}
