/*
 * Cancel handler for a dialog: calls hideKeyboard on the view, dismisses the dialog, then runs
 * onCancel.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import android.view.View

internal class ConvertCancelAction(
    private val view: View,
    private val dialog: Dialog,
    private val onCancel: () -> Unit
) : () -> Unit {
    override fun invoke() {
        view.hideKeyboard()
        dialog.dismiss()
        onCancel()
    }
}
