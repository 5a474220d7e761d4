/*
 * Runs the startup screen. init clears the temporary document and image folders, animates a
 * progress bar on a self-reposting timer, counts launches and, in parallel, connects to Google
 * Play Billing to learn whether the "removeads" product is owned. An owned product marks the user
 * as pro and moves to home without an ad. Otherwise loadAd shows an interstitial whose completion
 * callbacks stop the timer and call navHome. The stored launch count decides when loadAd runs: on
 * later launches right away, and on the first launch only after billing reports no purchase.
 */
package ralretia.tech.pdfconverter.framework.presentation.splash

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.bumptech.glide.RequestManager
import com.ralretia.ads.AdsController

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import kotlin.io.deleteRecursively

import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.ProgressCustom
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.safeDelay
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

private const val TAG = "AppDebugSplash"

@AndroidEntryPoint(BaseFragment::class)
class SplashFragment(
    private val glide: RequestManager,
    val prefUtil: PrefUtil
) : Hilt_SplashFragment(R.layout.fragment_splash), PurchasesUpdatedListener {

    /**
     * Null until getIAP builds it; getIAP and resetIAP both assert it with !!, so resetIAP needs
     * getIAP to have run first.
     */
    var billingClient: BillingClient? = null

    /**
     * Main-looper handler shared by the progress ticker in init and the ad callbacks in loadAd,
     * which clear everything queued on it with removeCallbacksAndMessages(null).
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty callback tied to this fragment's lifecycle consumes back presses, so the user
        // cannot leave the splash screen with back.
        activity?.onBackPressedDispatcher?.addCallback(this) { }
    }

    /**
     * True only when both the external-storage write and read permissions are granted.
     */
    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
    }

    override fun subscribeObserver(view: View) {
    }

    override fun init(view: View) {
        // Shared Constants flags are reset each time the splash is shown.
        Constants.checkInter = true
        Constants.loadBannerSucess = false
        logEvent("Splash_Show")
        // Resetting the counter lets the next successful billing setup run its purchase query
        // exactly once.
        Constants.checkFirstGetIap = 0
        // The deleteRecursively result is only logged; a failed delete does not stop startup.
        Log.d(
            TAG,
            "delete temp doc: ${File(pdfExportViewModel.appDocumentDir).deleteRecursively()}"
        )
        Log.d(
            TAG,
            "delete temp images: ${File(pdfExportViewModel.appImageTempDir).deleteRecursively()}"
        )
        glide.load(R.drawable.img_splash)
            .into(requireView().findViewById<ImageView>(R.id.iv_img))
        requireView().findViewById<ImageView>(R.id.iv_img).setPreventDoubleClick { }
        // Max 300 matches the value the ad callbacks set to fill the bar.
        requireView().findViewById<ProgressCustom>(R.id.progressCustoom).max = 300

        // The count is incremented before the check, so the first launch reads 1 and its ad waits
        // for billing; from the second launch the ad loads at once unless the stored isPro is
        // true.
        prefUtil.appRuntCount += 1
        if (!prefUtil.isPro) {
            if (prefUtil.appRuntCount > 1) loadAd()
        }

        getIAP()

        // The ticker reposts itself every 300 ms, adding 10 to count; if count starts at 0, the
        // bar reaches 300 on the 30th tick, about 8.7 s in. It runs until
        // removeCallbacksAndMessages clears it, and view?. keeps it from touching a destroyed
        // view.
        handler.postDelayed(object : Runnable {
            override fun run() {
                count += 10
                view?.findViewById<ProgressCustom>(R.id.progressCustoom)?.progress = count
                handler.postDelayed(this, 300)
            }
        }, 0)
    }

    fun loadAd() {
        // After 500 ms, reloads each ad format whose Constants flag is enabled.
        Handler(Looper.getMainLooper()).postDelayed({
            if (Constants.isUseNewAdBanner) {
                reloadAdBanner()
            }
            if (Constants.isUseNewAdInter) {
                reloadAdInter()
            }
            if (Constants.isUseNewAdNative) {
                reloadAdNative()
            }
        }, 500)

        Constants.iapLog = "Splash"

        // The first and third callbacks both fill the bar, stop the ticker, navigate home and set
        // showIapDialog; the other two do nothing.
        showAdInter("Splash", 15000L, null, {
            // next action
            if (requireView().findViewById<ProgressCustom>(R.id.progressCustoom) != null) {
                requireView().findViewById<ProgressCustom>(R.id.progressCustoom)?.progress = 300
            }
            handler.removeCallbacksAndMessages(null)
            navHome()
            Constants.showIapDialog = true
        }, {},
            {
                if (requireView().findViewById<ProgressCustom>(R.id.progressCustoom) != null) {
                    requireView().findViewById<ProgressCustom>(R.id.progressCustoom)?.progress = 300
                }
                navHome()
                Constants.showIapDialog = true
                handler.removeCallbacksAndMessages(null)
            }, {
            })
    }

    private fun getIAP() {
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Setup completes asynchronously, so this callback may arrive after init has started the
        // ticker and, on later launches, loadAd.
        billingClient!!.startConnection(object :
            BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // init resets this counter to 0, so only the first OK setup after the splash
                    // is shown runs the query; later OK callbacks are skipped.
                    Constants.checkFirstGetIap++
                    if (Constants.checkFirstGetIap == 1) {
                        try {
                            billingClient!!.queryPurchases(BillingClient.SkuType.INAPP).purchasesList!!
                                .let {
                                    // A matching item sets premium true and breaks, so premium
                                    // ends true if any item is removeads; a non-matching item sets
                                    // false, which a later match overrides. With an empty list,
                                    // setPremium is not called.
                                    for (i in it.indices) {
                                        if (it[i].sku == "removeads") {
                                            AdsController.getInstance().setPremium(true)
                                            break
                                        }
                                        AdsController.getInstance().setPremium(false)
                                    }
                                }
                            if (AdsController.getInstance().isPremium()) {
                                prefUtil.isPro = true
                                // Premium users go home after 1000 ms here plus the 300 ms inside
                                // navHome, with no interstitial.
                                Handler().postDelayed({
                                    navHome()
                                }, 1000)
                            } else {
                                // On the first launch the interstitial waits until the purchase
                                // check has found no removeads purchase.
                                if (prefUtil.appRuntCount == 1) {
                                    loadAd()
                                }
                                prefUtil.isPro = false
                            }
                        } catch (e: Exception) {
                            // A null purchasesList throws from !! and is only logged, so neither
                            // the premium path nor loadAd runs.
                            Log.e(TAG, "onBillingSetupFinished: $e")
                        }
                    }
                } else {
                    Log.e(TAG, "onBillingSetupFinished: aaaaabbbbb")
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected: ")
            }
        })
    }

    /**
     * Consumes every owned removeads purchase, with a toast for each, so that it can be bought
     * again; the consume result is not checked.
     */
    private fun resetIAP() {
        try {
            val purchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
            val purchases = purchasesResult.purchasesList!!
            for (purchase in purchases) {
                if (purchase.sku == "removeads") {
                    Toast.makeText(context, "Reset IAP", Toast.LENGTH_SHORT).show()
                    val consumeParams =
                        ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    billingClient!!.consumeAsync(consumeParams) { billingResult, _ -> }
                }
            }
        } catch (e: Exception) {
            // Failures, including a null billingClient or purchasesList, are logged and reported
            // with a toast.
            Log.e(TAG, "resetIAP: " + e.message)
            Toast.makeText(context, "Try agian", Toast.LENGTH_SHORT).show()
        }
    }

    override fun screenName() = "Splash_view"

    /**
     * Navigation is deferred through safeDelay with 300 on a main-looper Handler rather than run
     * at once.
     */
    fun navHome() {
        Log.e(TAG, "navHome: ")
        Handler(Looper.getMainLooper()).safeDelay(300) {
            findNavController().navigate(
                R.id.action_splashFragment_to_homeFragment,
            )
        }
    }

    /**
     * Purchase updates are ignored here; premium state is read only from the query in getIAP.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {

    }

}
