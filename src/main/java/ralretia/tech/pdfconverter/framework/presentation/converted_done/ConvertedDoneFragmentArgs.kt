/*
 * Carries one required PdfConverted between a Bundle and a typed object for a navigation
 * destination. toBundle writes it under the key "pdfConverted", and fromBundle reads that same key
 * back, so both sides must use the exact string. The storage method is chosen by whether the
 * PdfConverted class implements Parcelable or Serializable.
 */
package ralretia.tech.pdfconverter.framework.presentation.converted_done

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import ralretia.tech.pdfconverter.business.domain.PdfConverted

data class ConvertedDoneFragmentArgs(
  val pdfConverted: PdfConverted
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The test is on the declared class rather than the instance, so every call takes the same
    // branch; Parcelable is checked first, so a class implementing both is stored as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
      result.putParcelable("pdfConverted", this.pdfConverted as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
      result.putSerializable("pdfConverted", this.pdfConverted as Serializable)
    } else {
      throw UnsupportedOperationException(PdfConverted::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ConvertedDoneFragmentArgs {
      // Setting the class loader lets the bundle unmarshal the app's own PdfConverted class when
      // reading a parcelled value.
      bundle.setClassLoader(ConvertedDoneFragmentArgs::class.java.classLoader)
      val __pdfConverted : PdfConverted?
      if (bundle.containsKey("pdfConverted")) {
        if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java) ||
            Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          __pdfConverted = bundle.get("pdfConverted") as PdfConverted?
        } else {
          throw UnsupportedOperationException(PdfConverted::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing key, so the
        // returned object never holds a null pdfConverted.
        if (__pdfConverted == null) {
          throw IllegalArgumentException("Argument \"pdfConverted\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"pdfConverted\" is missing and does not have an android:defaultValue")
      }
      return ConvertedDoneFragmentArgs(__pdfConverted)
    }
  }
}
