/*
 * Back action: runs onBack, then dismisses the dialog, in that order.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class DialogBackBackAction(
    private val onBack: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onBack()
        dialog.dismiss()
    }
}
