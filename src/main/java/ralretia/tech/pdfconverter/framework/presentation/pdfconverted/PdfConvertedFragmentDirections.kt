/*
 * Builds navigation directions out of the converted-PDF screen, one to a preview screen and one to
 * a remove-ads screen. The companion's factory methods wrap their arguments in private data
 * classes. Each of those classes pairs a fixed action id with a Bundle that it builds only when
 * getArguments is called. Whether PdfConverted is stored as a Parcelable or a Serializable is
 * decided at runtime from its class, so an unsupported type fails at that point rather than at
 * construction.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

/**
 * The private constructor leaves the companion factory methods as the only way to obtain
 * directions.
 */
class PdfConvertedFragmentDirections private constructor() {
  companion object {
    fun actionPdfConvertedFragmentToPreviewPdfFragment(PDFCONVERTED: PdfConverted):
        NavDirections = ActionPdfConvertedFragmentToPreviewPdfFragment(PDFCONVERTED)

    fun actionPdfConvertedFragmentToRemoveAdsFrag(pdfConverted: PdfConverted?, screenName: String?):
        NavDirections = ActionPdfConvertedFragmentToRemoveAdsFrag(pdfConverted, screenName)
  }

  private data class ActionPdfConvertedFragmentToPreviewPdfFragment(
    val PDFCONVERTED: PdfConverted
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_pdfConvertedFragment_to_previewPdfFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tested first, so if PdfConverted implemented both interfaces it would be
      // stored with putParcelable.
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putParcelable("PDFCONVERTED", this.PDFCONVERTED as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("PDFCONVERTED", this.PDFCONVERTED as Serializable)
      } else {
        // The exception comes out of getArguments, when navigation reads the bundle, not when the
        // directions object is created.
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionPdfConvertedFragmentToRemoveAdsFrag(
    val pdfConverted: PdfConverted?,
    val screenName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_pdfConvertedFragment_to_removeAdsFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        // The nullable cast lets a null pdfConverted be written as a null entry under the key
        // instead of failing the cast.
        result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
      } else {
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A null screenName is stored as a null string under its key.
      result.putString("screenName", this.screenName)
      return result
    }
  }
}
