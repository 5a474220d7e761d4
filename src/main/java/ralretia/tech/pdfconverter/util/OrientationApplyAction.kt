/*
 * Reads the orientation choice from the portrait radio button in the view, passes the resulting
 * code to the apply callback, and then dismisses the dialog. Any state other than portrait being
 * checked, including no option checked at all, yields 2.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import android.view.View
import android.widget.RadioButton
import ralretia.tech.pdfconverter.R

internal class OrientationApplyAction(
    private val onApply: (Int) -> Unit,
    private val view: View,
    private val dialog: Dialog
) : () -> Unit {
    override fun invoke() {
        // 1 when the portrait option is checked, otherwise 2
        onApply.invoke(
            if (view.findViewById<RadioButton>(R.id.rbPortrait).isChecked) 1
            else 2
        )
        dialog.dismiss()
    }
}
