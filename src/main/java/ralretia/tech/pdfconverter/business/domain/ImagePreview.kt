/*
 * Parcelable pairing of a gallery image with its edit state, written by hand so that it can go
 * into a Parcel for Bundles. The edit fields stay mutable so the edit screens can change the same
 * instance in place.
 */
package ralretia.tech.pdfconverter.business.domain

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery

/**
 * An image on the arrange and edit screens: the gallery image plus its edit state (cropped copy,
 * the flip/rotate steps as "FX,L,R," text, crop window, flip and rotation).
 */
data class ImagePreview(
    val imageGallery: ImageGallery,
    var imagePathCrop: String? = null,
    var changes: StringBuilder = StringBuilder(),
    var rectCrop: Rect? = null,
    private var flipHorizontal: Boolean = false,
    private var rotate: Int = 0
) : Parcelable {

    /**
     * flipHorizontal and rotate have no public getter, but they still take part in the parcel,
     * equals and copy.
     */
    fun setFlipHorizontal(flip: Boolean) {
        flipHorizontal = flip
    }

    fun setRotate(degrees: Int) {
        rotate = degrees
    }

    /**
     * The write order must match the argument order in createFromParcel, because a Parcel is read
     * back in the sequence it was written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(imageGallery, flags)
        parcel.writeString(imagePathCrop)
        // The builder is stored as text and rebuilt fresh, so a restored copy never shares the
        // original StringBuilder.
        parcel.writeString(changes.toString())
        parcel.writeParcelable(rectCrop, flags)
        parcel.writeInt(if (flipHorizontal) 1 else 0)
        parcel.writeInt(rotate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImagePreview> {
        override fun createFromParcel(parcel: Parcel): ImagePreview {
            // A null string gives an empty builder. Any non-zero int restores flipHorizontal as
            // true, and 1 is what writeToParcel stores. The gallery image must be present, or the
            // non-null assertion throws.
            return ImagePreview(
                parcel.readParcelable<ImageGallery>(ImageGallery::class.java.classLoader)!!,
                parcel.readString(),
                StringBuilder(parcel.readString() ?: ""),
                parcel.readParcelable<Rect>(Rect::class.java.classLoader),
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ImagePreview?> {
            return arrayOfNulls(size)
        }
    }
}
