/*
 * Shows the user's converted PDFs as a list or grid in a RecyclerView and keeps that view in step
 * with the view model and with bus events. init picks the column count from prefUtil.viewAs,
 * attaches the layout manager and the lazily built adapter, then asks the view model to load.
 * subscribeObserver sorts each list it receives before submitting it and toggles the empty-state
 * text. Between onStart and onStop the fragment is on the EventBus, so view-mode and sort events
 * reach it only while it is started.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.ralretia.ads.AdsController

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.business.domain.ProPdfDocument
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.adapter.PdfConvertedAdapter
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.model.Events
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogNotExists
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.sortPdf
import ralretia.tech.pdfconverter.util.WrapContentGridLayoutManager

@AndroidEntryPoint(BaseFragment::class)
class PdfConvertedFragment(
    private val glide: RequestManager,
    val prefUtil: PrefUtil,
) : Hilt_PdfConvertedFragment(R.layout.fragment_pdf_converted) {


    val viewModel: PdfConvertedViewModel by viewModels()
    var layoutManager: GridLayoutManager? = null
    var bitmap: Bitmap? = null
    var bitmapList = ArrayList<Bitmap>()

    /**
     * The adapter is built on first access, in init, so prefUtil.viewAs is read at that moment:
     * true gives one column, false gives two. The first callback opens the bottom menu for a PDF;
     * the second opens the tapped file.
     */
    val pdfConvertedAdapter: PdfConvertedAdapter by lazy {
        PdfConvertedAdapter (
            false,
            if (prefUtil.viewAs) 1 else 2,
            glide,
            { pdf, position ->
                showDialogMenuMoreBottom(pdf, position)
            },
            {
                // Tapping a file opens the preview only if the file is still at its path.
                // Otherwise, when the dialog closes, the stored record is deleted and the list is
                // reloaded after the deletion completes.
                if (File(it.path).exists()) {
                    Constants.fromCoverted = true
                    safeNav(
                        R.id.convertedMainFragment,
                        ConvertedMainFragmentDirections.actionConvertedMainFragmentToPreviewPdfFragment(
                            it
                        )
                    )
                } else {
                    // If the fragment is no longer attached, context is null and no dialog is
                    // shown.
                    context?.showDialogNotExists(
                        onClose = {
                            actionPdfViewModel.deleteConverted(it,
                                onComplete = {
                                    viewModel.getAllPdfConverted()
                                }
                            )
                        }, lifecycle = lifecycle
                    )

                }
            })
    }

    /**
     * MAIN delivery runs the handler on the UI thread, so the layout can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewAsChanged(event: Events.UpDateListView) {
        if (event.asList) {
            setGridSpan(1)
        } else {
            setGridSpan(2)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSortChanged(event: Events.SortPDF) {
        // Reloading triggers the allPdf observer, which applies the current sort order from
        // prefUtil.
        viewModel.getAllPdfConverted()
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if an already registered subscriber registers again, so the check keeps
        // a repeated onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // This pairs with registration in onStart, so no events arrive while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this)
    }

    /**
     * This only builds the manager; init attaches it to the RecyclerView.
     */
    private fun setGridLayout(column: Int) {
        layoutManager = WrapContentGridLayoutManager(
            context,
            column
        )
    }

    @SuppressLint("SuspiciousIndentation")
    fun generateImageFromPdf(pdfUri: Uri?) {
        val pdfiumCore = PdfiumCore(requireContext())
        var fd: ParcelFileDescriptor? = null
        var pdfDocument: PdfDocument? = null
        try {
            // A null uri or descriptor throws here, and the catch below swallows it, as it does
            // any later failure. In that case bitmap is cleared.
            fd = requireContext().contentResolver.openFileDescriptor(pdfUri!!, "r")!!
            pdfDocument = pdfiumCore.newDocument(fd)
            // Only page 0 is opened and rendered. Its size in points is used directly as the
            // bitmap's pixel size.
            pdfiumCore.openPage(pdfDocument, 0)
            val width = pdfiumCore.getPageWidthPoint(pdfDocument, 0)
            val height = pdfiumCore.getPageHeightPoint(pdfDocument, 0)
            val pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            pdfiumCore.renderPageBitmap(pdfDocument, pageBitmap, 0, 0, 0, width, height)
            bitmap = pageBitmap
        } catch (e: Exception) {
            bitmap = null
        } finally {
            // closeDocument closes the descriptor too
            if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument) else fd?.close()
        }
    }


    private fun queryFilesFromDevice(): MutableList<ProPdfDocument> {
        var listPdfFile = mutableListOf<ProPdfDocument>()
        val uri: Uri = MediaStore.Files.getContentUri("external")
        val projection: Array<String> =
            arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns._ID)
        val mimeType: String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")
        val res: Array<String> = arrayOf(mimeType!!)
        // Column indexes in the loop follow the projection order: path, size, date added, id. The
        // selection matches only rows whose MIME type maps from the pdf extension, and a null
        // result from getMimeTypeFromExtension throws at mimeType!!.
        val cursor: Cursor? = requireContext().contentResolver.query(uri, projection, "mime_type=?", res, null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path: String = cursor.getString(0)
                val size = cursor.getLong(1)
                // DATE_ADDED is stored in seconds, so it is scaled to milliseconds; for example, 5
                // becomes 5000.
                val date_added = cursor.getLong(2)*1000
                val id = cursor.getLong(3).toString()
                val lastIndexOfSlash = path.lastIndexOf("/")
                // The file name is taken after the last slash, so /a/b/c.pdf gives c.pdf. A path
                // with no slash gives -1 + 1 = 0, which keeps the whole path.
                val fileName = path.substring(lastIndexOfSlash + 1)
                listPdfFile.add(ProPdfDocument(id,fileName,path,size,date_added,date_added,false,false))
            }
            cursor.close()
        }else{
            Log.e("AppDebug", "queryFilesFromDevice: cursor null" )
        }
        return listPdfFile
    }
    override fun init(view: View) {
        logEvent("PDFconverted_Show")
        setGridLayout(
            if(prefUtil.viewAs){
               1
            }else{
                2
            }
        )
        // The manager must already be set by setGridLayout above, or the RecyclerView would get
        // null.
        requireView().findViewById<RecyclerView>(R.id.rcvPdfConverted).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rcvPdfConverted).adapter = pdfConvertedAdapter
        onClick()

        viewModel.getAllPdfConverted()
        LayoutInflater.from(context).inflate(R.layout.layout_ads_converted,null)

        AdsController.getInstance().setPriority("Converted", "google")
    }

    override fun subscribeObserver(view: View) {
        viewModel.allPdf.observe(viewLifecycleOwner, object : Observer<DataState<List<PdfConverted>?>>{
            override fun onChanged(dataState: DataState<List<PdfConverted>?>) {
               // A list is handled only when getData yields one from the state; a null result
               // leaves the adapter and empty view as they were.
               getData(dataState)?.let {
                   Log.d("APPPP", "subscribeObserver: ${it.size}")
                   pdfConvertedAdapter.submitList(prefUtil.sortPdf(it))
                   // Emptiness is checked on the unsorted list; sorting does not change its size.
                   if (it.isEmpty()) {
                       requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
                   }else{
                       requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
                   }
               }
            }
        })
    }

    override fun screenName(): String {
        return "PDFconverted_view"
    }

}
