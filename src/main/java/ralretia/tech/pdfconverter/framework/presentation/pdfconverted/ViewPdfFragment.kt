/*
 * Lists the device PDFs that MainActivity finds, sorted by the order stored in PrefUtil, as a list
 * or a grid through PdfConvertedAdapter. EventBus events change the span or trigger a new query.
 * The subscription lives only between onStart and onStop, so events posted while the fragment is
 * stopped are missed.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.adapter.PdfConvertedAdapter
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.model.Events
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.WrapContentGridLayoutManager
import ralretia.tech.pdfconverter.util.sortPdf

/**
 * Lists the PDFs that MediaStore knows on the device, with the thumbnails MainActivity.getAllBitMap
 * made; a tap opens one in the reader. View-as and sort follow the converted list's events.
 */
class ViewPdfFragment(
    private val glide: RequestManager,
    val prefUtil: PrefUtil
) : BaseFragment(R.layout.fragment_view_pdf) {

    /**
     * Kept so onViewAsChanged can change the span of the live grid; null until init runs.
     */
    var layoutManager: GridLayoutManager? = null

    val viewPdfAdapter: PdfConvertedAdapter by lazy {
        // isDevice true makes the adapter take thumbnails from the bitmap map and hide the more
        // button. viewAs true means one column, false two. The more callback is a no-op because
        // device rows show no menu.
        PdfConvertedAdapter(true, if (prefUtil.viewAs) 1 else 2, glide, { _, _ -> }, {
            // The shared flag is set before navigating, so it is already false when the preview
            // opens.
            Constants.fromCoverted = false
            safeNav(
                R.id.convertedMainFragment,
                ConvertedMainFragmentDirections.actionConvertedMainFragmentToPreviewPdfFragment(it)
            )
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewAsChanged(event: Events.UpDateListView) {
        // Both the layout manager and the adapter must change. The adapter's view type is the
        // span, so rows re-inflate with the row or grid layout.
        val span = if (event.asList) 1 else 2
        layoutManager?.spanCount = span
        viewPdfAdapter.setSpanCount(span)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSortChanged(event: Events.SortPDF) {
        // Queries the device again rather than resorting the list already shown.
        loadPdfs()
    }

    override fun onStart() {
        super.onStart()
        // The check avoids EventBus's error when the same subscriber registers twice, since
        // onStart can run again without a matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun init(view: View) {
        layoutManager = WrapContentGridLayoutManager(context, if (prefUtil.viewAs) 1 else 2)
        view.findViewById<RecyclerView>(R.id.rcvViewPdf).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rcvViewPdf).adapter = viewPdfAdapter
        loadPdfs()
    }

    private fun loadPdfs() {
        // Needs the host to be MainActivity and the view to exist. The empty label shows only when
        // the query returns nothing.
        val pdfs = prefUtil.sortPdf((requireActivity() as MainActivity).queryPdfFilesFromDevice())
        viewPdfAdapter.submitList(pdfs)
        requireView().findViewById<TextView>(R.id.tvEmptyDevice).visibility =
            if (pdfs.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun subscribeObserver(view: View) {}

    override fun screenName(): String? = null
}
