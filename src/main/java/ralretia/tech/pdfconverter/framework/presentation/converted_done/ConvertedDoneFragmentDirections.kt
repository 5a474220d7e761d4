/*
 * Builds NavDirections for the three actions that leave the converted-done screen, reached only
 * through the companion functions because the constructor is private. Only the preview action
 * carries an argument. It is stored under the key "PDFCONVERTED", and because Bundle keys are
 * case-sensitive, the receiving screen must read exactly that string.
 */
package ralretia.tech.pdfconverter.framework.presentation.converted_done

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class ConvertedDoneFragmentDirections private constructor() {
  private data class ActionConvertedDoneFragmentToPreviewPdfFragment(
    val PDFCONVERTED: PdfConverted
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_convertedDoneFragment_to_previewPdfFragment

    /**
     * Each call builds a fresh Bundle. Parcelable is preferred over Serializable, and an
     * UnsupportedOperationException is thrown if PdfConverted implements neither.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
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
    fun actionConvertedDoneFragmentToPreviewPdfFragment(PDFCONVERTED: PdfConverted):
        NavDirections = ActionConvertedDoneFragmentToPreviewPdfFragment(PDFCONVERTED)

    /**
     * Action-only directions pair an R.id action with an empty argument set.
     */
    fun actionConvertedDoneFragmentToPdfConvertedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_convertedDoneFragment_to_pdfConvertedFragment)

    fun actionConvertedDoneFragmentToConvertedMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_convertedDoneFragment_to_convertedMainFragment)
  }
}
