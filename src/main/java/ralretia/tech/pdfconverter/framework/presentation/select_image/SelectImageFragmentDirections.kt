/*
 * Builds the navigation action from image picking to the all-pages preview. The chosen images
 * travel in the action's Bundle as a parcelable array under "listImage".
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview

class SelectImageFragmentDirections private constructor() {
  /**
   * Private, so callers only get it through the companion factory, typed as NavDirections.
   */
  private data class ActionSelectImageFragmentToAllPreviewFragment(
    val listImage: Array<out ImagePreview>
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_selectImageFragment_to_allPreviewFragment

    @Suppress("UNCHECKED_CAST")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // JVM arrays keep their element type, so this cast succeeds at run time only while
      // ImagePreview implements Parcelable.
      result.putParcelableArray("listImage", this.listImage as Array<Parcelable>)
      return result
    }
  }

  companion object {
    fun actionSelectImageFragmentToAllPreviewFragment(listImage: Array<out ImagePreview>):
        NavDirections = ActionSelectImageFragmentToAllPreviewFragment(listImage)
  }
}
