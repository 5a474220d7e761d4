/*
 * Checks the rename field's text and, only when it passes, hands it to the done callback, hides
 * the keyboard and dismisses the dialog. A failed check shows a short toast and leaves the dialog
 * open for another try.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Toast
import ralretia.tech.pdfconverter.R

internal class RenameConfirmAction(
    private val toastContext: Context,
    private val view: View,
    private val onDone: (String) -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        when {
            // Only a zero-length name matches here. A name made only of spaces is not empty, so it
            // falls through to the validity check.
            view.findViewById<android.widget.EditText>(R.id.edRename).text.toString().isEmpty() ->
                Toast.makeText(toastContext, toastContext.getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
            // This branch is reached only for non-empty text, so isValidFileName never receives an
            // empty name.
            !DialogUtils.isValidFileName(view.findViewById<android.widget.EditText>(R.id.edRename).text.toString()) ->
                Toast.makeText(toastContext, toastContext.getString(R.string.file_name_invalid), Toast.LENGTH_SHORT).show()
            else -> {
                onDone(view.findViewById<android.widget.EditText>(R.id.edRename).text.toString())
                view.hideKeyboard()
                dialog.dismiss()
            }
        }
    }
}
