/*
 * Binds a row in the same way as ImagePreviewHolder but with fewer handlers: there is no
 * long-press detection and no separate check-icon handler. A tap on the row always reports
 * onImagePreviewSelected, whatever the mode. Thumbnail loading and the two-digit index work as in
 * the vertical holder, and selection shows only through the index colour and the check icon's
 * image.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.util.changeTextColor
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

class ImagePreviewHorizontalHolder(
    view: View,
    private val glide: RequestManager,
    private val interaction: AllImagePreviewAdapter.Interaction?
) : RecyclerView.ViewHolder(view) {

    fun bind(item: ImagePreview, isSelecting: Boolean) {
        itemView.apply {
            // isSelecting is not checked here, so a tap on this holder never reports a choose.
            setPreventDoubleClick {
                interaction?.onImagePreviewSelected(adapterPosition, item)
            }
            // Cropped path first, with the original gallery path as the fallback.
            glide.load(item.imagePathCrop ?: item.imageGallery.originPath)
                .into(findViewById(R.id.ivThumb))

            findViewById<TextView>(R.id.tvIndex).apply {
                // Index 0 shows "01", index 9 shows "10"; from 10 on the number shows unpadded.
                text = if (item.imageGallery.index + 1 < 10) {
                    "0${item.imageGallery.index + 1}"
                } else {
                    "${item.imageGallery.index + 1}"
                }
            }
            // The index colour is reset in every branch so a recycled row does not keep a previous
            // item's highlight.
            if (isSelecting) {
                if (item.imageGallery.isSelect) {
                    findViewById<TextView>(R.id.tvIndex).changeTextColor(R.color.blue)
                    findViewById<ImageView>(R.id.ivCheck).setImageResource(R.drawable.ic_radio)
                } else {
                    findViewById<TextView>(R.id.tvIndex).changeTextColor(R.color.colorText)
                    findViewById<ImageView>(R.id.ivCheck).setImageResource(R.drawable.ic_uncheck)
                }
            } else {
                findViewById<TextView>(R.id.tvIndex).changeTextColor(R.color.colorText)
                findViewById<ImageView>(R.id.ivCheck).gone()
            }
        }
    }
}
