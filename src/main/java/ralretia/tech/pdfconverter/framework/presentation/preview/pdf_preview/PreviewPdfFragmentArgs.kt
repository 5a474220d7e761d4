/*
 * Carries the single PdfConverted argument for PreviewPdfFragment under the key "PDFCONVERTED".
 * toBundle stores it as a Parcelable when the class implements Parcelable, or else as a
 * Serializable, and throws if it is neither. fromBundle reverses this: it requires the key,
 * repeats the type check, reads the value back, and rejects null. The fragment's navArgs delegate
 * builds this object from the fragment's arguments bundle.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.pdf_preview

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable
import kotlin.jvm.JvmStatic
import ralretia.tech.pdfconverter.business.domain.PdfConverted

data class PreviewPdfFragmentArgs(
    val PDFCONVERTED: PdfConverted

) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a class implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(PdfConverted::class.java)) {
            result.putParcelable("PDFCONVERTED", this.PDFCONVERTED as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PdfConverted::class.java)) {
            result.putSerializable("PDFCONVERTED", this.PDFCONVERTED as Serializable)
        } else {
            throw UnsupportedOperationException(PdfConverted::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PreviewPdfFragmentArgs {
            // The class loader is set so the bundle can rebuild the PdfConverted instance when it
            // unparcels.
            bundle.classLoader = PreviewPdfFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("PDFCONVERTED")) {
                throw IllegalArgumentException("Required argument \"PDFCONVERTED\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(PdfConverted::class.java) && !Serializable::class.java.isAssignableFrom(
                    PdfConverted::class.java
                )
            ) {
                throw UnsupportedOperationException(PdfConverted::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A plain keyed read, so it works whether the value was put as a Parcelable or as a
            // Serializable.
            val pdfConverted: PdfConverted? = bundle["PDFCONVERTED"] as PdfConverted?
            if (pdfConverted == null) {
                throw IllegalArgumentException("Argument \"PDFCONVERTED\" is marked as non-null but was passed a null value.")
            }
            return PreviewPdfFragmentArgs(
                pdfConverted
            )
        }
    }
}
