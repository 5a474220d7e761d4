/*
 * Wires the all-image preview screen's buttons to actions as extension functions on
 * AllPreviewFragment, which share the fragment's previewViewModel, allImagePreviewAdapter and
 * isClickConvert flag. Back, add-more and orientation taps are ignored while isClickConvert is
 * true. Converting runs from a naming dialog to exportPdf, which logs the settings, shows a
 * progress dialog, exports, saves a record, shows an interstitial ad and then opens the done
 * screen. Selection actions (edit, change, delete, select all, close) clear the chosen list or
 * turn off the adapter's select mode before they navigate or redraw.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.test.dialognew.DialogLib
import com.ralretia.ads.AdsController
import java.io.File
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.select_image.SelectImageFragment
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogConvert
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogDelete
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogExport
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogReportBug
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.safeDelay
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

/**
 * Must run while the fragment has a view, since every lookup goes through requireView(), which
 * throws when there is none.
 */
fun AllPreviewFragment.initListener() {
    requireView().findViewById<ImageView>(R.id.ivBack).setPreventDoubleClickScaleView {
        logEvent("Allimageview_Back_Tap")
       // isClickConvert is set true for 10 seconds after a successful conversion, so back taps in
       // that window do nothing.
       if(!isClickConvert){
           onBackPressed()
       }
    }
    requireView().findViewById<TextView>(R.id.tvAddMoreImage).setPreventDoubleClickScaleView{
        if(!isClickConvert){
            addMoreImage()
        }
    }
    requireView().findViewById<TextView>(R.id.tvOrientation).setPreventDoubleClickScaleView {
      if(!isClickConvert){
          showDialogOrientation()
      }
    }
    // The selection-bar buttons from here down are not gated by isClickConvert.
    requireView().findViewById<ImageView>(R.id.ivCloseSelect).setPreventDoubleClickScaleView{
        logEvent("Select_cancel_Tap")
        closeSelect()
    }
    requireView().findViewById<TextView>(R.id.tvDelete).setPreventDoubleClickScaleView{
        delete()
    }
    requireView().findViewById<TextView>(R.id.tvEdit).setPreventDoubleClickScaleView{
        logEvent("Select_Edit_Tap")
        edit()
    }
    requireView().findViewById<TextView>(R.id.tvChangeImage).setPreventDoubleClickScaleView {
         logEvent("Select_ChangeImage_Tap")
        changeImage()
    }
    requireView().findViewById<TextView>(R.id.tvSelectAll).setPreventDoubleClickScaleView {
        toggleSelectAll()
    }
    requireView().findViewById<TextView>(R.id.tvConvertToPdf).setPreventDoubleClickScaleView {
        logEvent("Allimageview_Convert_Tap")
        showConvertDialog()

    }
}
/**
 * Logs two events per conversion attempt: the chosen settings, and a "Show" status that exportPdf
 * later follows with "Success" or "Failed" under the same event name.
 */
private fun AllPreviewFragment.logFirebase(password:String,quality:Int){
    logParams("ConvertToPdf_Param"){
        // Vertical is logged as "Potrait"; any other value is logged as "Landscape".
        param("Orientation",if (prefUtil.orientation==PrefUtil.ORIENTATION_VERTICAL) "Potrait" else "Landscape")
        param("Filenumber",previewViewModel.listImage.size.toLong())
        // Only the empty string counts as no password.
        param("Pass",if (password=="") "No" else "Yes")
        // Any quality other than the medium and low constants is logged as "High".
        param("Compressing",if (quality==Constants.QUALITY_MEDIUM) "Medium" else if(quality == Constants.QUALITY_LOW)"Low" else "High")
    }
    logParams("ConvertToPdf_Converting_Param"){
        param("Convert_Check","Show")
    }
}
/**
 * Does nothing when the fragment has no context; the cancel callback is empty, and the confirm
 * callback reorders name, password and quality to fit exportPdf's parameters.
 */
private fun AllPreviewFragment.showConvertDialog() {
    this.context?.let {
        it.showDialogConvert({ name, password, quality ->
            exportPdf(password, name, quality)
        }, {}, lifecycle)
    }

}
/**
 * dialog is null when the fragment had no context, which is why every dismiss below uses a safe
 * call.
 */
private fun AllPreviewFragment.exportPdf(password:String,name:String,quality:Int){
    logFirebase(password,quality)
    Constants.checkInter =true
    val dialog = this.context?.let {
        it.showDialogExport(
            lifecycle
        )
    }
    // The unique name is computed once and used both for the export and for the saved record, so
    // the two agree.
    val uniqueName= getUniqueNameFile(name)
    pdfExportViewModel.exportPDF(
        previewViewModel.listImage,
        uniqueName,
        password,
        quality,
        { pdfPath,firstImagePath->
            logParams("ConvertToPdf_Converting_Param"){
                param("Convert_Check","Success")
            }
            Constants.checkInter =true
            dialog?.dismiss()
            // The size is read from the written file at pdfPath; the callback receives the saved
            // record, whose path is logged and which becomes the done screen's argument.
            actionPdfViewModel.addPdfConverted(uniqueName, pdfPath, File(pdfPath).length(), password,firstImagePath) {
                Log.d("APPDEBUG", "showConvertDialog: ${it.path}")
                isClickConvert=true
                // Allow clicks again after 10 seconds
                Handler(Looper.getMainLooper()).safeDelay( 10000){
                    isClickConvert=false
                }
                Constants.checkInter =true
                // Sets the priority for the "Convert" placement before the interstitial is shown
                // under the same key.
                AdsController.getInstance().setPriority("Convert","google")
                // The first and third callbacks both open the done screen after a 110 ms post;
                // only the first sets showIapDialog on the direct path.
                showAdInter("Convert",7000,getString(R.string.loadingads),{
                    Handler(Looper.getMainLooper()).postDelayed({
                        // With a network connection and no premium, the remove-ads screen is shown
                        // carrying the done-screen action; otherwise the done screen opens
                        // directly.
                        if (haveNetworkConnection(requireContext()) && !(AdsController.getInstance().isPremium())
                        ){
                            gotoRemoveAds(
                                idRoot = R.id.allPreviewFragment,
                                action = AllPreviewFragmentDirections.actionAllPreviewFragmentToConvertedDoneFragment(it)
                            )
                        }else{
                            Constants.showIapDialog=true
                            safeNav(
                                id = R.id.allPreviewFragment,
                                action =  AllPreviewFragmentDirections.actionAllPreviewFragmentToConvertedDoneFragment(it)
                            )
                        }

                    },110)
                },{},{
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (haveNetworkConnection(requireContext()) && !AdsController.getInstance().isPremium()){
                            gotoRemoveAds(
                                idRoot = R.id.allPreviewFragment,
                                action = AllPreviewFragmentDirections.actionAllPreviewFragmentToConvertedDoneFragment(it)
                            )
                        }else{
                            safeNav(
                                id = R.id.allPreviewFragment,
                                action = AllPreviewFragmentDirections.actionAllPreviewFragmentToConvertedDoneFragment(it)
                            )
                        }

                    },110)
                },{})
            }
        },{
            // On failure, the progress dialog closes, the failure is logged, and a report dialog
            // offers to open an email draft.
            dialog?.dismiss()
            logEvent("Convert_Error_show")
            logParams("ConvertToPdf_Converting_Param"){
                param("Convert_Check","Failed")
            }
            context?.let {
                it.showDialogReportBug({
                    logEvent("Convert_Error_Report_Tap")
                    context?.let { ctx ->
                        DialogLib.getInstance().sendEmailMoree(
                            ctx,
                            arrayOf("feedback@pdfapp.example"),
                            "Bug report & feedback PDF Converted - 1.1.9",
                            "Please describe in detail the issue you want to report or feedback"
                        )
                    }
                },lifecycle)
            }
        })

}

/**
 * Only acts when lastImageChose is still in listImage, matched by imageGallery.id, and passes that
 * position to the edit screen. With listImage ids [4, 7, 9] and a last choice of id 7, index 1 is
 * passed; if no id matches, nothing happens and the selection stays.
 */
private fun AllPreviewFragment.edit() {
    previewViewModel.lastImageChose?.let { lastImageChose ->
        val indexImage = previewViewModel.listImage.indexOfFirst { lastImageChose.imageGallery.id == it.imageGallery.id }
        if (indexImage != -1) {
            previewViewModel.clearListImageChose()
            allImagePreviewAdapter.modeSelect=false
            safeNav(
                id = R.id.allPreviewFragment,
                action = AllPreviewFragmentDirections.actionAllPreviewFragmentToEditFragment(indexImage)
            )
        }
    }

}
private fun AllPreviewFragment.changeImage() {
    // currentImagePreview is only checked for null here; the select screen opens in change mode.
    currentImagePreview?.let {
            previewViewModel.clearListImageChose()
            allImagePreviewAdapter.modeSelect=false
            safeNav(
                id = R.id.allPreviewFragment,
                action = AllPreviewFragmentDirections.actionAllPreviewFragmentToSelectImageFragment(
                    SelectImageFragment.TYPE_CHANGE_IMAGE
                )
            )
        }

}
/**
 * Passes itemCount - 1 along with the add-more mode, so with 5 items the value 4 is sent.
 */
private fun AllPreviewFragment.addMoreImage() {
    safeNav(
        id = R.id.allPreviewFragment,
        action = AllPreviewFragmentDirections.actionAllPreviewFragmentToSelectImageFragment(
            SelectImageFragment.TYPE_ADD_MORE_IMAGE,
            allImagePreviewAdapter.itemCount - 1
        )
    )
}
/**
 * On confirm, removes every chosen image, then leaves the screen when none remain; otherwise it
 * renumbers imageGallery.index as 0 to n-1 in list order and redraws the whole adapter. Deleting
 * the middle one of three images leaves indexes 0 and 1.
 */
private fun AllPreviewFragment.delete() {

    this.context?.let {
        it.showDialogDelete({
            logParams("Select_Delete_Param"){
                param("Delete_Check",previewViewModel.listImageChose.size.toLong())
            }
            // removeAll matches chosen items against listImage by element equality.
            previewViewModel.listImage.removeAll(previewViewModel.listImageChose)
            previewViewModel.clearListImageChose()
            updateSelectedUI()
            if (previewViewModel.listImage.isEmpty()) {
                findNavController().popBackStack()
            } else {
                previewViewModel.listImage.forEachIndexed { index, it ->
                    it.imageGallery.index = index
                }
                allImagePreviewAdapter.notifyDataSetChanged()
            }
        },{},lifecycle)
    }

}
/**
 * Decides by comparing the button's current label with the select_all string; any other label
 * clears the selection. Selecting all submits the adapter's currentList as the chosen list.
 */
private fun AllPreviewFragment.toggleSelectAll(){
    val tvSelectAll = requireView().findViewById<TextView>(R.id.tvSelectAll)
    if (tvSelectAll.text == getString(R.string.select_all)) {
        allImagePreviewAdapter.selectAll = true
        previewViewModel.submitNewListImageChose(allImagePreviewAdapter.currentList)
        updateSelectedUI()
    } else {
        allImagePreviewAdapter.selectAll = false
        previewViewModel.clearListImageChose()
        updateSelectedUI()
    }
}

/**
 * Unlike the other actions here it is public; it both clears the selection and leaves select mode,
 * hiding the select layout.
 */
fun AllPreviewFragment.closeSelect() {
    previewViewModel.clearListImageChose()
    updateSelectedUI()
    showSelectLayout(false)
    allImagePreviewAdapter.modeSelect=false
}
