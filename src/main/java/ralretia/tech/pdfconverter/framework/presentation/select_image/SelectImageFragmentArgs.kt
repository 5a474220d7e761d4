/*
 * Writes and reads the image-picking screen's two navigation arguments in a Bundle. selectType is
 * required, and lastIndex falls back to -1.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image

import android.os.Bundle
import androidx.navigation.NavArgs

data class SelectImageFragmentArgs(
  val selectType: Int,
  val lastIndex: Int = -1
) : NavArgs {
  /**
   * Both keys are always written, so any bundle made here passes fromBundle.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("selectType", this.selectType)
    result.putInt("lastIndex", this.lastIndex)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SelectImageFragmentArgs {
      bundle.setClassLoader(SelectImageFragmentArgs::class.java.classLoader)
      val __selectType : Int
      if (bundle.containsKey("selectType")) {
        __selectType = bundle.getInt("selectType")
      } else {
        // selectType has no default, so a bundle without it fails here instead of producing
        // arguments.
        throw IllegalArgumentException("Required argument \"selectType\" is missing and does not have an android:defaultValue")
      }
      val __lastIndex : Int
      if (bundle.containsKey("lastIndex")) {
        __lastIndex = bundle.getInt("lastIndex")
      } else {
        // Same -1 as the constructor default, so a bundle without the key and a
        // default-constructed object agree.
        __lastIndex = -1
      }
      return SelectImageFragmentArgs(__selectType, __lastIndex)
    }
  }
}
