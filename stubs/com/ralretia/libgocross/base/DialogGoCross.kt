// Stand-in for DialogGoCross of the maker's cross-promotion library (com.ralretia.libgocross),
// which is not served: it only keeps the app id that the host app gives before opening the list.
package com.ralretia.libgocross.base

object DialogGoCross {
    var appId: String? = null

    fun setGcorssAppId(gcrossAppId: String) {
        appId = gcrossAppId
    }
}
