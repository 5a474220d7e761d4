/*
 * Lets the user crop, rotate and flip one image from the shared preview list, then saves the
 * cropped bitmap and leaves the screen. The image is picked by the navigation argument's position
 * in the activity-scoped PreviewViewModel. Its changes string is copied on first use so that back
 * or cancel can restore it. When the image URI finishes loading, the saved flip and rotate tokens
 * are replayed on the crop view and the stored crop rect is applied. Apply stores rect, flip and
 * rotation on the image and starts an async crop, whose listener writes the file and navigates
 * away.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.edit

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.ralretia.ads.AdsController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_edit.*
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.framework.presentation.preview.common.PreviewViewModel
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.displayToast
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

@AndroidEntryPoint(BaseFragment::class)
class EditFragment : Hilt_EditFragment(R.layout.fragment_edit) {

    private val args: EditFragmentArgs by navArgs()
    private val selectedPos by lazy { args.selectedPosition }
    private val previewViewModel: PreviewViewModel by activityViewModels()
    /**
     * An out-of-range selectedPos throws here on first access, which happens inside init's try
     * block through setOldValue.
     */
    private val imageSelected: ImagePreview by lazy { previewViewModel.listImage[selectedPos] }
    /**
     * A separate StringBuilder built from the image's changes at first access, so later appends to
     * imageSelected.changes do not alter it; it is the value restored on back or cancel.
     */
    private val oldChanges by lazy {
        StringBuilder(imageSelected.changes)
    }

    companion object {
        private const val TAG = "AppDebugEditFragment"
        /**
         * Step tokens are each appended with a trailing comma, for example "L,FX," after a left
         * rotate then a flip.
         */
        private const val LEFT = "L"
        private const val RIGHT = "R"
        private const val FLIP_X = "FX"
    }


    override fun screenName(): String? {
        return "Edit_Image"
    }

    override fun init(view: View) {
        logEvent("EditImage_Show")

        try {
            // Only logs, but reading oldChanges forces the lazy chain, so a missing image fails
            // here and the catch pops back instead of the screen opening half set up.
            setOldValue()
            initListener()
            initCropView()
        } catch (e: Exception){
            Log.e(TAG, "init: ${e.message}")
            displayToast(getString(R.string.something_went_wrong))
            findNavController().popBackStack()
        }

    }

    private fun initCropView() {
        cropImageView.isAutoZoomEnabled = false
        cropImageView.setImageUriAsync(imageSelected.imageGallery.contentUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.apply {
            // Registered with the fragment as lifecycle owner, so system back runs the restoring
            // onBackPressed only while this fragment is active.
            onBackPressedDispatcher?.addCallback(this@EditFragment) {
                this@EditFragment.onBackPressed()
            }
        }
    }


    private fun onBackPressed() {
        // Drops every token appended during this visit by putting back the snapshot taken at init.
        imageSelected.changes = oldChanges
        findNavController().popBackStack()
    }

    /**
     * The first and third callbacks run the same crop steps, and the third also sets
     * Constants.showIapDialog. The loading dialog is hidden either by the crop-complete listener
     * or by the catch.
     */
    private fun showInter() {
        showAdInter("Edit_Image", 7000L, getString(R.string.loadingads),
            {
                showDialogLoading()
                try {
                    imageSelected.rectCrop = cropImageView.cropWindowRect
                    imageSelected.setFlipHorizontal(cropImageView.isFlippedHorizontally)
                    imageSelected.setRotate(cropImageView.rotatedDegrees)
                    // The result arrives in the listener set in setupListenerCropImage. That
                    // listener is only attached between onStart and onStop.
                    cropImageView.getCroppedImageAsync()
                } catch (e: Exception) {
                    hideDialogLoading()
                }
            },
            {},
            {
                Constants.showIapDialog = true
                showDialogLoading()
                try {
                    imageSelected.rectCrop = cropImageView.cropWindowRect
                    imageSelected.setFlipHorizontal(cropImageView.isFlippedHorizontally)
                    imageSelected.setRotate(cropImageView.rotatedDegrees)
                    cropImageView.getCroppedImageAsync()
                } catch (e: Exception) {
                    hideDialogLoading()
                }
            },
            {})
    }

    override fun subscribeObserver(view: View) {

    }

    private fun initListener() {
        // Analytics state for Apply: isCrop becomes 1 once the crop window moves, and
        // rotateTracking holds the last rotation direction. For example, a moved window, a flip
        // and a last right rotate give "C1_F1_Right".
        var isCrop = 0
        var rotateTracking = ""
        cropImageView?.setOnCropWindowChangedListener {
            isCrop = 1
        }

        AdsController.instance.preload("Edit_Image")
        ivBack.setPreventDoubleClickScaleView {
            logEvent("EditImage_Cancel_Tap")
            showAdInter("Edit_Image", 7000L, getString(R.string.loadingads),
                {
                    if (haveNetworkConnection(requireContext()) && !AdsController.instance.isPremium()) {
                        // Cancel discards this visit's edits before leaving for the remove-ads
                        // screen, just as the else branch does through onBackPressed.
                        imageSelected.changes = oldChanges
                        gotoRemoveAds(
                            R.id.editFragment,
                            EditFragmentDirections.actionEditFragmentToRemoveAdsFrag(
                                null,
                                "EditFragment"
                            )
                        )
                    } else {
                        onBackPressed()
                    }
                },
                {},
                {
                    Constants.showIapDialog = true
                    if (haveNetworkConnection(requireContext()) && !AdsController.instance.isPremium()) {
                        imageSelected.changes = oldChanges
                        gotoRemoveAds(
                            R.id.editFragment,
                            EditFragmentDirections.actionEditFragmentToRemoveAdsFrag(
                                null,
                                "EditFragment"
                            )
                        )
                    } else {
                        onBackPressed()
                    }
                },
                {})
        }

        tvApply.setPreventDoubleClickScaleView {
            logParams("EditImage_Param"){
                param("Apply_Check", "C${isCrop}_F${if (cropImageView.isFlippedHorizontally) 1 else 0}_$rotateTracking")
            }
            showInter()
        }

        tvFlip.setPreventDoubleClickScaleView {
            cropImageView?.flipImageHorizontally()
            // The token is recorded so that the next load of this image can replay the flip.
            imageSelected.changes.append("$FLIP_X,")
        }

        tvRotateLeft.setPreventDoubleClickScaleView {
            rotateTracking = "Left"
            cropImageView?.rotateImage(-90)
            imageSelected.changes.append("$LEFT,")
        }


        tvRotateRight.setPreventDoubleClickScaleView {
            rotateTracking = "Right"
            cropImageView?.rotateImage(90)
            imageSelected.changes.append("$RIGHT,")

        }

        tvResetAll.setPreventDoubleClickScaleView {
            logEvent("EditImage_Reset_Tap")
            cropImageView?.rotateImage(0)
            cropImageView?.isFlippedHorizontally = false
            cropImageView?.resetCropRect()
            // Clearing leaves nothing to replay on the next load. oldChanges is untouched, so back
            // still restores the steps from before this visit.
            imageSelected.changes.clear()
        }
    }

    private fun setOldValue() {
        Log.d(TAG, "setOldValue: $oldChanges")

    }

    private fun cancelListenerCropImage() {
        cropImageView?.setOnSetImageUriCompleteListener(null)
        cropImageView?.setOnCropImageCompleteListener(null)

    }

    private fun setupListenerCropImage() {
        cropImageView?.setOnCropImageCompleteListener { _, result ->
            if (result.isSuccessful) {
                var path: String? = null
                context?.let {
                    path = it.addImage(result.bitmap, 90)
                }
                if (path != null) {
                    hideDialogLoading()
                    // Set only after the file is written, so the image's crop path refers to the
                    // saved bitmap.
                    imageSelected.imagePathCrop = path!!
                    if (haveNetworkConnection(requireContext()) && !AdsController.instance.isPremium()) {
                        gotoRemoveAds(
                            R.id.editFragment,
                            EditFragmentDirections.actionEditFragmentToRemoveAdsFrag(null, "EditFragment")
                        )
                    } else {
                        findNavController().popBackStack()
                    }
                }

                if ( path == null){
                    hideDialogLoading()
                    displayToast(R.string.something_went_wrong)
                    Log.e(TAG, "setupListenerCropImage: error")
                }

            } else {
                hideDialogLoading()
                displayToast(getString(R.string.something_went_wrong))
            }
        }

        // Fires after setImageUriAsync from initCropView finishes, which rebuilds the edits on the
        // new image.
        cropImageView?.setOnSetImageUriCompleteListener { _, _, error ->
            if (error == null) {
                // Replay the saved flip/rotate steps on the freshly loaded image
                oldChanges.split(",").forEach {
                    // Tokens run in saved order, because a flip after a rotate differs from the
                    // reverse. For example, "L,FX," gives a -90 rotate and then a flip. The
                    // trailing empty token matches no branch and is skipped.
                    when (it) {
                        FLIP_X -> cropImageView?.flipImageHorizontally()
                        LEFT -> cropImageView?.rotateImage(-90)
                        RIGHT -> cropImageView?.rotateImage(90)
                    }
                }
                // Restores the rect saved on the last Apply after the rotations, so it applies to
                // the final orientation.
                cropImageView?.setCropWindowRectMinh(imageSelected.rectCrop)
                cropImageView.setShowProgressBar(false)
            } else {
                Log.d(TAG, "setOnSetImageUriCompleteListener ${error.message}")
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Listeners are attached here and removed in onStop, so async completions after the
        // fragment stops do not touch it.
        setupListenerCropImage()
    }

    override fun onStop() {
        super.onStop()
        cancelListenerCropImage()
    }

}
