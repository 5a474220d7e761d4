/*
 * Runs the home screen: two main actions (pick images to convert, open converted PDFs), an explore
 * entry, settings, a remove-ads icon, and a native ad slot for users who are not premium. Both
 * main actions first go through requestStoragePermission. When that has to ask,
 * onRequestPermissionsResult picks the flow back up, using currentSelect to know which button
 * asked. onResume restarts the pulse animation under jobAnim, which onStop cancels. On Android R
 * and later it sends the user to the all-files-access settings until that access is granted. The
 * shared checkInter flag is cleared when the screen initialises and set again by the settings
 * redirect and by ad callbacks.
 */
package ralretia.tech.pdfconverter.framework.presentation.home

import android.Manifest
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.RequestManager
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController
import com.ralretia.libgocross.base.DialogGoCross
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.framework.presentation.select_image.SelectImageFragment
import ralretia.tech.pdfconverter.util.Constants.checkInter
import ralretia.tech.pdfconverter.util.Constants.iapLog
import ralretia.tech.pdfconverter.util.Constants.isUseNewAdNative
import ralretia.tech.pdfconverter.util.Constants.keyOneIDNative
import ralretia.tech.pdfconverter.util.Constants.loadBannerSucess
import ralretia.tech.pdfconverter.util.Constants.showIapDialog
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

/**
 * The constructor takes a RequestManager and there is no no-argument constructor, so instances
 * must come from a fragment factory that supplies glide.
 */
@AndroidEntryPoint(BaseFragment::class)
class HomeFragment(private val glide: RequestManager) :
    Hilt_HomeFragment(R.layout.fragment_home) {
    var views: View? = null
    /**
     * Holds SELECT_IMAGE or FILE_CONVERTED once a main button is tapped, and stays empty before
     * any tap.
     */
    var currentSelect = ""
    /**
     * Set from the last permission result and cleared by the next onResume, which then skips
     * asking for storage permission again.
     */
    private var storageDenied = false
    /**
     * Parent job of the pulse coroutine; startAnimationButton replaces it and onStop cancels it.
     */
    var jobAnim: CompletableJob = Job()

    companion object {
        // Request code that onRequestPermissionsResult matches before reading grantResults.
        const val STORAGE_REQUEST = 100
        const val SELECT_IMAGE = "SELECT_IMAGE"
        const val FILE_CONVERTED = "FILE_CONVERTED"
    }

    override fun subscribeObserver(view: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so pressing back on home finishes the activity
        // instead of popping the navigation stack.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            activity?.finish()
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    @SuppressLint("ResourceType", "CutPasteId")
    override fun init(view: View) {
        logEvent("Home_Show")
        // Cleared each time the home view is set up; onResume and the ad callbacks below set it
        // again.
        checkInter = false

        // Dispatchers.Main is not immediate, so the background is set in a posted task after init
        // returns rather than inline.
        CoroutineScope(Dispatchers.Main).launch {
            requireView().findViewById<ImageView>(R.id.bgHome)?.setImageResource(R.drawable.ic_home)
        }

        glide.load(R.drawable.bg_dot).into(requireView().findViewById<ImageView>(R.id.bgDot))
        // currentSelect is written before the permission check so that, if a prompt opens, the
        // result handler knows this button asked.
        requireView().findViewById<RelativeLayout>(R.id.rlSelectImage)
            .setPreventDoubleClickScaleView(onDebounceClick = {
                currentSelect = SELECT_IMAGE
                if (requestStoragePermission()) {
                    logEvent("Home_Startconvert_Tap")
                    navSelectImage()
                }

            })

        // Takes the same permission path as select image, but with a 5000 ms debounceTime passed
        // to the click helper.
        requireView().findViewById<RelativeLayout>(R.id.rlFileSelected)
            .setPreventDoubleClickScaleView(onDebounceClick = {
                currentSelect = FILE_CONVERTED
                if (requestStoragePermission()) {
                    logEvent("Home_PDFConverted_Tap")

                    navConvertedPdf()
                }
            }, debounceTime = 5000L)

        // INVISIBLE hides the explore entry for premium users but keeps its space in the layout.
        if (AdsController.getInstance().isPremium()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutgoGross)?.let {
                it.visibility = View.INVISIBLE
            }
        }
        // The app id is set before navigating; any exception from navigate, such as the action not
        // being valid from the current destination, is caught and ignored.
        requireView().findViewById<RelativeLayout>(R.id.layoutgoGross)
            .setPreventDoubleClickScaleView(onDebounceClick = {
                DialogGoCross.setGcorssAppId("com.pdfconverter.imagetopdf.jpgtopdf.pdfconverterforandroid")
                logEvent("Home_Explore_Tap")
                try {
                    findNavController().navigate(R.id.action_homeFragment_to_listAppFragment)
                } catch (e: Exception) {

                }

            }, debounceTime = 1000L)


        requireView().findViewById<ImageView>(R.id.ivSetting)
            .setPreventDoubleClickScaleView(onDebounceClick = {
                logEvent("Home_Setting_Tap")
                safeNav(R.id.homeFragment, R.id.action_homeFragment_to_settingFragment)
            }, debounceTime = 300L)
        // iapLog is assigned before the dialog opens. The cast throws if the host activity is not
        // a MainActivity.
        requireView().findViewById<LottieAnimationView>(R.id.ivRemoveAd)
            .setPreventDoubleClickScaleView(onDebounceClick = {
                logEvent("IAP_Home_Icon_Tap")
                iapLog = "Home_Icon"
                (activity as MainActivity).showIapDialog(lifecycle)
            }, debounceTime = 300L)
        // A second back callback, enabled explicitly. Only the most recently added enabled
        // callback handles back, and it also finishes the activity.
        activity?.onBackPressedDispatcher?.addCallback(this, true) {
            activity?.finish()
        }

        Log.i("dasdsadasdsasda", loadBannerSucess.toString())
        // Non-premium path: makes the ad slot visible and inflates the native layout with no
        // parent, so it can be handed to showAds as the ad view.
        if (!AdsController.getInstance()
                .isPremium()
        ) {
            requireView().findViewById<FrameLayout>(R.id.layoutAd)?.let {
                it.visibility = View.VISIBLE
            }
            Log.i("dasdsadasdsasda", "laod ad")
            val view = (LayoutInflater.from(context))
                .inflate(R.layout.layout_ads_native_home, null)
            val container = requireView().findViewById<FrameLayout>(R.id.layoutAd)
            showAds("Home", container, view)
        } else {
            requireView().findViewById<FrameLayout>(R.id.layoutAd)?.let {
                it.visibility = View.INVISIBLE
            }
            requireView().findViewById<LottieAnimationView>(R.id.ivRemoveAd).gone()
        }
    }

    // Pulses the select-image button repeatedly until jobAnim is cancelled
    private fun startAnimationButton() {
        // Loaded once and reused for every pulse of the loop below.
        val animation = AnimationUtils.loadAnimation(
            context,
            R.anim.anim_scale
        )
        // Gap between pulses: six animation lengths plus 3000 ms; for example, a 500 ms animation
        // gives 500 * 6 + 3000 = 6000 ms.
        val time = animation.duration * 6 + 3000
        var firstTime = true
        // A fresh Job is needed on every call because onStop cancels the previous one, and a
        // cancelled Job cannot be reused. onResume relies on this to restart the pulse. A resume
        // without a stop (after a permission prompt) ends the running pulse first.
        jobAnim.cancel()
        jobAnim = Job()

        CoroutineScope((Dispatchers.Main) + jobAnim).launch {
            // The loop ends once its own job is cancelled, by onStop or the next call. The first
            // pulse comes 3000 ms after resume, and later pulses come every `time` ms.
            while (isActive) {
                // requireView throws once the view is gone. That error is logged and the loop goes
                // on. A cancellation thrown by delay is also caught, but isActive is then false,
                // so the loop ends.
                try {
                    if (firstTime) {
                        firstTime = false
                        delay(3000)
                    } else {
                        delay(time)
                    }
                    requireView().findViewById<RelativeLayout>(R.id.rlSelectImage)
                        .startAnimation(animation)

                } catch (e: Exception) {
                    Log.e("TAGGGG", "Main: " + e.message)
                }
            }
        }
    }

    /**
     * True on API 30 and above, where all-files access replaces the read and write checks in
     * checkPermission.
     */
    val isRPlus: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    private fun getPermissionAndroid11() {

    }

    override fun onResume() {
        super.onResume()

        startAnimationButton()

        // While all-files access is missing, every resume opens the system screen for granting it
        // and sets checkInter true before leaving.
        if (isRPlus && !checkPermission()) {
            checkInter = true
            // A package: URI that points the settings screen at one fixed package name.
            val uri =
                Uri.parse("package:com.pdfconverter.imagetopdf.jpgtopdf.pdfconverterforandroid")
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    uri
                )
            )
        } else {
            checkInter = false
            // This may open the runtime permission prompt and return false. In that case the IAP
            // dialog and getAllBitMap wait for a later resume. Closing the prompt resumes this
            // screen: after a denial, that resume does not ask again.
            if (storageDenied) {
                storageDenied = false
            } else if (requestStoragePermission()) {
                if (showIapDialog) {
                    showIapDialog = false
                    (activity as MainActivity).showIapDialog(lifecycle)
                }

                // Any exception here, including a failed cast to MainActivity, is swallowed, so
                // the screen still resumes.
                try {
                    (activity as MainActivity).getAllBitMap()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * On R and later only isExternalStorageManager counts. Below R, both read and write must be
     * granted.
     */
    private fun checkPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            val readResult =
                ContextCompat.checkSelfPermission(requireContext(), READ_EXTERNAL_STORAGE)
            val writeResult =
                ContextCompat.checkSelfPermission(requireContext(), WRITE_EXTERNAL_STORAGE)
            readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the pulse while the screen is not visible; onResume starts a new one.
        try {
            jobAnim.cancel()
        } catch (e: Exception) {

        }

    }


    override fun screenName(): String {
        return "Home_view"
    }


    /**
     * isUseNewAdNative picks the path. The new path passes keyOneIDNative for both ids and does
     * not use spaceName. The other path loads and shows by spaceName.
     */
    fun showAds(spaceName: String, viewGroup: ViewGroup, view: View) {
        if (isUseNewAdNative) {
            AdsController.getInstance().show(
                keyOneIDNative,
                keyOneIDNative,
                viewGroup = viewGroup,
                layoutAds = view,
                adCallback = object : AdCallback {
                    // Marks the banner as loaded and shows the slot, then calls reloadAdNative,
                    // which the other path does not.
                    override fun onAdShow(network: String, adtype: String) {
                        loadBannerSucess = true
                        viewGroup.visibility = View.VISIBLE
                        reloadAdNative()
                    }


                    // Closing, clicking, or switching the ad off all set checkInter true in both
                    // paths.
                    override fun onAdClose(adType: String) {
                        checkInter = true

                    }

                    override fun onAdClick() {
                        super.onAdClick()
                        checkInter = true
                    }

                    override fun onAdFailToLoad(messageError: String?) {
                        Log.d("ads123", "fal")
                        // A failed load hides the slot but keeps its space, and nativeAdFailed is
                        // set true.
                        viewGroup.visibility = View.INVISIBLE
                        nativeAdFailed = true
                    }

                    override fun onAdOff() {
                        checkInter = true
                    }


                })
        } else {
            AdsController.getInstance().loadAndShow(
                spaceName,
                viewGroup = viewGroup,
                layoutAds = view,
                adCallback = object : AdCallback {
                    // Same as the new path's onAdShow but without reloadAdNative.
                    override fun onAdShow(network: String, adtype: String) {
                        loadBannerSucess = true
                        viewGroup.visibility = View.VISIBLE
                    }


                    override fun onAdClose(adType: String) {
                        checkInter = true

                    }

                    override fun onAdClick() {
                        super.onAdClick()
                        checkInter = true
                    }

                    override fun onAdFailToLoad(messageError: String?) {
                        Log.d("ads123", "fal")
                        viewGroup.visibility = View.INVISIBLE
                        nativeAdFailed = true
                    }

                    override fun onAdOff() {
                        checkInter = true
                    }


                })
        }
    }

    /**
     * Starts false and is only set true, by either path's failure callback.
     */
    var nativeAdFailed = false


    private fun navSelectImage() {
        // Opens the image picker in its TYPE_NORMAL mode.
        val action =
            HomeFragmentDirections.actionHomeFragmentToSelectImageFragment(SelectImageFragment.TYPE_NORMAL)
        safeNav(R.id.homeFragment, action)
    }

    private fun navConvertedPdf() {
        // Opens the converted-PDF screen with no arguments.
        val action = HomeFragmentDirections.actionHomeFragmentToConvertedMainFragment()
        safeNav(R.id.homeFragment, action)
    }





    /**
     * Returns true only when both write and read are already granted. Otherwise it starts the
     * runtime request with STORAGE_REQUEST and returns false at once, and the answer arrives later
     * in onRequestPermissionsResult.
     */
    private fun requestStoragePermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                STORAGE_REQUEST
            )
            false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // currentSelect records which button triggered the request. Only SELECT_IMAGE continues to
        // navigate after a grant; for FILE_CONVERTED the user has to tap again. Both branches
        // re-check with checkSelfPermission; grantResults only marks a denial for the next resume.
        if (requestCode == STORAGE_REQUEST) {
            // Example: grantResults [GRANTED, DENIED] sets storageDenied true. An empty array, as
            // from an interrupted request, makes any() false, so it is cleared.
            storageDenied = grantResults.any { it != PackageManager.PERMISSION_GRANTED }
            if (currentSelect == SELECT_IMAGE) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Goes straight to the picker without logging Home_Startconvert_Tap, which
                    // only the direct tap path logs.
                    navSelectImage()
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                }
            }
        }
    }


}
