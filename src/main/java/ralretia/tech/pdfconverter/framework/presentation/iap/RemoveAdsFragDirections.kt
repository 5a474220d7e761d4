/*
 * Builds navigation directions from the remove-ads screen, with the companion factories as the
 * only entry point: two return argument-free directions, and one wraps a PdfConverted in a private
 * data class that packs it into a Bundle.
 */
package ralretia.tech.pdfconverter.framework.presentation.iap

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

/**
 * The private constructor blocks instances, so callers go through the companion functions.
 */
class RemoveAdsFragDirections private constructor() {
  private data class ActionRemoveAdsFragToConvertedDoneFragment(
    val pdfConverted: PdfConverted
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked first, so a type implementing both is stored as Parcelable; the
      // receiving screen must read the same key.
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putParcelable("pdfConverted", this.pdfConverted as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("pdfConverted", this.pdfConverted as Serializable)
      } else {
        // This fails only when the arguments are requested, not when the directions object is
        // created.
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override fun getActionId(): Int = R.id.action_removeAdsFrag_to_convertedDoneFragment
  }

  companion object {
    public fun actionRemoveAdsFragToSplashFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_removeAdsFrag_to_splashFragment)

    public fun actionRemoveAdsFragToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_removeAdsFrag_to_homeFragment)

    public
        /**
         * Because the wrapper is a data class, two directions holding equal pdfConverted values
         * compare equal.
         */
        fun actionRemoveAdsFragToConvertedDoneFragment(pdfConverted: PdfConverted): NavDirections =
        ActionRemoveAdsFragToConvertedDoneFragment(pdfConverted)
  }
}
