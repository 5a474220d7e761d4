/*
 * Loads and shows an app-open ad whenever the app process returns to the foreground. Creating the
 * object starts it: init registers for activity callbacks, which track the activity to show on,
 * and for process lifecycle events. ON_START calls showAdIfAvailable, which shows the cached ad or
 * else calls fetchAd to load one for a later start. Flags in Constants are shared with other
 * screens: isShowOpenApp spaces out attempts, and checkInter blocks the ad while it is true.
 * Dismissing the ad clears the cache and starts the next load.
 */
package ralretia.tech.pdfconverter.util

import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.ralretia.ads.AdsController
import com.ralretia.ads.utils.Constant

import org.greenrobot.eventbus.EventBus

class AppOpenManager(private val application: Application) : LifecycleObserver,
    ActivityLifecycleCallbacks {
    private val LOG_TAG = "AppOpenManager"
    private val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private var currentActivity: Activity? = null
    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAdLoadCallback? = null
    private var isShowingAd: Boolean = false
    /**
     * True only while a loaded ad is cached; the ad's age is not checked.
     */
    val isAdAvailable: Boolean get() = appOpenAd != null

    init {
        this.application.registerActivityLifecycleCallbacks(this)
        // The process lifecycle sends ON_START when the app as a whole comes to the foreground,
        // not on each activity start.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (Constants.isShowOpenApp){
            // Clearing the flag means further ON_START events within the next 3000 ms skip the ad
            // entirely. The Handler is built on the thread running onStart, which is the main
            // thread for process lifecycle events.
            Constants.isShowOpenApp = false
            // Allow the next open-app ad only after 3 seconds
            Handler().postDelayed({
                Constants.isShowOpenApp = true
            }, 3000)
            showAdIfAvailable()
        }

    }

    fun showAdIfAvailable() {
        // Returning here also skips fetchAd, so premium users never load an ad.
        if (AdsController.getInstance().isPremium) {
            return
        }
        if (!isShowingAd && isAdAvailable && !Constants.checkInter) {
            val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // The cache must be cleared first, because fetchAd returns without loading
                    // while an ad is still cached.
                    appOpenAd = null
                    isShowingAd = false
                    // Leaves checkInter raised after the ad closes, so showAdIfAvailable will not
                    // show again until other code resets it.
                    Constants.checkInter = true
                    fetchAd()
                    // Posts plain strings on the default EventBus; subscribers match on these
                    // exact values.
                    EventBus.getDefault().post("offOpenApp")
                }

                // A failed show leaves the ad cached and isShowingAd false, so the same ad is
                // tried again on the next start.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
                override fun onAdShowedFullScreenContent() {
                    EventBus.getDefault().post("showOpenApp")
                    isShowingAd = true
                    Constants.checkInter = true
                }
            }
            try {
                // If no activity is tracked, the !! on currentActivity throws, and the empty catch
                // swallows it; the ad stays cached.
                appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
                appOpenAd!!.show(currentActivity!!)
            } catch (ignored: Exception) {
            }
        } else {
            // When an ad is cached but blocked by isShowingAd or checkInter, fetchAd returns at
            // once and nothing happens.
            fetchAd()
        }
    }
    fun fetchAd() {
        if (isAdAvailable) {
            return
        }
        loadCallback = object : AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                // A loaded ad is only stored here; it is shown on a later showAdIfAvailable call.
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.d("dsk", "onAdFailedToLoad: " + loadAdError.message)
            }
        }
        val request: AdRequest = adRequest
        // Constant comes from the ads library and is separate from this package's Constants
        // object.
        if (Constant.isDebug()) {
            AppOpenAd.load(
                application,
                "ca-app-pub-3940256099942544/3419835294",
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback!!
            )
        } else {
            AppOpenAd.load(
                application,
                AD_UNIT_ID,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback!!
            )
        }

    }

    private val adRequest: AdRequest
        get() = AdRequest.Builder().build()

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference whenever any activity is destroyed, even one that is not current,
        // until the next start or resume sets it again.
        currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
}
