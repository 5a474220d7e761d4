/*
 * Builds the navigation action from the edit screen to the remove-ads screen and packs a
 * PdfConverted and a screen name into its arguments. The companion factory is the only way to get
 * an action, since both classes have private constructors.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.edit

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class EditFragmentDirections private constructor() {
  private data class ActionEditFragmentToRemoveAdsFrag(
    val pdfConverted: PdfConverted?,
    val screenName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_editFragment_to_removeAdsFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The put call depends on the PdfConverted class, not on the value. If the class is
      // Parcelable it uses putParcelable, otherwise putSerializable, and if it is neither,
      // getArguments throws UnsupportedOperationException. A null pdfConverted is stored as null
      // either way.
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
      } else {
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A null screenName is still written, as a null entry under the key.
      result.putString("screenName", this.screenName)
      return result
    }
  }

  companion object {
    fun actionEditFragmentToRemoveAdsFrag(pdfConverted: PdfConverted?,
        screenName: String?): NavDirections = ActionEditFragmentToRemoveAdsFrag(pdfConverted, screenName)
  }
}
