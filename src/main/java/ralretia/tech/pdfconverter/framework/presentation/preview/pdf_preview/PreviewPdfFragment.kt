/*
 * Shows one converted PDF, received through navigation arguments, in a PDFView. init wires the
 * back and menu buttons and shows the file name. It then loads the file at pdfConverted.path with
 * its stored password, starting on the first page with 10 spacing between pages and a scroll
 * handle. The fragment registers itself as the page-change, load-complete and page-error listener.
 * Only the page-error listener acts: it shows an error dialog whose callback leaves the screen.
 * init also sets up the "ReadPDF" banner ad, hiding it for premium users. It hides the menu button
 * unless Constants.fromCoverted is set. System back pops the navigation stack.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.pdf_preview

import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.ralretia.ads.AdsController
import java.io.File
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogError
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

class PreviewPdfFragment : BaseFragment(R.layout.fragment_preview_pdf), OnPageChangeListener,
    OnLoadCompleteListener, OnPageErrorListener {

    private val args: PreviewPdfFragmentArgs by navArgs()
    /**
     * Lazy, so the arguments are read on first access, after navigation has supplied them.
     * PreviewPdfEx reads this property for the detail dialog and for sharing.
     */
    val pdfConverted: PdfConverted by lazy { args.PDFCONVERTED }

    override fun screenName(): String {
        return "ReadFile_View"
    }

    override fun subscribeObserver(view: View) {
    }

    override fun init(view: View) {

        logEvent("ReadFile_Show")
        requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClickScaleView(300) {
            logEvent("ReadFile_Back_Tap")
            findNavController().popBackStack()
        }
        requireView().findViewById<ImageView>(R.id.ivMore).setPreventDoubleClickScaleView(300) {
            logEvent("ReadFile_Menu_Tap")
            showMoreMenu()
        }
        requireView().findViewById<TextView>(R.id.tvFileName).text = pdfConverted.name
        val fileOpen = File(pdfConverted.path)
        fileOpen.let {
            // The password comes from the PdfConverted record and is passed on every load.
            requireView().findViewById<PDFView>(R.id.pdfView).fromUri(Uri.fromFile(it)).defaultPage(0)
                .onPageChange(this).enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(DefaultScrollHandle(context)).spacing(10)
                .password(pdfConverted.password).onPageError(this).load()
        }
        // The priority is set before showAdsBanner, which uses the same "ReadPDF" key.
        AdsController.instance.setPriority("ReadPDF", "google")

        showAdsBanner(
            "ReadPDF",
            requireView().findViewById<LinearLayout>(R.id.ad_view_group),
            requireView().findViewById(R.id.flAds)
        )
        // INVISIBLE keeps the button's layout space, so the header layout does not shift, and the
        // button takes no taps.
        if (!Constants.fromCoverted) {
            requireView().findViewById<ImageView>(R.id.ivMore).visibility =
                View.INVISIBLE
        }
        if (AdsController.instance.isPremium) {
            // A null-safe call, so a layout without flAds is skipped.
            requireView().findViewById<FrameLayout>(R.id.flAds)?.gone()
        }

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            Log.e(TAG, "init: adsfasdfja;dsjfaskdf")
            findNavController().popBackStack()
        }
    }

    override fun onPageChanged(page: Int, pageCount: Int) {

    }

    override fun loadComplete(nbPages: Int) {

    }

    /**
     * May be called once for each failing page. t can be null, in which case the log shows "null".
     */
    override fun onPageError(page: Int, t: Throwable?) {
        Log.e(TAG, "onPageError: ${t?.message}")
        // When the fragment is detached there is no context, and no dialog is shown.
        context?.let {
            it.showDialogError({
                findNavController().popBackStack()
            }, lifecycle)
        }
    }

    companion object {
        private const val TAG = "PreviewPdfFragment"
    }
}
