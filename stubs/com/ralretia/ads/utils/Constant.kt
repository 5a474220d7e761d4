// Stand-in for the maker's ad library com.ralretia.ads (not served): its debug switch, set by
// AdsController.init.
package com.ralretia.ads.utils

object Constant {
    internal var debug = false

    fun isDebug(): Boolean = debug
}
