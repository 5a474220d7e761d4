/*
 * Builds the navigation actions that leave the all-preview screen. Each private data class pairs
 * one action id from R with the arguments that action carries. The companion factories are the
 * only way to create these classes, and they return them as plain NavDirections. getArguments
 * builds a fresh Bundle from the constructor values on every call. PdfConverted values are stored
 * according to whether the class implements Parcelable or Serializable, with Parcelable checked
 * first.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

/**
 * The private constructor leaves the companion factories as the only entry points.
 */
class AllPreviewFragmentDirections private constructor() {
  private data class ActionAllPreviewFragmentToSelectImageFragment(
    val selectType: Int,
    val lastIndex: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allPreviewFragment_to_selectImageFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("selectType", this.selectType)
      // The lastIndex key is always written, with -1 when the caller gives no value.
      result.putInt("lastIndex", this.lastIndex)
      return result
    }
  }

  private data class ActionAllPreviewFragmentToPreviewDetailFragment(
    val selectedPosition: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allPreviewFragment_to_previewDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // When the factory is called without a position, this writes 0.
      result.putInt("selectedPosition", this.selectedPosition)
      return result
    }
  }

  private data class ActionAllPreviewFragmentToEditFragment(
    val selectedPosition: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allPreviewFragment_to_editFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Uses the same key and default as the preview-detail action, so both carry a position in
      // the same way.
      result.putInt("selectedPosition", this.selectedPosition)
      return result
    }
  }

  private data class ActionAllPreviewFragmentToConvertedDoneFragment(
    val pdfConverted: PdfConverted
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allPreviewFragment_to_convertedDoneFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The test is on the class rather than the instance, so the branch is the same for every
      // PdfConverted value. If the class implements both interfaces, Parcelable wins.
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putParcelable("pdfConverted", this.pdfConverted as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("pdfConverted", this.pdfConverted as Serializable)
      } else {
        // Reached only when PdfConverted implements neither interface, in which case every call to
        // getArguments here throws.
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionAllPreviewFragmentToRemoveAdsFrag(
    val pdfConverted: PdfConverted?,
    val screenName: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_allPreviewFragment_to_removeAdsFrag

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        // The nullable cast lets a null pdfConverted through, and the key is then stored with a
        // null value.
        result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
        result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
      } else {
        throw UnsupportedOperationException(PdfConverted::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A null screenName is stored as-is under its key.
      result.putString("screenName", this.screenName)
      return result
    }
  }

  companion object {
    /**
     * Each factory forwards its parameters, defaults included, straight to the matching private
     * action class.
     */
    fun actionAllPreviewFragmentToSelectImageFragment(selectType: Int, lastIndex: Int = -1):
        NavDirections = ActionAllPreviewFragmentToSelectImageFragment(selectType, lastIndex)

    fun actionAllPreviewFragmentToPreviewDetailFragment(selectedPosition: Int = 0): NavDirections =
        ActionAllPreviewFragmentToPreviewDetailFragment(selectedPosition)

    fun actionAllPreviewFragmentToEditFragment(selectedPosition: Int = 0): NavDirections =
        ActionAllPreviewFragmentToEditFragment(selectedPosition)

    fun actionAllPreviewFragmentToConvertedDoneFragment(pdfConverted: PdfConverted): NavDirections =
        ActionAllPreviewFragmentToConvertedDoneFragment(pdfConverted)

    /**
     * Both parameters are nullable, so this action can be created without a converted result or a
     * screen name.
     */
    fun actionAllPreviewFragmentToRemoveAdsFrag(pdfConverted: PdfConverted?, screenName: String?):
        NavDirections = ActionAllPreviewFragmentToRemoveAdsFrag(pdfConverted, screenName)
  }
}
