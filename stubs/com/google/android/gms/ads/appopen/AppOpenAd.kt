// Stand-in for Google AdMob's app-open ad (com.google.android.gms.ads.appopen, a network service,
// not served here): with no network every load fails with a LoadAdError, so no ad is ever shown.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

abstract class AppOpenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}

        open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    }

    companion object {
        const val APP_OPEN_AD_ORIENTATION_PORTRAIT = 1

        /**
         * Context, request and orientation are ignored, and onAdLoaded is never called.
         */
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            orientation: Int,
            loadCallback: AppOpenAdLoadCallback
        ) {
            MobileAds.handler.post {
                loadCallback.onAdFailedToLoad(
                    LoadAdError(2, "Network error: no ad loaded for $adUnitId", "com.google.android.gms.ads")
                )
            }
        }
    }
}
