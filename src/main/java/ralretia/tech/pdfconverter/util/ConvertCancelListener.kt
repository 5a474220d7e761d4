/*
 * On dialog cancel, calls hideKeyboard on the held view and does nothing else.
 */
package ralretia.tech.pdfconverter.util

import android.content.DialogInterface
import android.view.View

internal class ConvertCancelListener(
    private val view: View
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        view.hideKeyboard()
    }
}
