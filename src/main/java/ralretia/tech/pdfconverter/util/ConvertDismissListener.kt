/*
 * On dialog dismiss, calls hideKeyboard on the held view, whatever caused the dismissal.
 */
package ralretia.tech.pdfconverter.util

import android.content.DialogInterface
import android.view.View

internal class ConvertDismissListener(
    private val view: View
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        view.hideKeyboard()
    }
}
