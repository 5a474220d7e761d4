/*
 * Screen for arranging the pages before conversion. On first creation it loads the navigation
 * argument's images into the activity-scoped PreviewViewModel. Each time the view is built, it
 * first merges in images returned from the select screen and then sets up the grid. A tap opens
 * the detail slider at that index. A long press enters select mode, where taps toggle choices held
 * in the view model.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.RequestManager
import dagger.hilt.android.AndroidEntryPoint
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter.AllImagePreviewAdapter
import ralretia.tech.pdfconverter.framework.presentation.preview.common.PreviewViewModel
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogBack
import ralretia.tech.pdfconverter.util.PrefUtil

/**
 * The images to convert, one numbered page each, in a grid of 3 columns (portrait) or 2
 * (landscape). The list lives in the activity's PreviewViewModel, which the slider and the edit
 * screen read too; images picked by "add more" and "change image" come back through
 * CommonViewModel.
 */
@AndroidEntryPoint(BaseFragment::class)
class AllPreviewFragment(
    private val glide: RequestManager,
    val prefUtil: PrefUtil
) : Hilt_AllPreviewFragment(R.layout.fragment_all_preview), AllImagePreviewAdapter.Interaction {

    private val args: AllPreviewFragmentArgs by navArgs()
    /**
     * Scoped to the activity, so the list survives a trip to the detail screen and back.
     */
    val previewViewModel: PreviewViewModel by activityViewModels()

    /**
     * Built on first use with the orientation stored at that moment.
     */
    val allImagePreviewAdapter by lazy {
        AllImagePreviewAdapter(glide, this@AllPreviewFragment, prefUtil.orientation)
    }
    var gridLayoutManager: GridLayoutManager? = null

    /** Set for a while after a conversion so back, add-more and orientation taps are ignored. */
    var isClickConvert = false

    /** True while the select mode entered by a long press is shown; a tap then chooses. */
    var isSelectMode = false

    /** The image chosen last in select mode, the one "change image" replaces. */
    var currentImagePreview: ImagePreview? = null

    override fun screenName(): String? {
        return "Allimageview"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picked images replace whatever an earlier visit left in the shared view model; they
        // still carry the picker's isSelect, which means "chosen" here.
        if (savedInstanceState == null) {
            // Skipped on recreation, so changes already made in the view model are not overwritten
            // by the original arguments.
            args.listImage.forEach { it.imageGallery.isSelect = false }
            previewViewModel.submitNewListImage(args.listImage.toList())
        }
        // Bound to this fragment's lifecycle, so the callback goes away with the fragment. While
        // isClickConvert is set, a back press does nothing.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            if (!isClickConvert) {
                onBackPressed()
            }
        }
    }

    override fun init(view: View) {
        // Runs first so that images returned from the select screen are in the list before the
        // grid and the counts are set up.
        takeImagesFromSelect()
        initRvImage()
        initListener()
        updateUIOrientation()
        showSelectLayout(false)
        updateSelectedUI()
        stateChangeListener.showBanner()
    }

    /**
     * Added images follow the last page (SelectImage has already shifted their indices); a changed
     * image takes the place and the number of the one it replaces.
     */
    private fun takeImagesFromSelect() {
        if (commonViewModel.listImageAdded.isNotEmpty()) {
            commonViewModel.listImageAdded.forEach { it.imageGallery.isSelect = false }
            previewViewModel.addImages(commonViewModel.listImageAdded)
        }
        // Matched by identity, not equals: the data class compares fields, so an equal copy
        // elsewhere in the list would be matched instead.
        commonViewModel.imageChanged?.let { newImage ->
            val index = previewViewModel.listImage.indexOfFirst { it === currentImagePreview }
            // The index is -1 when nothing was chosen or the chosen image is no longer in the
            // list, and the new image is then dropped.
            if (index != -1) {
                newImage.imageGallery.isSelect = false
                // Keeping the old index keeps the replaced image's page number.
                newImage.imageGallery.index = previewViewModel.listImage[index].imageGallery.index
                previewViewModel.listImage[index] = newImage
            }
        }
        // Cleared so the same additions are not applied again the next time the view is built.
        commonViewModel.clearImage()
        currentImagePreview = null
    }

    override fun subscribeObserver(view: View) {
    }

    fun onBackPressed() {
        // Confirming pops back, and the empty lambda makes cancel do nothing.
        context?.showDialogBack({
            findNavController().popBackStack()
        }, {}, lifecycle)
    }

    override fun onImagePreviewSelected(position: Int, item: ImagePreview) {
        if (isSelectMode) {
            onImagePreviewChoose(position, item)
            return
        }
        // indexOf uses data-class equality, so the index of the first equal entry is what goes to
        // the detail screen.
        val index = previewViewModel.listImage.indexOf(item)
        if (index != -1) {
            safeNav(
                R.id.allPreviewFragment,
                AllPreviewFragmentDirections.actionAllPreviewFragmentToPreviewDetailFragment(index)
            )
        }
    }

    override fun onImagePreviewChoose(position: Int, item: ImagePreview) {
        // The view model's chosen list follows this toggle, and its last entry becomes the target
        // of change image.
        item.imageGallery.isSelect = !item.imageGallery.isSelect
        if (item.imageGallery.isSelect) {
            previewViewModel.addImageChose(item)
        } else {
            previewViewModel.removeImageChose(item)
        }
        currentImagePreview = previewViewModel.lastImageChose
        val index = previewViewModel.listImage.indexOf(item)
        if (index != -1) {
            // The payload lets the adapter rebind only the chosen state instead of the whole item.
            allImagePreviewAdapter.notifyItemChanged(index, AllImagePreviewAdapter.InfoMessageChanged())
        }
        updateSelectedUI()
    }

    override fun onLongImagePreviewSelected(position: Int, item: ImagePreview) {
        // Earlier choices are cleared, and the pressed image is not chosen until it is tapped.
        previewViewModel.clearListImageChose()
        showSelectLayout(true)
        isSelectMode = true
        allImagePreviewAdapter.modeSelect = true
        updateSelectedUI()
    }
}
