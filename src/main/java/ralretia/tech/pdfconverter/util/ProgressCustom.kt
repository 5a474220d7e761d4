package ralretia.tech.pdfconverter.util

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The splash screen's horizontal progress bar (max/progress as on [ProgressBar]). */
class ProgressCustom @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal)
