/*
 * Shows the preview list as a swipeable pager, one image per page, with an "n/total" counter that
 * follows the visible page. The path list is mapped once in init from the activity-scoped
 * PreviewViewModel, so it is a snapshot of the list when the screen opened. The start page comes
 * from the navigation argument. Back pops the navigation stack.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.image_preview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.RequestManager
import dagger.hilt.android.AndroidEntryPoint
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.framework.presentation.preview.common.PreviewViewModel
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

/**
 * The images of the arrange screen one page each (the cropped copy where there is one), opened at
 * selectedPosition.
 */
@AndroidEntryPoint(BaseFragment::class)
class PreviewDetailFragment(
    private val glide: RequestManager,
    private val prefUtil: PrefUtil
) : Hilt_PreviewDetailFragment(R.layout.fragment_preview_detail) {

    private val args: PreviewDetailFragmentArgs by navArgs()
    /**
     * Scoped to the activity, so other fragments of that activity that ask for PreviewViewModel
     * the same way share this instance and its list.
     */
    private val previewViewModel: PreviewViewModel by activityViewModels()

    override fun screenName(): String? {
        return "Preview_Image"
    }

    override fun init(view: View) {
        // A cropped path is used when there is one, else the gallery original. map builds a new
        // list, so later changes to listImage do not reach this pager.
        val listPath = previewViewModel.listImage.map { it.imagePathCrop ?: it.imageGallery.originPath }
        val tvIndex = view.findViewById<TextView>(R.id.tvIndex)
        view.findViewById<ViewPager>(R.id.vpSlider).apply {
            adapter = SliderPagerAdapter(listPath, prefUtil, glide)
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Positions are zero-based and the label is one-based: position 0 of 5 reads
                    // "1/5".
                    tvIndex.text = "${position + 1}/${listPath.size}"
                }
            })
            // ViewPager clamps an out-of-range item to the last page, so the label below reads
            // currentItem back instead of using args. The label is also written by hand, because
            // the listener is only relied on for later page changes.
            currentItem = args.selectedPosition
            tvIndex.text = "${currentItem + 1}/${listPath.size}"
        }
        view.findViewById<ImageView>(R.id.ivBack).setPreventDoubleClickScaleView {
            findNavController().popBackStack()
        }
        stateChangeListener.showBanner()
    }

    override fun subscribeObserver(view: View) {
    }
}
