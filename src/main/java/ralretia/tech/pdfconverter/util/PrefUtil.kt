/*
 * Stores app settings and a cached token as key-value pairs. Each property reads SharedPreferences
 * with a fixed default and writes through the single injected editor. Every setter calls commit,
 * so the write finishes before the setter returns and a following get sees the new value.
 */
package ralretia.tech.pdfconverter.util

import android.content.SharedPreferences

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PrefUtil @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val editor: SharedPreferences.Editor
) {

    var token: String?
        get() = sharedPreferences.getString("CachedToken", null)
        set(value) {
            // Passing null makes putString drop the key, so the getter returns null again.
            editor.putString("CachedToken", value).commit()
        }

    /**
     * The default ORIENTATION_HORIZONTAL (2) applies until a value is stored, and the setter
     * accepts any Int.
     */
    var orientation: Int
        get() = sharedPreferences.getInt("orientation", ORIENTATION_HORIZONTAL)
        set(value) {
            editor.putInt("orientation", value).commit()
        }

    var viewAs: Boolean
        get() = sharedPreferences.getBoolean("viewAs", true)
        set(value) {
            editor.putBoolean("viewAs", value).commit()
        }

    /**
     * sortPdf reads this value: 1 to 4 each pick a sort, and any other stored value falls back to
     * newest created first.
     */
    var sortBy: Int
        get() = sharedPreferences.getInt("sortBy", DATE_CREATED)
        set(value) {
            editor.putInt("sortBy", value).commit()
        }

    var isRate: Boolean
        get() = sharedPreferences.getBoolean("isRate", false)
        set(value) {
            editor.putBoolean("isRate", value).commit()
        }

    var isFb: Boolean
        get() = sharedPreferences.getBoolean("isFb", false)
        set(value) {
            editor.putBoolean("isFb", value).commit()
        }

    var isPro: Boolean
        get() = sharedPreferences.getBoolean("isPro", false)
        set(value) {
            editor.putBoolean("isPro", value).commit()
        }

    var appRuntCount: Int
        get() = sharedPreferences.getInt("appRuntCount", 0)
        set(value) {
            editor.putInt("appRuntCount", value).commit()
        }

    companion object {
        const val DATE_CREATED = 1
        const val DATE_MODIFIED = 2
        const val NAME = 3
        const val SIZE = 4

        const val ORIENTATION_VERTICAL = 1
        const val ORIENTATION_HORIZONTAL = 2
    }
}
