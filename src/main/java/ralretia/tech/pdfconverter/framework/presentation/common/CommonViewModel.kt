/*
 * Hilt-injected view model that holds a list of newly added image previews and one changed
 * preview, and empties both when it is cleared.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ralretia.tech.pdfconverter.business.domain.ImagePreview

@HiltViewModel class CommonViewModel @Inject constructor(
    private val savedStateHandler: SavedStateHandle
) : ViewModel() {

    val listImageAdded = arrayListOf<ImagePreview>()
    var imageChanged: ImagePreview? = null

    fun submitListImageAdded(lastIndex: Int, list: List<ImagePreview>) {
        listImageAdded.clear()
        // Each incoming item's gallery index is shifted in place by lastIndex + 1 so the new items
        // number on from an existing list; with lastIndex 4, index 0 becomes 5 and index 1 becomes
        // 6.
        list.map {
            it.imageGallery.index += lastIndex + 1
        }
        listImageAdded.addAll(list)
    }

    fun clearImage() {
        listImageAdded.clear()
        imageChanged = null
    }

    private fun clearResource() {
        clearImage()
    }

    override fun onCleared() {
        super.onCleared()
        clearResource()
    }
}
