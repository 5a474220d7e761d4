/*
 * Tracks the ordered list of gallery images the user has selected, held in LiveData that starts as
 * an empty list. Adding puts an item at the end with its index set to the list size, and removing
 * lowers every later index by one, so indexes follow positions; a swap exchanges both positions
 * and indexes. updateListWithSelectedImages copies the selection flag and index onto a freshly
 * loaded list on a background dispatcher, then hands that list back on the main thread.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import javax.inject.Inject
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery

@HiltViewModel
class ImageManagerViewModel @Inject constructor(
    private val savedStateHandler: SavedStateHandle
) : ViewModel() {
    private val _selectedImages = MutableLiveData<MutableList<ImageGallery>>()

    val selectedImages: LiveData<MutableList<ImageGallery>> = _selectedImages

    init {
        _selectedImages.value = arrayListOf()
    }

    fun toggleSelectedImage(item: ImageGallery) {
        // Matching is by id, not by reference, so another instance of the same image counts as
        // already selected.
        val itemExists = getCurrentSelectedImages().find { it.id == item.id }

        if (itemExists != null) {
            item.isSelect = false
            removeImageFromSelectedList(itemExists)
        } else {
            item.isSelect = true
            addImageToSelectedList(item)
        }

        // The list was mutated in place, so the same instance is reassigned to make LiveData
        // notify its observers.
        _selectedImages.value = getCurrentSelectedImages()
    }

    fun swapSelectedImage(fromPosition: Int, toPosition: Int) {
        val tmpList = getCurrentSelectedImages()
        // Out-of-range positions throw. With indexes 0 and 2 at positions 0 and 2, swapping leaves
        // the item now at position 0 with index 0 and the one at position 2 with index 2.
        var tempIndex = tmpList[fromPosition].index
        tmpList[fromPosition].index = tmpList[toPosition].index
        tmpList[toPosition].index = tempIndex
        Collections.swap(tmpList, fromPosition, toPosition)
    }

    private fun addImageToSelectedList(item: ImageGallery) {
        item.index = getCurrentSelectedImages().size

        getCurrentSelectedImages().add(item)
    }

    private fun removeImageFromSelectedList(item: ImageGallery) {
        // This runs before the removal. With indexes 0, 1 and 2, removing index 1 turns 2 into 1;
        // the removed item keeps its own index because it is not greater than itself.
        getCurrentSelectedImages().forEach {
            if (it.index > item.index) {
                it.index -= 1
            }
        }
        when {
            // removeIf is only available from API 24. Older versions remove just the first item
            // with the id, while removeIf removes every item with it.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                val itemRemove = getCurrentSelectedImages().firstOrNull {
                    it.id == item.id
                } ?: return
                getCurrentSelectedImages().remove(itemRemove)
            }
            else -> {
                getCurrentSelectedImages().removeIf {
                    it.id == item.id
                }
            }
        }
    }

    fun getCurrentSelectedImages(): MutableList<ImageGallery> {
        // Assigning value calls LiveData.setValue, which has to happen on the main thread.
        if (_selectedImages.value == null) {
            _selectedImages.value = arrayListOf()
        }
        return _selectedImages.value!!
    }

    /**
     * The lock covers only starting the coroutine. The loop itself runs later on
     * Dispatchers.Default.
     */
    @Synchronized
    fun updateListWithSelectedImages(
        list: List<ImageGallery>,
        onComplete: (List<ImageGallery>) -> Unit
    ): Job {
        return viewModelScope.launch(Dispatchers.Default) {
            try {
                // Items in list that match no selected id are left untouched. The returned Job
                // lets the caller cancel the update.
                getCurrentSelectedImages().forEach { itemSelected ->
                    val itemUpdate = list.firstOrNull { it.id == itemSelected.id }
                    itemUpdate?.let {
                        it.isSelect = true
                        it.index = itemSelected.index
                    }
                }
                withContext(Dispatchers.Main) {
                    onComplete.invoke(list)
                }
            } catch (e: Exception) {
                Log.e("AppDebug", "updateListWithSelectedImages: ${e.message}")
            }
        }
    }

    fun clearSelectedImages() {
        _selectedImages.value = arrayListOf()
    }

    override fun onCleared() {
        super.onCleared()
        Log.d("AppDebug", "ImageManagerViewModel: cleared")
    }


}
