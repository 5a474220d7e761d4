// Stand-in for the maker's ad library com.ralretia.ads (not served): no network and no ad to show.
// Every show / loadAndShow answers onAdFailToLoad, posted on the main looper as a real ad service
// answers, so each caller's no-ad path runs; isPremium is a plain flag the app sets after a purchase.
package com.ralretia.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.ralretia.ads.utils.Constant

class AdsController private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val priorities = HashMap<String, String>()

    @JvmField
    var isPremium: Boolean = false

    fun isPremium(): Boolean = isPremium

    fun setPremium(premium: Boolean) {
        isPremium = premium
    }

    fun setPriority(spaceName: String, network: String) {
        priorities[spaceName] = network
    }

    fun preload(spaceName: String) {
        Log.d(TAG, "preload $spaceName: no ad to load")
    }

    /** [adCallback] is the same slot as [callback], under the name some callers use. */
    fun show(
        keyOne: String,
        title: String,
        layoutAdsBanner: ViewGroup? = null,
        viewGroup: ViewGroup? = null,
        layoutAds: View? = null,
        lifecycle: Lifecycle? = null,
        timeOut: Long? = null,
        timeDelay: Int? = null,
        callback: AdCallback? = null,
        adCallback: AdCallback? = null
    ) {
        noAd(keyOne, lifecycle, callback ?: adCallback)
    }

    /** [adCallback] is the same slot as [callback], under the name some callers use. */
    fun loadAndShow(
        spaceName: String,
        isKeepAds: Boolean = false,
        layoutAdsBanner: ViewGroup? = null,
        viewGroup: ViewGroup? = null,
        layoutAds: View? = null,
        lifecycle: Lifecycle? = null,
        timeOut: Long? = null,
        callback: AdCallback? = null,
        adCallback: AdCallback? = null
    ) {
        noAd(spaceName, lifecycle, callback ?: adCallback)
    }

    private fun noAd(spaceName: String, lifecycle: Lifecycle?, callback: AdCallback?) {
        handler.post {
            // A screen that is gone gets no answer.
            if (lifecycle?.currentState == Lifecycle.State.DESTROYED) return@post
            callback?.onAdFailToLoad("No ad to show for $spaceName (${priorities[spaceName] ?: "default"})")
        }
    }

    companion object {
        private const val TAG = "AdsController"

        @JvmField
        val instance = AdsController()

        fun getInstance(): AdsController = instance

        fun init(
            activity: Activity,
            isDebug: Boolean,
            listAppId: ArrayList<String>,
            packageName: String,
            listPathJson: ArrayList<String>,
            lifecycle: Lifecycle
        ) {
            Constant.debug = isDebug
            Log.d(TAG, "init $packageName, debug=$isDebug: no ad network")
        }
    }
}
