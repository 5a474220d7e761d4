/*
 * Runs the report callback and then dismisses the dialog. If the callback throws, the dialog stays
 * open.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog

internal class ReportBugSendAction(
    private val onReport: () -> Unit,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        onReport.invoke()
        dialog.dismiss()
    }
}
