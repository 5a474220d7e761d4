// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig, a network service, not
// served here): serves the defaults XML resource the app ships (<defaultsMap><entry><key>K</key>
// <value>V</value></entry>...), read from the application; a fetch succeeds with those activated.
package com.google.firebase.remoteconfig

import android.app.Application
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()
    private var settings: FirebaseRemoteConfigSettings? = null

    /**
     * The settings are stored and never read, so the minimum fetch interval changes nothing.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Task(true, null)
    }

    /**
     * Parses the XML at once on the calling thread and hands back an already finished task, where
     * Firebase sets defaults in the background.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val defaults = HashMap<String, String>()
        application().resources.getXml(resourceId).use { parser ->
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.eventType == XmlResourceParser.START_TAG) {
                    when (parser.name) {
                        "key" -> key = parser.nextText()
                        "value" -> value = parser.nextText()
                    }
                } else if (parser.eventType == XmlResourceParser.END_TAG && parser.name == "entry") {
                    if (key != null) defaults[key] = value ?: ""
                    key = null
                    value = null
                }
            }
        }
        synchronized(values) { values.putAll(defaults) }
        return Task(true, null)
    }

    /** Nothing newer than the defaults can be fetched, so the defaults stay active. */
    fun fetchAndActivate(): Task<Boolean> = Task(true, true)

    fun getString(key: String): String = synchronized(values) { values[key] } ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        fun getInstance(): FirebaseRemoteConfig = instance

        private fun application(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var minimumFetchIntervalInSeconds = 0L

        fun setMinimumFetchIntervalInSeconds(seconds: Long): Builder = apply { minimumFetchIntervalInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
