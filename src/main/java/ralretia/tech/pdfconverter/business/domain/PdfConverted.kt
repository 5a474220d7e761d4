/*
 * Room entity for one converted PDF in pdf_converted. It is also Parcelable, so ViewPdfFragment
 * can pass a record to the preview screen. Because the id is autoGenerate, an id of 0 on insert
 * makes Room assign the next row id.
 */
package ralretia.tech.pdfconverter.business.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pdf_converted")
data class PdfConverted(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val createdAt: Long,
    val modifiedAt: Long,
    val size: Long,
    val name: String,
    val path: String,
    val imagePath: String,
    val password: String
) : Parcelable {

    /**
     * The write order must mirror the read order below: one int, three longs, then four strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeLong(createdAt)
        parcel.writeLong(modifiedAt)
        parcel.writeLong(size)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(imagePath)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PdfConverted> {
        override fun createFromParcel(parcel: Parcel): PdfConverted {
            // The four strings come from non-null fields, so readString returns them non-null for
            // a parcel this class wrote.
            return PdfConverted(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PdfConverted?> {
            return arrayOfNulls(size)
        }
    }
}
