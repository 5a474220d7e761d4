/*
 * Builds NavDirections for the six actions that leave the home screen, created only through the
 * companion functions. Two actions carry arguments: select-image packs two ints, and remove-ads
 * packs a nullable PdfConverted and a nullable screen name. The other four wrap only an action id
 * in ActionOnlyNavDirections, so their destinations receive no arguments.
 */
package ralretia.tech.pdfconverter.framework.presentation.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class HomeFragmentDirections private constructor() {
  /**
   * lastIndex defaults to -1 here and in the companion factory, and getArguments always writes
   * both ints. For example, actionHomeFragmentToSelectImageFragment(2) yields selectType 2 and
   * lastIndex -1 in the bundle.
   */
  private data class ActionHomeFragmentToSelectImageFragment(
    val selectType: Int,
    val lastIndex: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_selectImageFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("selectType", this.selectType)
      result.putInt("lastIndex", this.lastIndex)
      return result
    }
  }

  private data class ActionHomeFragmentToRemoveAdsFrag(
    val pdfConverted: PdfConverted?,
    val screenName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_homeFragment_to_removeAdsFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The nullable casts let a null pdfConverted be stored as a null entry instead of failing
      // the cast. The class-level check still throws if PdfConverted is neither Parcelable nor
      // Serializable, even when the value is null.
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
      } else {
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // putString accepts null, so an absent screen name is still written as a null entry under
      // "screenName".
      result.putString("screenName", this.screenName)
      return result
    }
  }

  companion object {
    /**
     * The default here must match the one on the data class for omitted calls to give -1.
     */
    fun actionHomeFragmentToSelectImageFragment(selectType: Int, lastIndex: Int = -1):
        NavDirections = ActionHomeFragmentToSelectImageFragment(selectType, lastIndex)

    fun actionHomeFragmentToPdfConvertedFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_pdfConvertedFragment)

    fun actionHomeFragmentToSettingFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_settingFragment)

    /**
     * Both arguments are nullable, so callers may pass null for either without an exception at
     * this point.
     */
    fun actionHomeFragmentToRemoveAdsFrag(pdfConverted: PdfConverted?, screenName: String?):
        NavDirections = ActionHomeFragmentToRemoveAdsFrag(pdfConverted, screenName)

    fun actionHomeFragmentToConvertedMainFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_convertedMainFragment)

    fun actionHomeFragmentToListAppFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_listAppFragment)
  }
}
