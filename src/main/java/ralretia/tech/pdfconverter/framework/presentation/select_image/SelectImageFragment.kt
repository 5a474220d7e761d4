/*
 * Gallery screen that loads device image folders and their images through SelectImageViewModel and
 * lets the user pick images, keeping the picked list in ImageManagerViewModel. Three adapters show
 * the picked strip, the folder panel and the image grid, and this fragment handles their
 * callbacks. Each tap updates the shared selection, and the selectedImages observer then refreshes
 * the strip, the bottom bar and the grid's selection marks. The navigation argument selectType
 * decides what the next button does: open the preview, hand images back to the caller, or swap one
 * image.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.RequestManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_select_image.*
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.business.domain.gallery.FolderGallery
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery
import ralretia.tech.pdfconverter.framework.presentation.common.ImageManagerViewModel
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter.AllImagePreviewAdapter
import ralretia.tech.pdfconverter.framework.presentation.select_image.adapter.FolderSelectAdapter
import ralretia.tech.pdfconverter.framework.presentation.select_image.adapter.ImageGalleryAdapter
import ralretia.tech.pdfconverter.framework.presentation.select_image.adapter.ImageSelectedAdapter
import ralretia.tech.pdfconverter.framework.presentation.select_image.adapter.ItemImageMoveCallback
import ralretia.tech.pdfconverter.util.convertDpToPx
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.isGone
import ralretia.tech.pdfconverter.util.isShow
import ralretia.tech.pdfconverter.util.safeDelay
import ralretia.tech.pdfconverter.util.setPreventDoubleClick
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView
import ralretia.tech.pdfconverter.util.show

@AndroidEntryPoint(BaseFragment::class)
class SelectImageFragment constructor(
    private val glide: RequestManager,
) : Hilt_SelectImageFragment(R.layout.fragment_select_image),
    ImageSelectedAdapter.Interaction, ItemImageMoveCallback.ItemTouchHelperCallback,
    FolderSelectAdapter.Interaction, ImageGalleryAdapter.Interaction {

    private val viewModel: SelectImageViewModel by viewModels()
    internal val imageManager: ImageManagerViewModel by viewModels()

    private val args: SelectImageFragmentArgs by navArgs()
    /**
     * Read lazily because navigation arguments can only be read once the fragment holds its
     * arguments.
     */
    private val selectType by lazy { args.selectType }
    private val lastIndex by lazy { args.lastIndex }

    val imageSelectedAdapter by lazy { ImageSelectedAdapter(glide, this@SelectImageFragment) }
    val folderAdapter by lazy { FolderSelectAdapter(this@SelectImageFragment) }
    val imageGalleryAdapter by lazy { ImageGalleryAdapter(glide, this@SelectImageFragment, selectType) }

    /**
     * Index in the folder list, where position 0 is the "all" folder added by the folders
     * observer, so the starting value of 0 matches the starting folder id.
     */
    private var lastFolderPosition = 0
    var currentFolderId: Long = SelectImageViewModel.TYPE_FOLDER_ALL
    /**
     * init runs each time the view is created, so this flag limits loading to the first time and
     * keeps the chosen folder when the user returns to this screen.
     */
    var isFirstStart = true
    private var lastFolderName = ""
    /**
     * Set just before an image is deselected, so the next selectedImages emission does not scroll
     * the strip to its end; the observer clears it again.
     */
    var isDeleting = false
    /**
     * Set when opening the preview, so the next image list emission keeps the grid's scroll
     * position instead of jumping to the top.
     */
    var isNavigated = false
    /**
     * Used only in TYPE_CHANGE_IMAGE mode, where it holds the single chosen image.
     */
    var currentSelectImage: ImageGallery? = null

    override fun screenName(): String = "Gallery_view"

    override fun init(view: View) {
        logEvent("Gallery_show")

        // The first-start values are also shown on later view creations, because lastFolderName
        // keeps its value.
        if (isFirstStart) {
            viewModel.loadFolders()
            viewModel.loadImages(currentFolderId)
            isFirstStart = false
            lastFolderName = getString(R.string.all_photos)
        }

        initListener()
        initRvImageSelected()
        initRvFolder()
        initRvImageGallery()

        if (selectType == TYPE_CHANGE_IMAGE) {
            tvSelectToConvert.text = getString(R.string.select_an_image)
        }

        tvFolderName.text = lastFolderName
        stateChangeListener.showBanner()
    }

    private fun initListener() {
        btnTbCloseGallery.setPreventDoubleClickScaleView {
            logEvent("Gallery_Back_Tap")
            findNavController().popBackStack()
        }

        viewHideFolder.setPreventDoubleClick {
            showFolder(false)
        }

        btnSelectFolder.setPreventDoubleClickScaleView {
            // The dim overlay's visibility serves as the open or closed state of the folder panel.
            showFolder(!viewHideFolder.isShow())
        }

        tvDeselect.setPreventDoubleClickScaleView {
            logEvent("Gallery_DeSellect_Tap")
            // Both the shared selection and the adapter's own flags are cleared, so the grid does
            // not keep stale check marks.
            imageManager.clearSelectedImages()
            showSelectedImage(false)
            imageGalleryAdapter.clearSelectedImages()
        }

        ivNext.setPreventDoubleClickScaleView {
            logParams("Gallery_Next_Param") {
                param("Pic_check", imageManager.getCurrentSelectedImages().size.toLong())
                param("Folder_check", lastFolderName)
            }
            nextFragment()
        }
    }

    private fun nextFragment() {
        if (selectType == TYPE_NORMAL) {
            isNavigated = true
            // Each selected image is copied into an ImagePreview before it is passed to the
            // preview screen.
            val list = imageManager.getCurrentSelectedImages().map { ImagePreview(it.copy()) }.toTypedArray()
            safeNav(
                R.id.selectImageFragment,
                SelectImageFragmentDirections.actionSelectImageFragmentToAllPreviewFragment(list),
            )
        } else if (selectType == TYPE_ADD_MORE_IMAGE && lastIndex != -1) {
            commonViewModel.submitListImageAdded(lastIndex, imageManager.getCurrentSelectedImages().map { ImagePreview(it.copy()) })
            findNavController().popBackStack()
        } else if (selectType == TYPE_CHANGE_IMAGE) {
            // If no image has been chosen yet, the screen stays open.
            currentSelectImage?.let {
                commonViewModel.imageChanged = ImagePreview(it.copy())
                findNavController().popBackStack()
            }
        }
    }

    private fun showSelectedImage(isShow: Boolean) {
        // ivNext visibility acts as the current state, so repeated calls with the same value
        // change nothing. In change-image mode the selected strip stays hidden and the grid margin
        // is not reset.
        if (isShow && ivNext.isGone()) {
            if (selectType != TYPE_CHANGE_IMAGE) {
                cvSelected.show()
                (rvImage.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
            }
            tvSelectToConvert.gone()
            ivNext.show()
        } else if (!isShow && ivNext.isShow()) {
            cvSelected.gone()
            ivNext.gone()
            tvSelectToConvert.show()
            (rvImage.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, convertDpToPx(48))
        }
    }

    private fun showFolder(isShow: Boolean) {
        if (!isShow) {
            cvFolder.animate().alpha(0f).translationY(-15f).setDuration(200)
            cvFolder.gone()
            viewHideFolder.gone()
        } else {
            cvFolder.show()
            viewHideFolder.show()
            cvFolder.animate().alpha(1f).translationY(0f).setDuration(200)
        }
    }

    override fun subscribeObserver(view: View) {
        viewModel.images.observe(viewLifecycleOwner) { list ->
            imageManager.updateListWithSelectedImages(list) {
                imageGalleryAdapter.submitList(it)
                // Returning from the preview screen keeps the current scroll position
                if (!isNavigated) Handler(Looper.getMainLooper()).safeDelay(200) { rvImage?.scrollToPosition(0) }
                // Cleared so that only the first emission after returning keeps the scroll
                // position.
                isNavigated = false
            }
        }

        viewModel.folders.observe(viewLifecycleOwner) { folders ->
            val newList = ArrayList(folders)
            // The "all" folder is put first, and each entry is marked by comparing its id with
            // currentFolderId.
            newList.add(0, FolderGallery.getFolderAll(context))
            newList.forEach { it.isSelected = it.id == currentFolderId }
            folderAdapter.submitList(newList)
        }

        imageManager.selectedImages.observe(viewLifecycleOwner) { list ->
            imageSelectedAdapter.submitList(list)
            showSelectedImage(list.isNotEmpty())
            tvSelectedSize?.text = getString(R.string.selected) + " " + list.size
            try {
                // Scrolls the strip to the newest image, except when the change came from a
                // deletion.
                if (imageSelectedAdapter.itemCount > 0 && !isDeleting)
                    rvImageSelected?.smoothScrollToPosition(imageSelectedAdapter.itemCount - 1)
                updateImageGalleryUI()
                isDeleting = false
            } catch (e: Exception) {
                isDeleting = false
                Log.e(TAG, "subscribeObserver: $e")
            }
        }
    }

    /**
     * Re-marks grid items from the current selection, then refreshes every row with a payload, so
     * only the selection info is rebound.
     */
    private fun updateImageGalleryUI() {
        imageManager.updateListWithSelectedImages(imageGalleryAdapter.currentList) {
            imageGalleryAdapter.notifyItemRangeChanged(
                0, imageGalleryAdapter.itemCount, ImageGalleryAdapter.InfoMessageChanged()
            )
        }
    }

    /**
     * The matching grid item is unflagged directly, because the strip item may not be the same
     * object.
     */
    override fun onImageSelectedDeleted(position: Int, item: ImageGallery) {
        isDeleting = true
        imageGalleryAdapter.currentList.find { it.id == item.id }?.isSelect = false
        imageManager.toggleSelectedImage(item)
    }

    /**
     * The item is moved by swapping neighbours one by one. For example, moving from 1 to 3 swaps
     * (1,2) then (2,3), and moving from 3 to 1 swaps (3,2) then (2,1).
     */
    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        logEvent("Gallery_ChangePosition_Tap")
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                imageManager.swapSelectedImage(i, i + 1)
                imageSelectedAdapter.notifyItemChanged(i, AllImagePreviewAdapter.InfoMessageChanged())
                imageSelectedAdapter.notifyItemChanged(
                    i + 1, AllImagePreviewAdapter.InfoMessageChanged()
                )
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                imageManager.swapSelectedImage(i, i - 1)
                imageSelectedAdapter.notifyItemChanged(i, AllImagePreviewAdapter.InfoMessageChanged())
                imageSelectedAdapter.notifyItemChanged(
                    i - 1, AllImagePreviewAdapter.InfoMessageChanged()
                )
            }
        }
        // One move notification animates the drag, after each position has already been refreshed
        // with a payload.
        imageSelectedAdapter.notifyItemMoved(fromPosition, toPosition)
        updateImageGalleryUI()
    }

    override fun onFolderSelected(position: Int, item: FolderGallery) {
        // Tapping the folder that is already selected only closes the panel.
        if (lastFolderPosition != position) {
            lastFolderName = item.name
            currentFolderId = item.id
            viewModel.loadImages(item.id)

            // Clears the old highlight through the stored index before the new position is saved.
            folderAdapter.currentList[lastFolderPosition].isSelected = false
            item.isSelected = true
            folderAdapter.notifyItemChanged(position)
            folderAdapter.notifyItemChanged(lastFolderPosition)
            lastFolderPosition = position

            tvFolderName.text = item.name
            // The short delay lets the highlight change show before the panel closes.
            Handler(Looper.getMainLooper()).safeDelay(250) { showFolder(false) }
        } else {
            showFolder(false)
        }
    }

    override fun onImageGallerySelected(position: Int, item: ImageGallery) {
        // Change mode allows one image only, so the earlier choice is cleared and unflagged before
        // the new one is toggled.
        if (selectType == TYPE_CHANGE_IMAGE) {
            imageManager.clearSelectedImages()
            this.currentSelectImage?.isSelect = false
            this.currentSelectImage = item
        }
        Log.d(TAG, "onImageGallerySelected: $item")
        // A tap on an image that is already selected deselects it, so the strip must not scroll.
        if (item.isSelect) isDeleting = true
        imageManager.toggleSelectedImage(item)
    }


    companion object {

        /**
         * Values of the selectType navigation argument that decide what nextFragment does.
         */
        const val TYPE_NORMAL = 0
        const val TYPE_ADD_MORE_IMAGE = 1
        const val TYPE_CHANGE_IMAGE = 2
        private const val TAG = "AppDebugSelectImage"
    }
}
