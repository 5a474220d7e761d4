// Stand-in for Google AdMob (com.google.android.gms.ads, not served here): the listener of
// MobileAds.initialize and the status it receives.
package com.google.android.gms.ads.initialization

/**
 * Empty, while AdMob's status also carries each adapter's state.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
