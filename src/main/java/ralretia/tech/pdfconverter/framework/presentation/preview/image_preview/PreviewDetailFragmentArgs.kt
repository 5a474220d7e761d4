/*
 * Carries the page index to open in PreviewDetailFragment inside a navigation Bundle under the key
 * "selectedPosition". toBundle and fromBundle must use the same key for the value to make the
 * round trip.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.image_preview

import android.os.Bundle
import androidx.navigation.NavArgs

data class PreviewDetailFragmentArgs(
  val selectedPosition: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("selectedPosition", this.selectedPosition)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PreviewDetailFragmentArgs {
      // The class loader lets parcelable values be read with this app's classes. A plain Int does
      // not need it.
      bundle.setClassLoader(PreviewDetailFragmentArgs::class.java.classLoader)
      val __selectedPosition : Int
      // A missing key falls back to 0, the same as the constructor default.
      if (bundle.containsKey("selectedPosition")) {
        __selectedPosition = bundle.getInt("selectedPosition")
      } else {
        __selectedPosition = 0
      }
      return PreviewDetailFragmentArgs(__selectedPosition)
    }
  }
}
