/*
 * Context extensions that read the display metrics to give screen size in pixels and convert
 * between dp and pixels.
 */
package ralretia.tech.pdfconverter.util

import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue

object DeviceDimensionsHelper {

    /**
     * Width comes back as a Float and height as an Int.
     */
    fun Context.getDisplayWidth(): Float {
        return this.resources.displayMetrics.widthPixels.toFloat()
    }
    fun Context.getDisplayHeight(): Int {
        return this.resources.displayMetrics.heightPixels
    }

    /**
     * applyDimension multiplies by the density, e.g. 100 dp at 480 dpi (density 3.0) gives 300 px.
     */
    fun Context.convertDpToPixel(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, this.resources.displayMetrics
        )
    }

    fun Context.convertPixelsToDp(px: Float): Float {
        // Divides by densityDpi / 160, e.g. 300 px at 480 dpi gives 300 / 3.0 = 100 dp.
        return px / (this.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }
}
