/*
 * Switch listener that calls show on the llPasswordContent layout when checked and gone when
 * unchecked. The layout is looked up again on each change.
 */
package ralretia.tech.pdfconverter.util

import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import ralretia.tech.pdfconverter.R

internal class PasswordToggleListener(
    private val view: View
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            view.findViewById<LinearLayout>(R.id.llPasswordContent).show()
        } else {
            view.findViewById<LinearLayout>(R.id.llPasswordContent).gone()
        }
    }
}
