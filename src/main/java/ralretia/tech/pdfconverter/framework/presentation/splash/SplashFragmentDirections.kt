/*
 * Builds the navigation directions that leave the splash destination. The home action carries no
 * arguments, while the remove-ads action packs a PdfConverted and a screen name into a Bundle. The
 * class cannot be instantiated, so the companion factory functions are the only way to get these
 * objects.
 */
package ralretia.tech.pdfconverter.framework.presentation.splash

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import java.io.Serializable

import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class SplashFragmentDirections private constructor() {
  /**
   * As a data class, two directions with equal arguments compare equal.
   */
  private data class ActionSplashFragmentToRemoveAdsFrag(
    val pdfConverted: PdfConverted?,
    val screenName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_splashFragment_to_removeAdsFrag

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle
      {
        val result = Bundle()
        // The put method is picked by reflection on PdfConverted's type, Parcelable first and then
        // Serializable; a null value is stored as null under the key.
        if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
          result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
        } else {
          // Thrown when the arguments are built if PdfConverted implements neither interface.
          throw UnsupportedOperationException(PdfConverted::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("screenName", this.screenName)
        return result
      }
  }

  companion object {
    fun actionSplashFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_splashFragment_to_homeFragment)

    fun actionSplashFragmentToRemoveAdsFrag(pdfConverted: PdfConverted?, screenName: String?):
        NavDirections = ActionSplashFragmentToRemoveAdsFrag(pdfConverted, screenName)
  }
}
