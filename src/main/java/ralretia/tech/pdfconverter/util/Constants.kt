/*
 * Process-wide mutable settings shared between screens: ad placement switches, in-app purchase
 * product ids and cached prices, and the flags AppOpenManager reads and writes. Values live only
 * for the process and start over on restart.
 */
package ralretia.tech.pdfconverter.util

import android.graphics.Bitmap

object Constants {
    var IS_SHOW_RATE_IN_SESSION: Boolean = false
    /**
     * Quality levels are ordered from 0 (low) to 2 (high).
     */
    const val QUALITY_LOW = 0
    const val QUALITY_MEDIUM = 1
    const val QUALITY_HIGH = 2
    const val PRODUCT_ID = "removeads"
    const val PRODUCT_ID_FAKE = "idgiagach"

    var showIapDialog: Boolean = false
    /**
     * Cleared by AppOpenManager.onStart and set back to true 3000 ms later.
     */
    var isShowOpenApp: Boolean = true

    var checkFirstGetIap = 0

    var statusConverted = "on"
    var statusNativeHome = "on"
    var offFanOrAdmobHome = ""
    var uuTienNativeHome = "fan"

    var statusEditImage = "on"
    var offFanOrAdmobEditImage = ""
    var uuTienAsdEditImage = "admob"

    var statusConvert = "on"
    var offFanOrAdmobConvert = ""
    var uuTienAsdConvert = "admob"

    var statusRemoteConfig = "on"
    var uuTienAsdGellary = "admob"
    var statusBannerGellary = "on"
    var offFanOrAdmobGellary = ""

    var statusConvertDone = "on"
    var offFanOrAdmobConvertDone = ""
    var uuTienAsdConvertDone = "admob"

    /**
     * While true, AppOpenManager shows no app-open ad. Raised around other ads and screens, and
     * recomputed on each screen's resume.
     */
    var checkInter = false
    var loadBannerSucess = false

    var uuTienAsdConverted = "admob"
    var offFanOrAdmobConverted = ""

    var statusReadPDF = "on"
    var uuTienAsdReadPDF = "admob"
    var offFanOrAdmobReadPDF = ""

    /**
     * Bitmaps stay here for the life of the process unless removed, keyed by string.
     */
    var mapBitmapHome = HashMap<String, Bitmap>()


    var fromCoverted = true
    var isUseNewAdInter = true
    var isUseNewAdBanner = true
    var isUseNewAdNative = true
    val keyOneIDInter = "OneId_Inter"
    val keyOneIDNative = "OneId_Native"
    val keyOneIDBanner = "OneId_Banner"
    val keyOneIDRewardInter = "OneId_RewardInter"
    /**
     * Default price text, kept until other code overwrites it.
     */
    var priceCache = "2$"
    var priceCacheFake = "4$"
    var iapLog = ""
}
