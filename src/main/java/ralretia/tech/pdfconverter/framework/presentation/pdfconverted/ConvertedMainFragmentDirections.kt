/*
 * Builds navigation directions from the converted-files screen to two destinations, each carrying
 * a PdfConverted in its argument Bundle. Callers get a NavDirections from the companion factories,
 * and the navigation library reads its action id and arguments. PdfConverted is stored as
 * Parcelable if its class implements Parcelable, otherwise as Serializable, otherwise getArguments
 * throws.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

/**
 * The private constructor leaves the companion factories as the only way to build these
 * directions.
 */
class ConvertedMainFragmentDirections private constructor() {
  private data class ActionConvertedMainFragmentToRemoveAdsFrag(
    val pdfConverted: PdfConverted?,
    val screenName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_convertedMainFragment_to_removeAdsFrag

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // Parcelable is checked first, so a class implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          // A null pdfConverted is still put under the key, as a null value.
          result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
        } else {
          // This is thrown each time getArguments is called, not when the direction is created.
          throw UnsupportedOperationException(PdfConverted::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null screenName is stored as a null string under the key.
        result.putString("screenName", this.screenName)
        return result
      }
  }

  private data class ActionConvertedMainFragmentToPreviewPdfFragment(
    val PDFCONVERTED: PdfConverted
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_convertedMainFragment_to_previewPdfFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          // The non-null cast matches the non-null property, and the key is the uppercase property
          // name.
          result.putParcelable("PDFCONVERTED", this.PDFCONVERTED as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          result.putSerializable("PDFCONVERTED", this.PDFCONVERTED as Serializable)
        } else {
          throw UnsupportedOperationException(PdfConverted::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * Both arguments may be null here, unlike the preview direction, which needs a PdfConverted.
     */
    fun actionConvertedMainFragmentToRemoveAdsFrag(pdfConverted: PdfConverted?,
        screenName: String?): NavDirections =
        ActionConvertedMainFragmentToRemoveAdsFrag(pdfConverted, screenName)

    fun actionConvertedMainFragmentToPreviewPdfFragment(PDFCONVERTED: PdfConverted): NavDirections =
        ActionConvertedMainFragmentToPreviewPdfFragment(PDFCONVERTED)
  }
}
