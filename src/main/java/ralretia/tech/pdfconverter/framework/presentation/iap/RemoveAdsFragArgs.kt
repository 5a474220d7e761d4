/*
 * Holds the remove-ads screen's two navigation arguments and converts them to and from a Bundle.
 * toBundle stores pdfConverted as a Parcelable or a Serializable, depending on which interface
 * PdfConverted implements. fromBundle reads both keys back and requires each key to be present,
 * though either value may be null.
 */
package ralretia.tech.pdfconverter.framework.presentation.iap

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import java.io.Serializable

import ralretia.tech.pdfconverter.business.domain.PdfConverted

data class RemoveAdsFragArgs(

    val pdfConverted: PdfConverted?,
    val screenName: String?

) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
            result.putParcelable("pdfConverted", this.pdfConverted as Parcelable?)
        } else {
            if (!Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
                throw UnsupportedOperationException(
                    PdfConverted::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }

            result.putSerializable("pdfConverted", this.pdfConverted as Serializable?)
        }

        result.putString("screenName", this.screenName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RemoveAdsFragArgs {
            // Setting the class loader lets the bundle rebuild app classes such as PdfConverted
            // when it is unparcelled.
            bundle.classLoader = RemoveAdsFragArgs::class.java.classLoader
            val pdfConverted: PdfConverted?
            if (bundle.containsKey("pdfConverted")) {
                if (!Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)
                    && !Serializable::class.java.isAssignableFrom(PdfConverted::class.java)
                ) {
                    throw UnsupportedOperationException(
                        PdfConverted::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // Reading the bundle by key returns the stored object whether it went in as a
                // Parcelable or a Serializable, so one cast covers both cases.
                pdfConverted = bundle["pdfConverted"] as PdfConverted?
            } else {
                throw IllegalArgumentException("Required argument \"pdfConverted\" is missing and does not have an android:defaultValue")
            }

            // A key that is present with a null value passes this check; only an absent key
            // throws.
            if (bundle.containsKey("screenName")) {
                val screenName = bundle.getString("screenName")
                return RemoveAdsFragArgs(pdfConverted, screenName)
            } else {
                throw IllegalArgumentException("Required argument \"screenName\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
