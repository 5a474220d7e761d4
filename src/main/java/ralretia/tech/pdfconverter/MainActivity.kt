/*
 * Hosts the app's single activity. On creation it sets up analytics, the ad SDKs, the app-open ad
 * manager, EventBus, Remote Config and the billing client, then after one second renders a 150×150
 * first-page thumbnail of every PDF that MediaStore reports into Constants.mapBitmapHome. Banners
 * run through showBanner and loadBanner, and the ad path they choose reads flags that
 * getDataRemoteConfig writes into Constants only when its fetch completes. Events from the
 * app-open ad flow open the purchase dialog, and a purchase goes through buyIAP,
 * onPurchasesUpdated and handlePurchase, which marks the user premium. The companion keeps a
 * static context, set in onCreate, that logEvent needs.
 */
package ralretia.tech.pdfconverter

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.Navigation

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bumptech.glide.Glide
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.ralretia.ads.AdCallback
import com.ralretia.ads.AdsController

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.framework.presentation.common.DataStateChangeListener
import ralretia.tech.pdfconverter.util.AppOpenManager
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.show
import ralretia.tech.pdfconverter.util.setPreventDoubleClickScaleView

/**
 * The generated Hilt_MainActivity base performs field injection, so prefUtil can only be used
 * after super.onCreate has run.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(),
    DataStateChangeListener,
    PurchasesUpdatedListener {
    /**
     * Receives isPro = true whenever a purchase is granted or billing reports response code 7.
     */
    @Inject
    lateinit var prefUtil: PrefUtil

    /**
     * Guards getAllBitMap so the thumbnail scan starts at most once per activity instance. It is
     * incremented before the coroutine launches, so a second call made while the first scan is
     * still running does nothing. A new activity instance starts again at 0 and scans again.
     */
    var count = 0
    /**
     * True while a purchase dialog is up. showIapDialog refuses to open another while it is set,
     * and the cancel, buy and ON_STOP paths clear it.
     */
    var showIap = false
    /**
     * Created in getIap2 during onCreate. Every use checks it for null first.
     */
    private var billingClient: BillingClient? = null
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Set by the onAdShow callbacks. Once it is true, showBanner shows the banner views again
     * without requesting a new ad.
     */
    private var bannerLoadSuccess = false

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must come before anything reaches logEvent, because the companion's getLog reads the
        // lateinit context and would throw if it were unset.
        context = this
        // Must run before vlogger is called, because vlogger uses the lateinit firebaseAnalytics
        // directly.
        initCampaign(this)
        AdsController.init(
            this@MainActivity,
            false,
            arrayListOf(
                getString(R.string.admob_app_id), getString(R.string.admob_app_id)
            ),
            "com.pdfconverter.imagetopdf.jpgtopdf.pdfconverterforandroid",
            arrayListOf("admod_id.json", "fan_id.json"),
            lifecycle
        )
        MobileAds.initialize(this) { }
        AppOpenManager(application)
        // The permission check happens when this delayed call fires, one second later. If storage
        // access is still missing then, nothing runs and count stays 0, so a later call can still
        // start the scan.
        Handler(Looper.getMainLooper()).postDelayed({
            getAllBitMap()
        }, 1000)
        // A failure to register is swallowed. In that case onMessageEvent never receives events,
        // and the app-open flow will not open the purchase dialog.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
        }
        // Applies to ad requests made after this call.
        val testDeviceIds = listOf("3387798C4BA0A388B8169894EB8C83C3")
        val configuration =
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
        // Both the Remote Config fetch and the billing connection are asynchronous. onCreate
        // returns without waiting for either.
        getDataRemoteConfig()
        getIap2()
    }

    // Readies the analytics instance that vlogger reports campaign events to.
    private fun initCampaign(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * A minimum fetch interval of 0 lets each activity creation fetch fresh values instead of
     * reusing cached ones. The flags change only when the fetch succeeds; on failure they keep
     * their previous values. Each value is lowercased and compared with "on", so "ON" or "On" give
     * true and any other text gives false.
     */
    private fun getDataRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(0)
            .build()
        mFirebaseRemoteConfig!!.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
        mFirebaseRemoteConfig!!.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val dataRemote: String = mFirebaseRemoteConfig!!.getString("AD_Newscrips_Interstititial").lowercase()
                    Constants.isUseNewAdInter = dataRemote == "on"
                    val dataRemoteBanner: String = mFirebaseRemoteConfig!!.getString("AD_Newscrips_Banner").lowercase()
                    Constants.isUseNewAdBanner = dataRemoteBanner == "on"
                    val dataRemoteNative: String = mFirebaseRemoteConfig!!.getString("AD_Newscrips_Native").lowercase()
                    Constants.isUseNewAdNative = dataRemoteNative == "on"
                }
            }

    }

    /**
     * Returns true as soon as any network entry typed WIFI or MOBILE reports connected. Entries of
     * any other type are ignored, so a device reachable only through them counts as offline. Any
     * exception, including a failed cast, is printed and yields false. This result gates banners
     * and purchases.
     */
    fun haveNetworkConnection(ctx: Context): Boolean {
        var haveConnectedWifi = false
        var haveConnectedMobile = false
        try {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.allNetworkInfo
            for (ni in netInfo) {
                if (ni.typeName.equals("WIFI", ignoreCase = true))
                    if (ni.isConnected) haveConnectedWifi = true
                if (ni.typeName.equals("MOBILE", ignoreCase = true))
                    if (ni.isConnected) haveConnectedMobile = true
            }
            if (haveConnectedWifi || haveConnectedMobile) return true
        } catch (e: Exception) {
            System.err.println(e.toString())
        }
        return false
    }

    /**
     * True on API level 30 and above.
     */
    fun isRPlus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * The scan runs on Dispatchers.IO in a new CoroutineScope that is independent of the activity
     * lifecycle. Files are rendered one after another in the order the query returns them.
     */
    @SuppressLint("Range", "ServiceCast")
    fun getAllBitMap() {
        if (hasStoragePermission()) {
            if (count == 0) {
                count++
                CoroutineScope(Dispatchers.IO).launch {
                    queryPdfFilesFromDevice().forEach {
                        createImage(it)
                    }
                }
            }

        }
    }

    /**
     * Both write and read storage permissions must be granted; if either one is missing, this
     * returns false.
     */
    private fun hasStoragePermission() =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Opens the file read-only and draws page 0 into a 150×150 area starting at (0,0). The bitmap
     * is stored under the file's path, replacing any earlier thumbnail for that path. A missing
     * file stores nothing. Any exception also stores nothing, and the catch releases whatever had
     * been opened.
     */
    fun createImage(pdfConverted: PdfConverted) {
        var mFileDescriptor: ParcelFileDescriptor? = null
        var pdfDocument: PdfDocument? = null
        val pdfiumCore = PdfiumCore(this)
        try {
            val fileCheck = File(pdfConverted.path)
            if (fileCheck.exists()) {
                mFileDescriptor = ParcelFileDescriptor.open(
                    fileCheck,
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
                pdfDocument = pdfiumCore.newDocument(mFileDescriptor)
                // Pdfium needs the page opened before renderPageBitmap can draw it.
                pdfiumCore.openPage(pdfDocument, 0)
                // RGB_565 uses 2 bytes per pixel, so each thumbnail takes 150 × 150 × 2 = 45,000
                // bytes.
                val screenBitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.RGB_565)
                pdfiumCore.renderPageBitmap(
                    pdfDocument,
                    screenBitmap,
                    0,
                    0,
                    0,
                    150,
                    150
                )
                // Written from the IO coroutine, keyed by the same path the query returned.
                Constants.mapBitmapHome[pdfConverted.path] =
                    screenBitmap
                pdfiumCore.closeDocument(pdfDocument)
            }
        } catch (e: Exception) {
            // closeDocument closes the descriptor too
            if (pdfDocument != null) pdfiumCore.closeDocument(pdfDocument) else mFileDescriptor?.close()
        }
    }

    /**
     * Queries the external MediaStore Files table for rows whose MIME type matches the platform's
     * mapping for the extension "pdf". It returns an empty list when no rows match, and also when
     * the cursor is null.
     */
    fun queryPdfFilesFromDevice(): List<PdfConverted> {
        val pdfs = mutableListOf<PdfConverted>()
        val selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
        val pdfMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")!!
        val selectionArgs = arrayOf(pdfMime)
        val queryUri = MediaStore.Files.getContentUri("external")
        // The order of this projection fixes the column indexes read below: 0 is the path, 1 the
        // size, 2 the date added and 3 the id.
        val projection = arrayOf(
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Images.Media._ID
        )
        val cursor: Cursor? = contentResolver.query(
            queryUri,
            projection,
            selection,
            selectionArgs,
            null
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(0)
                val size = cursor.getLong(1)
                // DATE_ADDED is stored in seconds, and multiplying by 1000 gives milliseconds; for
                // example 60 becomes 60000.
                val date = cursor.getLong(2) * 1000
                // toInt keeps only the low 32 bits of the row id.
                val id = cursor.getLong(3).toInt()
                // The name is the text after the last "/", so "/storage/a/b.pdf" gives "b.pdf". A
                // path with no slash gives index -1 + 1 = 0, so the whole path is used.
                val name = path.substring(path.lastIndexOf("/") + 1)
                // The same millisecond value fills both date parameters, and the path is passed
                // twice in a row.
                pdfs.add(
                    PdfConverted(
                        id,
                        date,
                        date,
                        size,
                        name,
                        path,path,
                        ""
                    )
                )
            }
            cursor.close()
        } else {
            Log.e("AppDebug", "queryFilesFromDevice: cursor null")
        }
        return pdfs
    }

    /**
     * Hides only the banner layout and its loading text; the groupAds container keeps its current
     * visibility.
     */
    private fun goneAllBannerAds() {
        findViewById<LinearLayout>(R.id.layoutAdsBanner).gone()
        findViewById<TextView>(R.id.tvLoadingAds).gone()
    }

    /**
     * For premium users or when offline, nothing changes, so the container keeps whatever
     * visibility it already had. Otherwise the banner views are hidden and then shown again, and
     * an ad is requested only if none has been shown yet.
     */
    override fun showBanner() {
        if (!AdsController.getInstance().isPremium() && haveNetworkConnection(this@MainActivity)) {
            goneAllBannerAds()
            findViewById<FrameLayout>(R.id.groupAds).show()
            findViewById<LinearLayout>(R.id.layoutAdsBanner).show()
            findViewById<TextView>(R.id.tvLoadingAds).show()
            if (!bannerLoadSuccess) {
                loadBanner()
            }
        }
    }

    /**
     * Constants.isUseNewAdBanner decides between show with the banner key and loadAndShow with a
     * fixed placement. Because Remote Config sets that flag asynchronously, a call that comes
     * before the fetch finishes uses the flag's earlier value. In both paths a close, off or click
     * event sets Constants.checkInter, and a successful show sets bannerLoadSuccess.
     */
    fun loadBanner(){
        if (!AdsController.getInstance().isPremium()){
            if (Constants.isUseNewAdBanner) {
                AdsController.getInstance().show(keyOne = Constants.keyOneIDBanner, title = Constants.keyOneIDBanner, layoutAdsBanner = findViewById(R.id.layoutAdsBanner),
                    callback = object : AdCallback {
                        override fun onAdOff() {
                            Constants.checkInter = true
                        }

                        override fun onAdClose(adType: String) {
                            Constants.checkInter = true
                        }
                        override fun onAdShow(network: String, idAd: String) {
                            bannerLoadSuccess = true
                        }
                        override fun onAdClick() {
                            super.onAdClick()
                            Constants.checkInter = true
                            Log.d("checkInter", Constants.checkInter.toString())
                        }

                        override fun onAdFailToLoad(messageError: String?) {
                            // Hides the whole container while bannerLoadSuccess stays false, so
                            // the next showBanner shows the container again and retries.
                            findViewById<FrameLayout>(R.id.groupAds).gone()
                        }
                    })
            } else
                AdsController.getInstance()
                    .loadAndShow("Gallery_View-All-Image_Single-Image-View", layoutAdsBanner = findViewById(R.id.layoutAdsBanner),
                        callback = object: AdCallback{
                            override fun onAdShow(network: String, idAd: String) {
                                bannerLoadSuccess = true
                            }
                            override fun onAdOff() {
                                Constants.checkInter = true
                            }

                            override fun onAdClose(adType: String) {
                                Constants.checkInter = true
                            }
                            override fun onAdClick() {
                                super.onAdClick()
                                Constants.checkInter = true
                                Log.d("checkInter", Constants.checkInter.toString())
                            }
                            override fun onAdFailToLoad(messageError: String?) {
                                findViewById<FrameLayout>(R.id.groupAds).gone()
                            }
                        })
        } else {
            findViewById<FrameLayout>(R.id.groupAds).gone()
        }
    }

    /**
     * The ?. skips hiding when findViewById finds no groupAds view.
     */
    override fun hideAllBanner() {
        findViewById<FrameLayout>(R.id.groupAds)?.gone()
    }

    /**
     * Handles String events posted on EventBus; any other string is ignored. "showOpenApp" sets
     * iapLog to "Openads", so events from the dialog are logged as IAP_Openads_…, and reveals the
     * cover view. "offOpenApp" waits two seconds, then hides the cover and opens the purchase
     * dialog. Exceptions from either branch are swallowed.
     */
    @Subscribe
    fun onMessageEvent(event: String) {
        val viewOpenAds = findViewById<TextView>(R.id.viewOpenAds)
        try {
            if (event == "showOpenApp") {
                Constants.iapLog = "Openads"
                viewOpenAds.visibility = View.VISIBLE
            }

            if (event == "offOpenApp") {
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        viewOpenAds.visibility = View.GONE
                        showIapDialog(lifecycle)
                    } catch (e: Exception) {
                    }
                }, 2000)
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Connects with this activity as the purchase listener and with pending purchases enabled. On
     * an OK setup it queries the details of two in-app products, but both callbacks are empty, so
     * the results are discarded. A disconnect does nothing, and no reconnection is attempted.
     */
    fun getIap2() {
        billingClient = BillingClient.newBuilder(this).setListener(this)
            .enablePendingPurchases().build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuList: MutableList<String> =
                        java.util.ArrayList<String>()
                    skuList.add("removeads")
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                    if (billingClient != null) {
                        billingClient!!.querySkuDetailsAsync(
                            params.build(), SkuDetailsResponseListener { _, _ -> }
                        )
                    }
                    val skuList1: MutableList<String> =
                        java.util.ArrayList<String>()
                    skuList1.add("idgiagach")
                    val params1 = SkuDetailsParams.newBuilder()
                    params1.setSkusList(skuList1).setType(BillingClient.SkuType.INAPP)
                    if (billingClient != null) {
                        billingClient!!.querySkuDetailsAsync(
                            params1.build(), SkuDetailsResponseListener { _, _ -> }
                        )
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /**
     * Needs a connection according to haveNetworkConnection. It queries the "removeads" details
     * and launches the billing flow with the first entry; an empty list launches nothing. The try
     * only covers the synchronous setup, because the callback runs later, outside it. The outcome
     * of the flow arrives in onPurchasesUpdated.
     */
    fun buyIAP() {
        if (haveNetworkConnection(this)) {
            try {
                //PURCHASE
                val skuList: MutableList<String> =
                    java.util.ArrayList<String>()
                skuList.add("removeads")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                if (billingClient != null) {
                    billingClient!!.querySkuDetailsAsync(
                        params.build(), SkuDetailsResponseListener { billingResult, skuDetailsList -> //Process the result.
                            if (skuDetailsList!!.size > 0) {
                                val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList[0])
                                    .build()
                                if (billingClient != null) {
                                    billingClient!!.launchBillingFlow(this, flowParams)
                                }
                            }
                        }
                    )
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Try agian", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "No internet, Try agian", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * OK with a non-null list handles each purchase. Response code 7 grants premium directly,
     * without acknowledging anything. Every other case logs Failed, and that includes OK with a
     * null list, because it falls past both earlier branches.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
                // This runs for every purchase in the list, including ones that handlePurchase
                // skips because they are not yet PURCHASED.
                logEvent("IAP_" + Constants.iapLog + "_Purchased")
            }
        } else if (billingResult.responseCode == 7) {
            AdsController.getInstance().setPremium(true)
            prefUtil.isPro = true
        } else {
            logEvent("IAP_" + Constants.iapLog + "_Failed")
        }
    }

    /**
     * Only the PURCHASED state continues; a pending purchase returns without granting anything.
     * Acknowledgement is requested with an empty listener, and premium is granted without waiting
     * for its result. After 500 ms the app navigates to splashFragment, and any navigation error
     * is swallowed.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        // Acknowledge purchase
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            if (billingClient != null) {
                billingClient!!.acknowledgePurchase(params, AcknowledgePurchaseResponseListener { })
            }
        }
        AdsController.getInstance().setPremium(true)
        prefUtil.isPro = true
        Handler().postDelayed({
            try {
                Navigation.findNavController(this, R.id.fragmentContainerMain)
                    .navigate(R.id.splashFragment)
            } catch (e: Exception) {
            }
        }, 500)
    }

    /**
     * Logs the Show event on every call, even when the dialog is then not shown. Each call builds
     * a new dialog, so dialog.isShowing is always false at the check, and only showIap blocks
     * duplicates. Each call also adds another observer to the given lifecycle, and that observer
     * dismisses this call's dialog on ON_STOP.
     */
    fun showIapDialog(lifecycle: Lifecycle) {
        logEvent("IAP_" + Constants.iapLog + "_Show")
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_iap, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        view.findViewById<TextView>(R.id.tvPriceFakeDialog).setText(Constants.priceCacheFake)
        view.findViewById<TextView>(R.id.tvPriceDialog).setText(Constants.priceCache)
        Glide.with(this@MainActivity).load(R.drawable.bg_dl_iap).into(view.findViewById<ImageView>(R.id.iv))
        if (!dialog.isShowing && !showIap) {
            showIap = true
            dialog.show()
        }

        // Make the dialog aware of the main activity lifecycle
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> {
                    showIap = false
                    dialog.dismiss()
                }
                else -> {
                }
            }
        })

        // Dismissing clears showIap, so a later showIapDialog call can open the dialog again.
        view.findViewById<View>(R.id.ivCancel).setPreventDoubleClickScaleView {
            dialog.dismiss()
            logEvent("IAP_" + Constants.iapLog + "_Back_Tap")
            showIap = false
        }
        // A 3000 ms debounce ignores repeated taps. The dialog is dismissed right after the
        // billing query starts, so it closes before the purchase flow appears.
        view.findViewById<View>(R.id.tvBuyIap).setPreventDoubleClickScaleView(debounceTime = 3000) {
            logEvent("IAP_" + Constants.iapLog + "_Buy_Tap")

            buyIAP()
            showIap = false
            dialog.dismiss()
        }
    }

    /**
     * Static state shared by every instance. context is assigned in onCreate. logger is created
     * from that context on first use and then reused, so logEvent throws if it is called before
     * any MainActivity has run onCreate.
     */
    companion object {
        private lateinit var context: Context
        private var logger: FirebaseAnalytics? = null
        private fun getLog(): FirebaseAnalytics? {
            if (logger == null) {
                // context has a non-null type, so let always runs its block once getLog reaches
                // it.
                context.let {
                    logger = FirebaseAnalytics.getInstance(it)
                }
            }
            return logger
        }

        fun logEvent(eventName: String) {
            Log.d("AppLogger", "logEvent: $eventName")
            getLog()?.logEvent(eventName, Bundle())
        }

        /**
         * Sends the event with a single string parameter stored under key.
         */
        fun logEvent(eventName: String, key: String, content: String) {
            Log.d("AppLogger", "logEvent: $eventName - param: $key - value: $content")
            val bundle = Bundle()
            bundle.putString(key, content)
            getLog()?.logEvent(eventName, bundle)
        }

        /**
         * Set by initCampaign. It is separate from logger, although both come from
         * FirebaseAnalytics.getInstance.
         */
        lateinit var firebaseAnalytics: FirebaseAnalytics

        /**
         * Sends the event with null parameters. It throws UninitializedPropertyAccessException if
         * initCampaign has not run yet.
         */
        fun vlogger(event: String) {
            Log.d("AppLogger", "logEvent: $event")
            firebaseAnalytics.logEvent(event, null)
        }
    }
}
