/*
 * Shows the result of a PDF conversion: the converted file's thumbnail, name, size and creation
 * time from the navigation argument, plus buttons for home, the converted folder, sharing and a
 * preview. Each init first deletes the view model's temporary document and image directories, then
 * chooses between a rate dialog and an IAP dialog, and last requests a native ad. The showOpenAds
 * field links the rate dialog's callbacks to onResume: showing the dialog clears it, any callback
 * sets it again, and onResume sets Constants.checkInter while it is false and prefUtil.isFb and
 * isRate are both false.
 */
package ralretia.tech.pdfconverter.framework.presentation.converted_done

import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.RequestManager
import com.test.dialognew.DialogLib
import com.test.dialognew.DialogNewInterface
import com.test.dialognew.RateCallback
import com.test.dialognew.show
import com.ralretia.ads.AdsController

import dagger.hilt.android.AndroidEntryPoint

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.io.deleteRecursively

import kotlinx.android.synthetic.main.fragment_converted_done.view.*

import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.ShareUtils
import ralretia.tech.pdfconverter.util.setPreventDoubleClick
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

/**
 * Takes prefUtil and glide as constructor parameters, so it can only be created by a fragment
 * factory that supplies them, not by default no-argument instantiation.
 */
@AndroidEntryPoint(BaseFragment::class)
class ConvertedDoneFragment(
    private val prefUtil: PrefUtil,
    private val glide: RequestManager
) : Hilt_ConvertedDoneFragment(R.layout.fragment_converted_done) {
    private val args: ConvertedDoneFragmentArgs by navArgs()

    companion object {
        private const val TAG = "ConvertedDoneFragment"
    }

    /**
     * Read from the navigation arguments on first access and reused afterwards, including by all
     * three preview navigations.
     */
    val pdfConverted: PdfConverted by lazy {
        args.pdfConverted
    }

    /**
     * Set false only when the rate dialog is shown; each of the four DialogNewInterface callbacks
     * sets it back to true.
     */
    var showOpenAds: Boolean = true;
    override fun screenName(): String = "ConvertDone_view"

    override fun subscribeObserver(view: View) {}


    override fun init(view: View) {
        logEvent("ConvertDone_Show")

        // deleteRecursively returns false if any file in the tree could not be removed; the result
        // is only logged, so a failed delete does not stop the screen from loading.
        Log.d(
            TAG, "delete temp doc: ${
                File(pdfExportViewModel.appDocumentDir).deleteRecursively()
            }"
        )

        Log.d(
            TAG, "delete temp images: ${
                File(pdfExportViewModel.appImageTempDir).deleteRecursively()
            }"
        )

        glide.load(pdfConverted.imagePath).into(requireView().ivImage)
        requireView().tvFileName.text = pdfConverted.name
        requireView().tvFileSize.text =
            Formatter.formatFileSize(context, pdfConverted.size).uppercase(Locale.ROOT)
        // The kk pattern gives hours 1 to 24, so a file created five minutes after midnight shows
        // 24:05 rather than 00:05.
        requireView().tvFileCreated.text =
            SimpleDateFormat("dd/MM/yyyy-kk:mm", Locale.CANADA).format(pdfConverted.createdAt)

        requireView().ivHome.setPreventDoubleClickScaleView(300) {
            logEvent("ConvertDone_Home_Tap")
            // Passing false keeps homeFragment on the back stack and removes only the destinations
            // above it.
            findNavController().popBackStack(R.id.homeFragment, false)
        }

        // Registered with this fragment as lifecycle owner, so system back acts like the home
        // button and the callback is removed when this fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            findNavController().popBackStack(R.id.homeFragment, false)
        }

        requireView().ivConverted.setPreventDoubleClickScaleView(300) {
            logEvent("ConvertDone_ConvertedFolder_Tap")

            this@ConvertedDoneFragment.safeNav(
                R.id.convertedDoneFragment,
                R.id.action_convertedDoneFragment_to_convertedMainFragment,
            )
        }

        requireView().lnShare.setPreventDoubleClickScaleView(300) {
            logEvent("ConvertDone_Share_Tap")
            activity?.let {
                ShareUtils.share(it, pdfConverted.path)
            }

        }

        // The file name, the thumbnail frame and the Open button all open the same preview under
        // the same event name; the first two use setPreventDoubleClick rather than the scaling
        // variant.
        requireView().tvFileName.setPreventDoubleClick(300) {
            logEvent("ConvertDone_Open_Tap")
            safeNav(
                R.id.convertedDoneFragment,
                ConvertedDoneFragmentDirections.actionConvertedDoneFragmentToPreviewPdfFragment(
                    pdfConverted
                )
            )
        }

        requireView().flImage.setPreventDoubleClick(300) {
            logEvent("ConvertDone_Open_Tap")
            safeNav(
                R.id.convertedDoneFragment,
                ConvertedDoneFragmentDirections.actionConvertedDoneFragmentToPreviewPdfFragment(
                    pdfConverted
                )
            )
        }

        requireView().lnOpen.setPreventDoubleClickScaleView(300) {
            logEvent("ConvertDone_Open_Tap")

            safeNav(
                R.id.convertedDoneFragment,
                ConvertedDoneFragmentDirections.actionConvertedDoneFragmentToPreviewPdfFragment(
                    pdfConverted
                )
            )
        }

        showDialogRate()


        //ad native
        val layoutAds: View =
            LayoutInflater.from(context).inflate(R.layout.layout_ads_native_export_done, null)

        // The priority is set for the Convert_Done placement before showAdsNative requests that
        // same placement.
        AdsController.getInstance().setPriority("Convert_Done", "google")


        showAdsNative(
            "Convert_Done",
            requireView().layoutAd,
            layoutAds
        )

        // This check runs after the ad request, so layoutAd is passed false through show only when
        // there is no connection at that moment.
        if (!haveNetworkConnection(requireContext())) {
            requireView().layoutAd.show(false)
        }


    }

    override fun onResume() {
        super.onResume()
        if (!prefUtil.isFb && !prefUtil.isRate) {
            // showOpenAds is false only after the rate dialog opened and before any of its
            // callbacks ran, so returning to this screen in that window sets checkInter.
            if (!showOpenAds) {
                Constants.checkInter = true
            }
        }
    }

    private fun showDialogRate() {
        // Users with either flag set never see the rate dialog; they get the IAP dialog at most
        // once, because showIapDialog is cleared before it is shown.
        if (prefUtil.isFb || prefUtil.isRate) {
            if (Constants.showIapDialog) {
                Constants.showIapDialog = false
                (requireActivity() as MainActivity).showIapDialog(lifecycle)
            }

            return
        }
        // IS_SHOW_RATE_IN_SESSION is set before the dialog appears, so a later init in the same
        // session falls through to the IAP branch.
        if (!prefUtil.isRate && !Constants.IS_SHOW_RATE_IN_SESSION) {
            Constants.showIapDialog = false
            Constants.checkInter = true
            showOpenAds = false
            logEvent("DialogRate_Show")
            Constants.IS_SHOW_RATE_IN_SESSION = true
            DialogLib.instance.showDialogRate(
                context = this@ConvertedDoneFragment.context,
                dialogNewInterface = object : DialogNewInterface {
                    override fun onRate(rate: Int) {
                        showOpenAds = true
                        logParams("DialogRate_Param") {
                            param("Rate_Check", "Rate $rate")
                        }
                        prefUtil.isRate = true

                    }

                    override fun onFB(choice: Int) {
                        showOpenAds = true
                        logParams("DialogFB_Param") {
                            param("FB_Check", "opt$choice")
                        }
                        prefUtil.isRate = true
                        prefUtil.isFb = true

                    }

                    // Cancelling either dialog clears checkInter, undoing the true that was set
                    // when the dialog opened.
                    override fun onCancel() {
                        showOpenAds = true
                        Constants.checkInter = false
                        logEvent("DialogRate_Cancel_Tap")
                    }

                    override fun onCancelFb() {
                        showOpenAds = true
                        Constants.checkInter = false
                        logEvent("DialogFB_Cancel_Tap")
                    }
                }, rateCallback = object : RateCallback {
                    // Showing the FB step already sets isRate, so the rate dialog stays suppressed
                    // even if that step is then cancelled.
                    override fun onFBShow() {
                        prefUtil.isRate = true
                        logEvent("DialogFB_Show")
                    }
                }
            )
        } else {

            if (Constants.showIapDialog) {
                // Only this branch records ConvertDone in iapLog before calling showIapDialog; the
                // first branch leaves iapLog unchanged.
                Constants.iapLog = "ConvertDone"
                Constants.showIapDialog = false
                (requireActivity() as MainActivity).showIapDialog(lifecycle)
            }
        }
    }


}
