/*
 * Extension functions on PdfConvertedFragment wire up the converted-PDF screen: the toolbar menu,
 * the remove-ads button, back navigation, grid span changes and a menu of actions for each file.
 * Choices made in the sort and view-as dialogs are saved to prefUtil and then posted as EventBus
 * events, so whatever subscribes to Events.SortPDF and Events.UpDateListView applies them. File
 * actions first change the file on disk and the stored record through actionPdfViewModel, then
 * reload the list by calling viewModel.getAllPdfConverted in its completion callback. onClick
 * needs the fragment's view to exist, because it calls requireView and uses viewLifecycleOwner.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import android.widget.ImageView
import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.ralretia.ads.AdsController
import java.io.File
import org.greenrobot.eventbus.EventBus
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.model.Events
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogDelete
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogFileDetail
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogMenuBottom
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogMenuMoreBottom
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogNotExists
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogRename
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogSort
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogViewAs
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.ShareUtils
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

fun PdfConvertedFragment.onClick() {
    requireView().findViewById<ImageView>(R.id.ivMenu).setOnClickListener {
        logEvent("PDFconverted_Menu_Tap")
        context?.showDialogMenuBottom(
            isView = prefUtil.viewAs,
            onClose = {
            },
            onSortBy = {
                logEvent("Menu_Sortby_Tap")
                logEvent("Sortby_Show")
                context?.showDialogSort(
                    sortBy = prefUtil.sortBy,
                    onApplySort = { sortedBy ->
                        val tracking = when (sortedBy) {
                            // Maps the stored sort constant to an analytics label. A value
                            // matching none of the four constants logs an empty label, but it is
                            // still saved and broadcast below.
                            PrefUtil.DATE_CREATED -> "DateCreated"
                            PrefUtil.DATE_MODIFIED -> "Datemodified"
                            PrefUtil.NAME -> "Name"
                            PrefUtil.SIZE -> "Size"
                            else -> ""
                        }
                        logParams("Sortby_Param") {
                            param("Sort_Done", tracking)
                        }
                        prefUtil.sortBy = sortedBy
                        EventBus.getDefault().post(Events.SortPDF())
                    },
                    onCancel = {},
                    lifecycle = lifecycle
                )
            },
            onViewAs = {
                logEvent("Menu_ViewAs_Tap")
                logEvent("ViewAs_Show")
                context?.showDialogViewAs(
                    isView = prefUtil.viewAs,
                    onApplyViewAs = { viewAs ->
                        if (!viewAs) {
                            logParams("ViewAs_Param") {
                                param("View_Check", "2columns")
                            }
                            // Dialog's false means two columns was picked, the same meaning as
                            // prefUtil.viewAs (true means list, shown with span 1).
                            prefUtil.viewAs = false
                            // The event carries the same flag that was just stored, so the
                            // subscriber and the saved preference agree.
                            EventBus.getDefault().post(Events.UpDateListView(false))
                        } else {
                            logParams("ViewAs_Param") {
                                param("View_Check", "List")
                            }
                            prefUtil.viewAs = true
                            EventBus.getDefault().post(Events.UpDateListView(true))
                        }
                    },
                    onCancel = {},
                    lifecycle = lifecycle
                )
            },
            lifecycle = lifecycle
        )
    }
    // Premium users get the button hidden. The click listener below is still attached, but a view
    // that is gone receives no taps.
    if (AdsController.instance.isPremium()) {
        requireView().findViewById<LottieAnimationView>(R.id.ivRemoveAdPdf)
            .gone()
    }
    requireView().findViewById<LottieAnimationView>(R.id.ivRemoveAdPdf)
        .setPreventDoubleClick(1000) {
            gotoRemoveAds(
                R.id.convertedMainFragment, ConvertedMainFragmentDirections
                    .actionConvertedMainFragmentToRemoveAdsFrag(null, "")
            )
        }
    requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClick(300) {
        // With inclusive set to false, everything above homeFragment is popped and homeFragment
        // stays as the visible destination.
        findNavController().popBackStack(R.id.homeFragment, false)
    }
    // Tied to the view's lifecycle, so the callback goes away with the view. System back
    // matches the toolbar back.
    activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, true) {
        findNavController().popBackStack(R.id.homeFragment, false)
    }
}

/**
 * Does nothing when the layout manager is null or already has the requested span, so the adapter
 * is not told again. For example, with a current span of 2 and a request for 1, both the layout
 * manager and the adapter are set to 1.
 */
fun PdfConvertedFragment.setGridSpan(spanCount: Int) {
    layoutManager?.let {
        if (it.spanCount == spanCount) return
        it.spanCount = spanCount
        pdfConvertedAdapter.setSpanCount(spanCount)
    }
}

fun PdfConvertedFragment.showDialogMenuMoreBottom(
    pdfConverted: PdfConverted,
    position: Int
) {
    // Every action runs only while the fragment has a context, so nothing is shown after it
    // detaches.
    context?.showDialogMenuMoreBottom(onRename = {
        logParams("PDFconverted_FileMenu_Param") {
            param("Menu_Check", "Rename")
        }
        context?.showDialogRename(
            oldName = pdfConverted.name, onDone = { newName ->
                if (newName == pdfConverted.name) {
                    // An unchanged name ends the rename here, without touching the disk or the
                    // record.
                    return@showDialogRename
                }
                val oldNameFile = pdfConverted.name + ".pdf"
                val newNameFile = getUniqueNameFile(newName)
                val oldFile = File(pdfExportViewModel.savedPath, oldNameFile)
                val newFile = File(pdfExportViewModel.savedPath, newNameFile + ".pdf")
                if (oldFile.exists()) {
                    // If the rename on disk fails, the record is left alone, so the stored name
                    // and path still point at the existing file.
                    if (!oldFile.renameTo(newFile)) return@showDialogRename
                    // The record gets the new name without its extension and the new absolute
                    // path. The list is reloaded only once the update completes.
                    actionPdfViewModel.renamePdf(pdfConverted.id, newNameFile, newFile.absolutePath) {
                        viewModel.getAllPdfConverted()
                    }
                } else {
                    // When the file is already gone, the user is offered removal of the stale
                    // record. There is no file left to rename or delete.
                    context?.showDialogNotExists({
                        actionPdfViewModel.deleteConverted(pdfConverted) {
                            viewModel.getAllPdfConverted()
                        }
                    }, lifecycle = lifecycle)
                }
            },
            onCancel = {},
            lifecycle = lifecycle
        )
    }, onShare = {
        logParams("PDFconverted_FileMenu_Param") {
            param("Menu_Check", "Share")
        }
        activity?.let { ShareUtils.share(it, pdfConverted.path) }
    }, onDelete = {
        logParams("PDFconverted_FileMenu_Param") {
            param("Menu_Check", "Delete")
        }
        context?.showDialogDelete(
            {
                // The record is deleted first. The file is removed and the list reloaded only
                // inside the completion callback, so both happen after the database change.
                actionPdfViewModel.deleteConverted(pdfConverted) {
                    removeFile(pdfConverted.path)
                    viewModel.getAllPdfConverted()
                }
            },
            {}, lifecycle = lifecycle
        )
    }, onDetail = {
        logParams("PDFconverted_FileMenu_Param") {
            param("Menu_Check", "filedetail")
        }
        context?.showDialogFileDetail(
            pdfConverted = pdfConverted,
            onClose = {},
            lifecycle = lifecycle
        )
    }, lifecycle = lifecycle)
}

/**
 * A path with no file is ignored, and the result of delete is not checked, so a failed delete goes
 * unreported.
 */
fun PdfConvertedFragment.removeFile(filePath: String) {
    val file = File(filePath)
    if (file.exists()) {
        file.delete()
    }
}
