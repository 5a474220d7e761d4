/*
 * Keeps two in-memory lists of ImagePreview items for the preview screens: all images, and the
 * subset the user has chosen. Each list has add, remove, replace and count operations. Both stay
 * the same ArrayList instances for the ViewModel's life, because replacing clears and refills them
 * in place, so any reference held elsewhere sees the new items. Both are emptied when the
 * ViewModel is cleared.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.common

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ralretia.tech.pdfconverter.business.domain.ImagePreview

@HiltViewModel class PreviewViewModel @Inject constructor(
    private val savedStateHandler: SavedStateHandle,
) : ViewModel() {

    val listImage = arrayListOf<ImagePreview>()
    val listImageChose = arrayListOf<ImagePreview>()

    fun addImage(item: ImagePreview) {
        listImage.add(item)
    }

    fun addImages(list: List<ImagePreview>) {
        listImage.addAll(list)
    }

    /**
     * Removes only the first element equal to item. Adds never check for duplicates, so an item
     * added twice needs two removes.
     */
    fun removeImage(item: ImagePreview) { listImage.remove(item) }

    fun submitNewListImage(list: List<ImagePreview>) {
        clearListImage()
        listImage.addAll(list)
    }

    private fun clearListImage() {
        listImage.clear()
    }

    fun imagesItemCount() = listImage.size

    fun addImageChose(item: ImagePreview) {
        listImageChose.add(item)
    }

    fun removeImageChose(item: ImagePreview) { listImageChose.remove(item) }

    fun submitNewListImageChose(list: List<ImagePreview>) {
        clearListImageChose()
        listImageChose.addAll(list)
    }

    /**
     * Null when nothing is chosen, otherwise the most recently appended item.
     */
    val lastImageChose: ImagePreview? get() = listImageChose.lastOrNull()

    fun clearListImageChose() {
        listImageChose.clear()
    }

    fun imageChoseItemCount() = listImageChose.size

    fun clearResource() {
        clearListImage()
        clearListImageChose()
    }

    override fun onCleared() {
        super.onCleared()
        clearResource()
    }
}
