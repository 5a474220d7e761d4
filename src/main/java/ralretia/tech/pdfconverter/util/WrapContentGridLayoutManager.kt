package ralretia.tech.pdfconverter.util

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The grid of the converted-files list; the span count follows the list/2-columns setting. */
class WrapContentGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
