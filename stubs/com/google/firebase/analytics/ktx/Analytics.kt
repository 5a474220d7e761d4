// Stand-in for the Firebase Analytics Kotlin extensions (com.google.firebase.analytics.ktx, not
// served here): Firebase.analytics and logEvent(name) { param(key, value) } on the logging stand-in.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance

class ParametersBuilder {
    val bundle = Bundle()

    /**
     * Only String and Long values are accepted, while the Firebase builder also takes Double and
     * Bundle values.
     */
    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Long) = bundle.putLong(key, value)
}

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}
