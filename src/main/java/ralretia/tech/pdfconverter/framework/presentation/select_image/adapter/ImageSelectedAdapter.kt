/*
 * Shows the images picked so far as a strip of thumbnails, each with a remove button and a
 * two-digit order number. It is a plain RecyclerView.Adapter: submitList swaps in the new list and
 * redraws every row, with no diffing or item animation. Removal taps are only reported to the
 * optional Interaction. The adapter keeps the item, so the caller must submit a list without it
 * for the row to disappear.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery
import ralretia.tech.pdfconverter.util.DeviceDimensionsHelper
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

class ImageSelectedAdapter(
    private val glide: RequestManager,
    private val interaction: Interaction? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the reference passed to submitList, not a copy. If the caller later changes that list
     * without resubmitting, the item count and binding see the change with no notification.
     */
    private var selectedImages: List<ImageGallery> = ArrayList()

    fun getCurrentList(): List<ImageGallery> {
        // Returns a new list, so callers cannot change the adapter's list through it; the
        // ImageGallery objects in it are still shared.
        return selectedImages.toList()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<ImageGallery>) {
        this.selectedImages = list
        // Every visible row is rebound, whatever changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageSelectedHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_image_selected,
                parent,
                false
            ), interaction
        )
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageSelectedHolder -> holder.bind(selectedImages[position])
        }
    }

    override fun getItemCount(): Int {
        return selectedImages.size
    }


    inner class ImageSelectedHolder constructor(
        itemView: View, val interaction: Interaction?
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ImageGallery) = with(itemView) {
            // The width is set on every bind, which fits about five items across the screen. For
            // example, a display width of 1080 gives 1080 / 5.1 = 211.76, which toInt truncates to
            // 211.
            itemView.layoutParams.width =
                (with(DeviceDimensionsHelper) { itemView.context.getDisplayWidth() } / 5.1f).toInt()
            findViewById<ImageView>(R.id.ivRemove).setPreventDoubleClick {
                // adapterPosition is read at tap time, so it may be -1 if the row is being
                // removed.
                interaction?.onImageSelectedDeleted(adapterPosition, item)
            }

            glide.load(item.originPath).into(findViewById<ImageView>(R.id.ivThumb))

            // index is zero-based and padded the same way as in the gallery: index 0 shows "01",
            // and 9 shows "10".
            findViewById<TextView>(R.id.tvCurrentItem).text =
                if ((item.index + 1) < 10) "0${item.index + 1}" else "${item.index + 1}"

        }
    }



    interface Interaction {
        fun onImageSelectedDeleted(position: Int, item: ImageGallery)
    }
}
