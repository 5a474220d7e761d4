/*
 * Runs the whole app from MainActivity under Robolectric and reaches Home by idling the main
 * looper past the splash. setUp fakes shared storage and a connected Wi-Fi network. It also resets
 * the premium flag, the test purchase and the IAP-dialog flag; these live in global objects that
 * outlast a single test, so tearDown destroys the activity and clears them again. Helpers wrap the
 * shared steps: building the activity and its nav controller, waiting out the splash, clicking or
 * popping and then idling, and finding the fragment on screen through the nav host. The tests
 * drive Home's entries, both storage-permission paths, the purchase flow, the more-apps list and
 * the open-app cover.
 */
package ralretia.tech.pdfconverter.home

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AppOpsManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.room.Room
import com.android.billingclient.api.BillingClient
import com.ralretia.ads.AdsController
import com.ralretia.libgocross.base.DialogGoCross
import com.ralretia.libgocross.database.GoCrossDatabase
import com.ralretia.libgocross.model.AppObj
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.MainNavHostFragment
import ralretia.tech.pdfconverter.framework.presentation.home.HomeFragment
import ralretia.tech.pdfconverter.framework.presentation.home.HomeFragmentDirections
import ralretia.tech.pdfconverter.framework.presentation.iap.RemoveAdsFrag
import ralretia.tech.pdfconverter.framework.presentation.setting.SettingFragment
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.ProgressCustom
import java.io.File
import java.time.Duration

/** From the app's start: splash, Home's five entries, remove ads, settings, more apps and the ad paths. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity fields are set only by start, so tearDown checks the controller before using
     * it, since a test can fail before start runs.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController

    @Before
    fun setUp() {
        ShadowEnvironment.addExternalDir("sdcard") // a device's shared storage, which Home asks about
        // a connected Wi-Fi network under its type name, which the app's network check reads
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ).apply { ReflectionHelpers.setField(this, "mTypeName", "WIFI") }
        // Registers the fake network as the Wi-Fi entry of the shadowed ConnectivityManager.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
        // These globals outlive a single test, so each test starts from unpaid, with no owned
        // purchase and no pending IAP dialog.
        AdsController.getInstance().isPremium = false
        BillingClient.testOwnedPurchaseSku = null
        Constants.showIapDialog = false
    }

    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        AdsController.getInstance().isPremium = false
        BillingClient.testOwnedPurchaseSku = null
    }

    /**
     * idleFor advances Robolectric's fake clock by ms and runs every task due by then; with 0 it
     * runs only the tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sets the all-files-access app-op for this app's uid and package: MODE_ALLOWED when granted,
     * MODE_ERRORED otherwise.
     */
    private fun storageManager(granted: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )

    /**
     * Sets the app-op and the runtime read/write permissions together, so every storage check the
     * app makes gets the same answer.
     */
    private fun grantStorage(granted: Boolean) {
        storageManager(granted)
        if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        else shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
    }

    private fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // Must run after setup, because the nav host and its graph exist only once the activity is
        // created.
        nav = Navigation.findNavController(activity, R.id.fragmentContainerMain)
    }

    private fun toHome() {
        start()
        // 2000 ms of fake time lets the splash finish and navigate to Home.
        idle(2000)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
    }

    /**
     * The nav host's primary navigation fragment is the destination on screen; the !! fails the
     * test if there is none.
     */
    private fun current() = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerMain)
            as MainNavHostFragment).childFragmentManager.primaryNavigationFragment!!

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // 500 ms lets navigation and fragment transactions settle before the next assertion.
        idle(500)
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog()

    private fun backToHome() {
        nav.popBackStack()
        idle(500)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
    }

    @Test
    fun splashClearsTempFoldersFillsItsBarAsksBillingAndReachesHomeWithRemoteConfigFlags() {
        // Stale files in the documents and DCIM external directories, which the splash must delete
        // during setup.
        val oldDoc = File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "old.pdf").apply { writeText("x") }
        val oldImage = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "old.jpg").apply { writeText("x") }
        // The flags start false so that finding them true afterwards shows the remote-config
        // defaults were applied.
        Constants.isUseNewAdInter = false
        Constants.isUseNewAdBanner = false
        Constants.isUseNewAdNative = false
        start()
        val bar = activity.findViewById<ProgressCustom>(R.id.progressCustoom)
        // The splash bar runs to 300.
        assertEquals(300, bar.max)
        // The deletion has already happened during setup, before any idling.
        assertFalse(oldDoc.exists())
        assertFalse(oldImage.exists())
        idle()
        // the shipped remote-config defaults ("on") decide the flags
        assertTrue(Constants.isUseNewAdInter && Constants.isUseNewAdBanner && Constants.isUseNewAdNative)
        // billing answered unpaid, the interstitial had no ad: the bar is filled and Home follows
        assertEquals(300, bar.progress)
        assertFalse(activity.prefUtil.isPro)
        assertFalse(AdsController.getInstance().isPremium())
        // The app stays on the splash with a full bar until a further 400 ms pass.
        assertEquals(R.id.splashFragment, nav.currentDestination?.id)
        idle(400)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        // the native ad slot takes its no-ad path
        assertTrue((current() as HomeFragment).nativeAdFailed)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.layoutAd).visibility)
        // back on Home leaves the app
        activity.onBackPressedDispatcher.onBackPressed()
        // Back pressed on Home finishes the activity instead of popping.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withStorageGrantedHomeShowsTheIapDialogOnceAndEachEntryOpensItsScreen() {
        grantStorage(true)
        toHome()
        // the splash asked for the IAP dialog; the price shown is the cached one
        val iap = latestDialog()
        assertTrue(iap.isShowing)
        // The dialog's price text is the cached price held in Constants.
        assertEquals(Constants.priceCache, iap.findViewById<TextView>(R.id.tvPriceDialog).text.toString())
        iap.findViewById<View>(R.id.ivCancel).performClick()
        assertFalse(iap.isShowing)

        click(R.id.rlSelectImage)
        assertEquals(R.id.selectImageFragment, nav.currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.groupAds).visibility) // banner: no ad
        backToHome()

        click(R.id.rlFileSelected)
        assertEquals(R.id.convertedMainFragment, nav.currentDestination?.id)
        backToHome()

        click(R.id.layoutgoGross)
        assertEquals(R.id.listAppFragment, nav.currentDestination?.id)
        // The more-apps library is given the app's own package name.
        assertEquals(app.packageName, DialogGoCross.appId)
        assertEquals(emptyList<Any>(), listedApps()) // nothing stored
        backToHome()

        click(R.id.ivSetting)
        assertEquals(R.id.settingFragment, nav.currentDestination?.id)
        click(R.id.rlFileLocation)
        val location = latestDialog()
        // The location dialog shows the export view model's saved path.
        val savedPath = (current() as SettingFragment).pdfExportViewModel.savedPath
        assertEquals(savedPath, location.findViewById<TextView>(R.id.tvPath).text.toString())
        location.findViewById<View>(R.id.tvCloseLocation).performClick()
        assertFalse(location.isShowing)
        backToHome()

        click(R.id.ivRemoveAd)
        val again = latestDialog()
        // The remove-ads icon opens a new dialog, not the one that was dismissed earlier.
        assertTrue(again !== iap && again.isShowing)
        // Buy closes the dialog, but with no test purchase set the user stays unpaid.
        again.findViewById<View>(R.id.tvBuyIap).performClick()
        idle(500)
        assertFalse(again.isShowing)
        assertFalse(AdsController.getInstance().isPremium())
    }

    @Test
    fun withStorageDeniedHomeSendsToAllFilesAccessAndAsksBeforePickingImages() {
        grantStorage(false)
        toHome()
        // With the app-op denied, Home's first move is to open the system screen for all-files
        // access.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        // Only the app-op is granted now; the runtime permissions are still denied, so picking
        // images must ask for them.
        storageManager(true)
        val home = current() as HomeFragment
        click(R.id.rlSelectImage)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(READ_EXTERNAL_STORAGE))
        // the user denies: Home stays, and the resume that the prompt's close brings asks no more; then grants: the pick-images screen opens
        val asked = shadowOf(activity).lastRequestedPermission
        // The result -1 is PackageManager.PERMISSION_DENIED; 0 on the later call is
        // PERMISSION_GRANTED.
        home.onRequestPermissionsResult(HomeFragment.STORAGE_REQUEST, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(-1))
        // Pausing and resuming stands in for the resume that follows the system prompt closing.
        controller.pause().resume()
        idle(500)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        // The same request object means no new permission request was made on that resume.
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        grantStorage(true)
        home.onRequestPermissionsResult(HomeFragment.STORAGE_REQUEST, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(0))
        idle(500)
        assertEquals(R.id.selectImageFragment, nav.currentDestination?.id)
    }

    @Test
    fun removeAdsShowsTheStorePriceAndOnlyARealPurchaseMakesThePremium() {
        toHome()
        // "Splash" as the source is what makes back open a new Home rather than pop.
        nav.navigate(HomeFragmentDirections.actionHomeFragmentToRemoveAdsFrag(null, "Splash"))
        idle(500)
        // The price text comes from the product details the BillingClient returns in tests.
        assertEquals("$4.99", activity.findViewById<TextView>(R.id.tvPrice).text.toString())
        click(R.id.btnBuyNow)
        assertEquals(0, ShadowToast.shownToastCount()) // no "No internet" / "Try again": the store answered
        assertFalse(AdsController.getInstance().isPremium())
        assertFalse(activity.prefUtil.isPro)
        // Without an owned purchase the screen stays open and nothing is unlocked.
        assertEquals(R.id.removeAdsFrag, nav.currentDestination?.id)
        // back from a screen opened by the splash goes to a new Home
        click(R.id.ivBackIap)
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        // The previous entry is still the remove-ads screen, so Home was pushed on top instead of
        // the stack being popped.
        assertEquals(R.id.removeAdsFrag, nav.previousBackStackEntry?.destination?.id)

        nav.navigate(HomeFragmentDirections.actionHomeFragmentToRemoveAdsFrag(null, ""))
        idle(500)
        // Makes the next purchase come back as an owned "removeads" item; tearDown clears it.
        BillingClient.testOwnedPurchaseSku = "removeads"
        (current() as RemoveAdsFrag).buyIAP()
        // 3000 ms covers the purchase callback and the replay of the splash back to Home.
        idle(3000)
        assertTrue(AdsController.getInstance().isPremium())
        assertTrue(activity.prefUtil.isPro)
        // through the splash again to a Home without ads or remove-ads icon
        assertEquals(R.id.homeFragment, nav.currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ivRemoveAd).visibility)
        // INVISIBLE hides the entry but keeps its layout space, unlike the GONE used for the icon.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.layoutgoGross).visibility)
    }

    @Test
    fun moreAppsListsTheStoredAppsByPriority() {
        // Writes two rows into the library's own database file before the app starts, inserted
        // against their priority order so that the list shows the sorting.
        Room.databaseBuilder(app, GoCrossDatabase::class.java, GoCrossDatabase.DATABASE_NAME)
            .allowMainThreadQueries().build().apply {
                appDao().insertListApp(listOf(appObj("Second app", 2), appObj("First app", 1)))
                close()
            }
        toHome()
        click(R.id.layoutgoGross)
        assertEquals(listOf("First app", "Second app"), listedApps())
    }

    @Test
    fun openAppAdCoverShowsAndLeavesForTheIapDialog() {
        toHome()
        val cover = activity.findViewById<View>(R.id.viewOpenAds)
        // Open-app events travel over EventBus as plain strings; showing the cover also records
        // "Openads" as the IAP log source.
        EventBus.getDefault().post("showOpenApp")
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals("Openads", Constants.iapLog)
        EventBus.getDefault().post("offOpenApp")
        // After 2.1 s of fake time the cover is gone and an IAP dialog is showing.
        idle(2100)
        assertEquals(View.GONE, cover.visibility)
        assertTrue(latestDialog().isShowing)
    }

    /** The names the more-apps list shows once its read (on a background thread) is done. */
    private fun listedApps(): List<Any> {
        val list = activity.findViewById<ListView>(R.id.lvListApp)
        val end = System.currentTimeMillis() + 10_000
        // Polls until the adapter is set, idling the looper and sleeping real time so the
        // background read can finish.
        while (list.adapter == null && System.currentTimeMillis() < end) { idle(20); Thread.sleep(20) }
        return (0 until list.adapter.count).map { list.adapter.getItem(it) }
    }

    /**
     * Only the name, priority and the id derived from the name are set; every other field is null.
     */
    private fun appObj(name: String, priority: Int) =
        AppObj(null, name, priority, "id.$name", null, null, null, null, null, null, null, null, null)
}
