/*
 * Binds one preview row: it loads the thumbnail, writes a two-digit page number and shows
 * selection state through the index colour and the check icon. Each bind installs fresh gesture
 * and click handlers that capture the item and the isSelecting passed in, so a mode change only
 * takes effect once the adapter rebinds the row. The handlers report to the adapter's Interaction.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter

import android.view.GestureDetector
import android.view.MotionEvent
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
import ralretia.tech.pdfconverter.util.show

class ImagePreviewHolder(
    view: View,
    private val glide: RequestManager,
    private val interaction: AllImagePreviewAdapter.Interaction?
) : RecyclerView.ViewHolder(view) {

    fun bind(item: ImagePreview, isSelecting: Boolean) {
        itemView.apply {
            // A new detector is made on each bind, and the touch listener passes every event to it
            // so long presses are caught; they are reported only outside selecting mode.
            val gestureDetector =
                GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onLongPress(e: MotionEvent) {
                        super.onLongPress(e)
                        if (isSelecting.not()) {
                            interaction?.onLongImagePreviewSelected(adapterPosition, item)
                        }
                    }
                })
            setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

            // A tap on the row calls onImagePreviewChoose while selecting and
            // onImagePreviewSelected otherwise.
            setPreventDoubleClick {
                if (isSelecting) {
                    interaction?.onImagePreviewChoose(adapterPosition, item)
                } else {
                    interaction?.onImagePreviewSelected(adapterPosition, item)
                }
            }
            // The check icon always reports a choose, whatever the mode.
            findViewById<ImageView>(R.id.ivCheck).setPreventDoubleClick {
                interaction?.onImagePreviewChoose(adapterPosition, item)
            }
            // Prefers the cropped image path when it is non-null and falls back to the original
            // gallery path.
            glide.load(item.imagePathCrop ?: item.imageGallery.originPath)
                .into(findViewById(R.id.ivThumb))

            findViewById<TextView>(R.id.tvIndex).apply {
                // The number shown is index + 1, zero-padded below ten: index 4 shows 05, index 12
                // shows 13.
                text = if (item.imageGallery.index + 1 < 10) {
                    "0${item.imageGallery.index + 1}"
                } else {
                    "${item.imageGallery.index + 1}"
                }
            }
            // Each branch sets the colour and the check icon explicitly, because a recycled holder
            // still carries whatever the previous item left there.
            if (isSelecting) {
                findViewById<ImageView>(R.id.ivCheck).show()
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
