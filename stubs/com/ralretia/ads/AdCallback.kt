// Stand-in for the maker's ad library com.ralretia.ads (not served): the callback a caller passes to
// AdsController.show / loadAndShow.
package com.ralretia.ads

interface AdCallback {
    fun onAdShow(network: String, adtype: String)

    fun onAdClose(adType: String)

    fun onAdFailToLoad(messageError: String?)

    fun onAdOff()

    fun onAdClick() {}
}
