/*
 * Models a gallery folder by id and name, with a mutable selection flag.
 */
package ralretia.tech.pdfconverter.business.domain.gallery

import android.content.Context
import ralretia.tech.pdfconverter.R

data class FolderGallery(
    val id: Long,
    val name: String,
    var isSelected: Boolean = false
) {
    companion object {
        /**
         * Id -1, preselected; English fallback name when context is null.
         */
        fun getFolderAll(context: Context?): FolderGallery = FolderGallery(
            -1,
            context?.getString(R.string.all_photos) ?: "All photos",
            true
        )
    }
}
