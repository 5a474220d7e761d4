/*
 * Checks the convert dialog's inputs and, when they pass, hands the file name, password and
 * quality to onComplete and closes the dialog. Each check reads the views again through
 * findViewById. A failing check shows a Toast and returns without dismissing, so the user can
 * correct the field and press again. The password branch runs only while the swPassword switch is
 * on; otherwise an empty password string is passed.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import ralretia.tech.pdfconverter.R

internal class ConvertConfirmAction(
    private val context: Context,
    private val view: View,
    private val onComplete: (fileName: String, password: String, quality: Int) -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        // 0 when low is checked, 1 when medium is checked, otherwise 2
        val qualityOptional = when {
            view.findViewById<RadioButton>(R.id.rbLow).isChecked -> 0
            view.findViewById<RadioButton>(R.id.rbMedium).isChecked -> 1
            else -> 2
        }
        if (view.findViewById<SwitchCompat>(R.id.swPassword).isChecked) {
            if (view.findViewById<EditText>(R.id.edtPassword).text.toString().isNotEmpty()) {
                // A non-empty password whose trimmed length is under 8 stops here before the file
                // name is checked; for example, seven letters plus spaces fails.
                if (view.findViewById<EditText>(R.id.edtPassword).text.toString().trim().length < 8) {
                    Toast.makeText(context, context.getString(R.string.password_must_be_at_least_8_character), Toast.LENGTH_SHORT).show()
                    return
                }
                // Reaching this point means the password is set and long enough. An empty file
                // name gets its own message before the validity check.
                if (view.findViewById<EditText>(R.id.edtPassword).text.toString().isNotEmpty()
                    && view.findViewById<EditText>(R.id.tvFileNameConvert).text.toString().isEmpty()
                ) {
                    Toast.makeText(context, context.getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
                } else if (!DialogUtils.isValidFileName(view.findViewById<EditText>(R.id.tvFileNameConvert).text.toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.file_name_invalid), Toast.LENGTH_SHORT).show()
                } else {
                    // onComplete runs before hideKeyboard and dismiss. The password is passed
                    // untrimmed, while the file name is trimmed.
                    onComplete(
                        view.findViewById<EditText>(R.id.tvFileNameConvert).text.toString().trim(),
                        view.findViewById<EditText>(R.id.edtPassword).text.toString(),
                        qualityOptional
                    )
                    view.hideKeyboard()
                    dialog.dismiss()
                }
            } else {
                Toast.makeText(context, context.getString(R.string.please_enter_password), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Without a password, only the trimmed file name is checked: first for emptiness, then
            // for validity.
            if (view.findViewById<EditText>(R.id.tvFileNameConvert).text.toString().trim().isEmpty()) {
                Toast.makeText(context, context.getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show()
            } else if (!DialogUtils.isValidFileName(view.findViewById<EditText>(R.id.tvFileNameConvert).text.toString().trim())) {
                Toast.makeText(context, context.getString(R.string.file_name_invalid), Toast.LENGTH_SHORT).show()
            } else {
                onComplete(
                    view.findViewById<EditText>(R.id.tvFileNameConvert).text.toString().trim(),
                    "",
                    qualityOptional
                )
                view.hideKeyboard()
                dialog.dismiss()
            }
        }
    }
}
