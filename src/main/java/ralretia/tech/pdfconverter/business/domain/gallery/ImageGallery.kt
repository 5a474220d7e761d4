/*
 * Describes one gallery image with mutable index and selection state, and implements Parcelable by
 * hand so instances can be written to and rebuilt from a Parcel.
 */
package ralretia.tech.pdfconverter.business.domain.gallery

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class ImageGallery(
    val id: Long,
    val dateAdded: Long,
    val contentUri: Uri,
    val originPath: String,
    val size: Long,
    var index: Int = 0,
    var isSelect: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(dateAdded)
        parcel.writeParcelable(contentUri, flags)
        parcel.writeString(originPath)
        parcel.writeLong(size)
        parcel.writeInt(index)
        // The Boolean is stored as an int, 1 for true and 0 for false; reading treats any nonzero
        // value as true.
        parcel.writeInt(if (isSelect) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageGallery> {
        override fun createFromParcel(parcel: Parcel): ImageGallery {
            // Reads the fields in exactly the order writeToParcel wrote them; the !! calls throw
            // if the Uri or path comes back null.
            return ImageGallery(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readParcelable<Uri>(ImageGallery::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ImageGallery?> {
            return arrayOfNulls(size)
        }
    }

}
