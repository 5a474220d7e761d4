/*
 * Base screen class that every fragment in the app builds on: it inflates the given layout, runs
 * the subclass's init and then its observer setup, and gives shared helpers for analytics, loading
 * dialogs, ads and navigation. Ad callbacks and onResume both write the shared
 * Constants.checkInter flag, so its value reflects the last screen resumed or the last ad event.
 * Navigation helpers need navController, which is set in onViewCreated, and the ad and dialog
 * helpers need the fragment to be attached, because they call requireContext.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.ktx.Firebase
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController

import java.io.File

import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.Constants.checkInter
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.show

/**
 * The layout id goes to the Fragment constructor, so the default onCreateView inflates it and
 * subclasses do not override inflation.
 */
abstract class BaseFragment(@LayoutRes layout: Int) : Fragment(layout) {
    /**
     * Set in onAttach from the host activity; the host must implement DataStateChangeListener, or
     * the property stays unset and onViewCreated fails when it reads it.
     */
    lateinit var stateChangeListener: DataStateChangeListener

    /**
     * Assigned in onViewCreated; any navigation helper called before that point fails because the
     * lateinit property is still unset.
     */
    lateinit var navController: NavController

    /**
     * Holds at most one loading dialog at a time; hideDialogLoading clears it so the next show
     * call builds a new one.
     */
    var dialogLoading: MaterialDialog? = null


    /**
     * Called from onViewCreated after navController is set and before subscribeObserver, so views
     * can be set up before observers deliver data.
     */
    abstract fun init(view: View)

    /**
     * A null result skips the screen_view event; the value "Splash_view" also controls checkInter
     * in onResume.
     */
    abstract fun screenName(): String?

    abstract fun subscribeObserver(view: View)

    /**
     * Activity-scoped view models, so every fragment in the same activity gets the same instances
     * and can pass state to the others through them.
     */
    private val logger: FirebaseAnalytics = Firebase.analytics

    protected val commonViewModel: CommonViewModel by activityViewModels()

    val actionPdfViewModel: ActionPdfViewModel by activityViewModels()

    val pdfExportViewModel: PdfExportViewModel by activityViewModels()

    /**
     * Logs a screen_view event each time the fragment resumes, then sets checkInter to true only
     * for the splash screen and to false for every other screen.
     */
    override fun onResume() {
        super.onResume()
        screenName()?.let { logger.logEvent("screen_view") { param("screen_name", it) } }
            Log.d("dat123", screenName().toString()+checkInter)
            if (screenName() =="Splash_view"){
                checkInter = true
            }else{
                checkInter = false
            }
        Log.d("dat123", screenName().toString()+checkInter)
    }

    /**
     * Lets callers attach custom parameters through the builder block, for example
     * param("file_type", "pdf"), while this helper only supplies the event name.
     */
    fun logParams(trackingName: String, block: ParametersBuilder.() -> Unit) {
        logger.logEvent(trackingName) {
            block()
        }
    }

    /**
     * Sends the event with no parameters at all.
     */
    fun logEvent(eventName: String) {
        logger.logEvent(eventName, Bundle.EMPTY)
    }


    /**
     * Open so a screen can change or skip the preload; the default asks AdsController to preload
     * the interstitial key from Constants.
     */
    open fun reloadAdInter() {
        AdsController.getInstance().preload(Constants.keyOneIDInter)
    }

    open fun reloadAdNative() {
        AdsController.getInstance().preload(Constants.keyOneIDNative)
    }

    open fun reloadAdBanner() {
        AdsController.getInstance().preload(Constants.keyOneIDBanner)
    }

    /**
     * The cast throws ClassCastException when the host activity lacks the interface; that
     * exception is caught and logged, so the fragment still attaches but the listener is left
     * unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            stateChangeListener = context as DataStateChangeListener
        } catch (e: ClassCastException) {
            Log.e(TAG, "$context must implement DataStateChangeListener")
        }
    }

    /**
     * Order matters here: navController must exist before init, and subscribeObserver runs last so
     * observers find views already set up. Banners are hidden on every view creation before the
     * screen shows its own.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = findNavController()

        stateChangeListener.hideAllBanner()
        init(view)
        subscribeObserver(view)
    }

    /**
     * Shows the given view only while the state is Loading and hides it with GONE for Success,
     * Error or any other state.
     */
    fun handleLoadingState(data: DataState<*>, view: View) {
        if (data is DataState.Loading) view.show() else view.gone()
    }

    /**
     * A Loading state with no attached context takes the hide branch, so a detached fragment never
     * tries to build a dialog.
     */
    fun handleLoadingStateWithDialog(data: DataState<*>) {
        if (data is DataState.Loading && context != null) showDialogLoading() else hideDialogLoading()
    }

    /**
     * Reuses an existing dialog when present; a new one is not cancelable, so the user cannot
     * dismiss it with back or an outside tap.
     */
    fun showDialogLoading() {
        if (dialogLoading == null) requireContext().let {
            dialogLoading = MaterialDialog(it).cancelable(false).customView(R.layout.dialog_loading)
        }
        dialogLoading?.cornerRadius(8f)
        dialogLoading?.show()
    }

    /**
     * The loading_ad text is set only when the dialog is built here; if showDialogLoading already
     * built the dialog, it keeps its existing text.
     */
    fun showDialogLoadingAds() {
        if (dialogLoading == null) requireContext().let {
            dialogLoading = MaterialDialog(it).cancelable(false).customView(R.layout.dialog_loading)
            dialogLoading?.findViewById<TextView>(R.id.tvLoading)?.text = getString(R.string.loading_ad)
        }
        dialogLoading?.cancelOnTouchOutside(false)
        dialogLoading?.cornerRadius(8f)
        dialogLoading?.show()
    }

    /**
     * Returns true when any network entry of type WIFI or MOBILE, compared without regard to case,
     * reports connected. If the lookup throws, the error is printed and the flags keep whatever
     * values they had, so it can return false.
     */
    fun haveNetworkConnection(ctx: Context): Boolean {
        var haveConnectedWifi = false
        var haveConnectedMobile = false
        try {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.allNetworkInfo
            for (ni in netInfo) {
                if (ni.typeName.equals("WIFI", true)) if (ni.isConnected) haveConnectedWifi = true
                if (ni.typeName.equals("MOBILE", true)) if (ni.isConnected) haveConnectedMobile = true
            }
        } catch (ex: Exception) {
            System.err.println(ex.toString())
        }
        return haveConnectedWifi || haveConnectedMobile
    }

    /**
     * Premium users and devices with no connection go straight to onAdFailToLoad, so callers
     * continue on the same path as a failed load. A non-null loadingText only decides whether the
     * loading-ad dialog is shown; its text is not used.
     */
    fun showAdInter(spaceName: String, timeOut: Long, loadingText: String?, onAdShow: () -> Unit, onAdClose: () -> Unit, onAdFailToLoad: () -> Unit, onAdOff: () -> Unit) {
        if (!AdsController.getInstance().isPremium() && haveNetworkConnection(requireContext())) {
            checkInter = true
            if (loadingText != null) showDialogLoadingAds()
            // The new path ignores spaceName and timeOut and always uses the interstitial key from
            // Constants; the older path below uses both.
            if (Constants.isUseNewAdInter) {
                AdsController.getInstance().show(
                    Constants.keyOneIDInter, Constants.keyOneIDInter, null, null, null, this.lifecycle, 5000, 1000,object : AdCallback {
                        override fun onAdShow(network: String, adtype: String) {
                            Log.d("BaseFragment", "onAdShow: ")
                            if (loadingText != null) hideDialogLoading()
                            onAdShow()
                        }

                        // After the ad closes the next interstitial is preloaded before the
                        // caller's onAdClose runs.
                        override fun onAdClose(adType: String) {
                            reloadAdInter()
                            Log.d("BaseFragment", "onAdClose: ")
                            onAdClose()
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            if (loadingText != null) hideDialogLoading()
                            Log.d("BaseFragment", "onAdFailToLoad: $messageError")
                            onAdFailToLoad()
                        }

                        override fun onAdOff() {
                            Log.d("BaseFragment", "onAdOff: ")
                            onAdOff()
                        }

                        override fun onAdClick() {
                            super.onAdClick()
                            checkInter =true
                        }
                    })

            } else {
                // Loads and shows in one call, bounded by the caller's timeOut and tied to this
                // fragment's lifecycle.
                AdsController.getInstance()
                    .loadAndShow(spaceName, false, null, null, null, this.lifecycle, timeOut, object : AdCallback {
                        override fun onAdShow(network: String, adtype: String) {
                            Log.d("BaseFragment", "onAdShow: ")
                            if (loadingText != null) hideDialogLoading()
                            onAdShow()
                        }

                        override fun onAdClose(adType: String) {
                            Log.d("BaseFragment", "onAdClose: ")

                            onAdClose()
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            if (loadingText != null) hideDialogLoading()

                            Log.d("BaseFragment", "onAdFailToLoad: $messageError")
                            onAdFailToLoad()

                        }

                        override fun onAdOff() {
                            Log.d("BaseFragment", "onAdOff: ")
                            onAdOff()
                        }

                        override fun onAdClick() {
                            super.onAdClick()
                            checkInter =true
                        }
                    })
            }
        } else {
            onAdFailToLoad()
        }
    }

    /**
     * Makes both containers visible before requesting the ad; on load failure only viewGroup is
     * hidden again, while view stays visible.
     */
    fun showAdsNative(spaceName: String, viewGroup: ViewGroup, view: View) {
        if (AdsController.getInstance().isPremium() && haveNetworkConnection(requireContext())) {
            viewGroup.visibility = View.GONE
            view.visibility = View.GONE
        } else {
            viewGroup.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            if (Constants.isUseNewAdNative) {
                AdsController.getInstance()
                    .show(
                        Constants.keyOneIDNative,Constants.keyOneIDNative, null, viewGroup, view,null, 0L, 0, object : AdCallback {
                        // Each native ad that shows triggers a preload of the next one.
                        override fun onAdShow(network: String, adtype: String) {
                            reloadAdNative()
                        }

                        override fun onAdOff() {
                            checkInter = true
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            Log.d("ads123", "fal")
                            viewGroup.visibility = View.GONE
                        }

                        override fun onAdClose(adType: String) {
                            checkInter = true

                        }
                        override fun onAdClick() {
                            checkInter =true
                            super.onAdClick()
                        }
                    })
            } else {
                AdsController.getInstance()
                    .loadAndShow(spaceName,false, null, viewGroup, view,null, null, object : AdCallback {
                        override fun onAdShow(network: String, adtype: String) {
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            Log.d("ads123", "fal")
                            viewGroup.visibility = View.GONE
                        }

                        override fun onAdClose(adType: String) {
                            checkInter = true

                        }

                        override fun onAdOff() {
                            checkInter = true
                        }

                        override fun onAdClick() {
                            checkInter =true
                            super.onAdClick()
                        }
                    })
            }
        }
    }
    /**
     * Containers are made visible only for a non-premium user with a connection; the ad request
     * further down runs after this check in both cases.
     */
    fun showAdsBanner(spaceName: String, viewGroup: ViewGroup, view: View) {
        if (!AdsController.getInstance().isPremium() && haveNetworkConnection(requireContext())) {
            viewGroup.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        }
        if (Constants.isUseNewAdBanner) {
            Log.i("dsađâsđâsads","vao")

            AdsController.getInstance()
                .show(
                    Constants.keyOneIDBanner, Constants.keyOneIDBanner, null, viewGroup, null,null, 0L, 0, object : AdCallback {
                        // Each banner that shows triggers a preload of the next one.
                        override fun onAdShow(network: String, adtype: String) {


                            reloadAdBanner()
                        }

                        override fun onAdOff() {
                            checkInter = true
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            // On failure the passed view is hidden, while viewGroup keeps whatever
                            // visibility the code above gave it.
                            view.visibility = View.GONE
                        }

                        override fun onAdClose(adType: String) {
                            checkInter = true

                        }
                        override fun onAdClick() {
                            Log.i("đâsđasađâsád","vap")

                            super.onAdClick()
                            checkInter =true
                        }
                    })
        } else {
            AdsController.getInstance()
                .loadAndShow(spaceName,false, null, viewGroup, null,null, null, object : AdCallback {
                    override fun onAdShow(network: String, adtype: String) {
                    }

                    override fun onAdFailToLoad(messageError: String?) {
                        view.visibility = View.GONE
                    }

                    override fun onAdClose(adType: String) {
                        checkInter = true

                    }

                    override fun onAdOff() {
                        checkInter = true
                    }

                    override fun onAdClick() {
                        super.onAdClick()
                        checkInter =true
                    }
                })
        }
    }

    /**
     * Clears the field even after dismiss, so the next show builds a fresh dialog; any exception
     * from dismiss is swallowed, and the field is then left as it was.
     */
    fun hideDialogLoading() {
        try {
            dialogLoading?.dismiss()
            dialogLoading = null
        } catch (e: Exception) {
        }
    }

    /**
     * Error states also return their data, so callers can show partial content next to an error;
     * Loading and other states yield null.
     */
    fun <T> getData(data: DataState<T>): T? {
        return if (data is DataState.Success || data is DataState.Error) {
            data.data
        } else null
    }

    /**
     * Only Error states carry a code; the value read is the error's contentIfNotHandled.
     */
    fun <T> getErrorCode(data: DataState<T>): Int? {
        return if (data is DataState.Error) {
            data.error?.contentIfNotHandled
        } else null
    }

    /**
     * Navigates at once, then sets Constants.showIapDialog to true.
     */
    fun gotoRemoveAds(idRoot: Int, action: NavDirections) {
        safeNavNow(idRoot, action)
        Constants.showIapDialog = true
    }

    /**
     * Waits for the next ON_RESUME before navigating. If the fragment is already resumed, androidx
     * lifecycle delivers ON_RESUME straight away when the observer is added. The observer removes
     * itself first, so the navigation runs at most once.
     */
    fun safeNav(currentDestination: Int, action: Int) {
        this@BaseFragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    this@BaseFragment.lifecycle.removeObserver(this)
                    try {
                        with(navController) {
                            // Navigates only when the graph is still on the expected destination,
                            // so a second tap or a late event after leaving the screen does
                            // nothing.
                            if (this.currentDestination?.id == currentDestination) {
                                navigate(action);
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "safeNav: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Same deferred navigation as the action-id overload, but with generated NavDirections.
     */
    fun safeNav(id: Int, action: NavDirections) {
        this@BaseFragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    this@BaseFragment.lifecycle.removeObserver(this)
                    try {
                        with(navController) {
                            Log.i("dfdfdfdfdfdfdfdf",this.currentDestination?.id.toString())
                            if (this.currentDestination?.id == id) {
                                navigate(action);
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        Log.e(TAG, "safeNav: ${e.message}")
                    }
                }
            }
        })
    }

    /**
     * Navigates immediately with no lifecycle wait, under the same destination check and the same
     * IllegalArgumentException handling.
     */
    fun safeNavNow(currentDestination: Int, navDirections: NavDirections) {
        try {
            with(navController) {
                if (this.currentDestination?.id == currentDestination) {
                    navigate(navDirections);
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "safeNav: ${e.message}")
        }
    }

    @Deprecated(
        message = "Use safeArgs instead",
        replaceWith = ReplaceWith("safeNav(currentDestination, navDirections)"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Here the destination check runs outside the try, so only the navigate call itself is
     * guarded.
     */
    fun safeNav(currentDestination: Int, action: Int, bundle: Bundle) {
        with(navController) {
            if (this.currentDestination?.id == currentDestination) {
                try {
                    navigate(action, bundle);
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "safeNav: ${e.message}")
                }
            }
        }
    }

    /**
     * Returns a name without extension whose .pdf file does not yet exist in the saved-files
     * folder, ignoring case. Example: with a.pdf and a(1).pdf present, "a" matches a.pdf and
     * becomes a(1), the scan restarts, a(1).pdf matches and it becomes a(2), and the final scan
     * finds nothing, so "a(2)" is returned.
     */
    fun getUniqueNameFile(newName: String): String {
        var uniqueName = newName
        val path = pdfExportViewModel.savedPath
        Log.d("Files", "Path: $path")
        val directory = File(path)
        val files = directory.listFiles()
        Log.d("Files", "Size: " + files?.size)
        var count = 1
        // listFiles returns null when the path is not a readable directory; the name then comes
        // back unchanged.
        if (files != null) {
            var i = 0
            while (i < files.size) {
                val file = files[i]
                if (file.name.equals("$uniqueName.pdf", ignoreCase = true)) {
                    // suffix always builds on the original name, then the scan restarts
                    uniqueName = "$newName($count)"
                    ++count
                    i = 0
                    continue
                }
                i++
            }
        }
        return uniqueName
    }

    companion object {
        private const val TAG = "BaseFragment"
    }

    var count = 1
}
