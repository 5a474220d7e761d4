/*
 * Converts the all-preview screen's image list argument between a Bundle and a typed object.
 * toBundle stores the array under the key "listImage", and fromBundle reads that key back into a
 * typed array, throwing IllegalArgumentException when the key is absent or its value is null.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import ralretia.tech.pdfconverter.business.domain.ImagePreview

data class AllPreviewFragmentArgs(val listImage: kotlin.Array<out ImagePreview>) : NavArgs {
  @Suppress("UNCHECKED_CAST")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The unchecked cast relies on every ImagePreview element also being Parcelable.
    result.putParcelableArray("listImage", this.listImage as kotlin.Array<Parcelable>)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AllPreviewFragmentArgs {
      // Points the bundle at this class's loader before it reads custom element classes out of the
      // parcel.
      bundle.setClassLoader(AllPreviewFragmentArgs::class.java.getClassLoader())
      val __listImage : kotlin.Array<out ImagePreview>?
      if (bundle.containsKey("listImage")) {
        val parcelableArray = bundle.getParcelableArray("listImage")
        if (parcelableArray != null) {
          // Casts each element on its own, because the stored array comes back typed as
          // Parcelable.
          __listImage = kotlin.Array<ImagePreview>(parcelableArray.size, { parcelableArray[it] as ImagePreview })
        } else {
          throw IllegalArgumentException("Argument \"listImage\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"listImage\" is missing and does not have an android:defaultValue")
      }
      return AllPreviewFragmentArgs(__listImage)
    }
  }
}
