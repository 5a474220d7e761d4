/*
 * Feeds ImagePreview items into a RecyclerView through ListAdapter, diffing them by gallery id and
 * binding every row with the current selection mode. Every row reports one view type, the current
 * orientation, and onCreateViewHolder turns that into a vertical or horizontal layout. The
 * modeSelect and selectAll setters change the isSelect flags of the items in currentList in place
 * and then notify the rows, so holders redraw from those same objects rather than from a newly
 * submitted list. Taps and long presses come back out through the optional Interaction.
 */
package ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.util.PrefUtil

class AllImagePreviewAdapter(
    private val glide: RequestManager,
    private val interaction: Interaction? = null,
    private var orientation: Int
) : ListAdapter<ImagePreview, RecyclerView.ViewHolder>(ImagePreviewItemCallback()) {

    /**
     * Backing field for modeSelect; it is passed to each holder at bind time and decides whether a
     * tap chooses an item or selects it.
     */
    var isSelecting = false

    /**
     * Returns the same type for every position, so one orientation applies to the whole list at
     * once.
     */
    override fun getItemViewType(position: Int): Int {
        return orientation
    }

    /**
     * The setter sends the InfoMessageChanged payload, which routes through the partial
     * onBindViewHolder, where bind still runs in full; each row needs this because its click
     * handlers keep the isSelecting value they were bound with.
     */
    var modeSelect: Boolean get() = isSelecting; set(isSelect) {
        isSelecting = isSelect
        // Need set all state unSelect
        if (isSelect.not()) {
            currentList.forEach {
                it.imageGallery.isSelect = false
            }
        }
        notifyItemRangeChanged(0, itemCount, InfoMessageChanged())
    }

    /**
     * The getter reads true when currentList is empty, since all() holds vacuously.
     */
    var selectAll: Boolean get() = currentList.all { it.imageGallery.isSelect }; set(isSelect) {
        currentList.forEach {
            it.imageGallery.isSelect = isSelect
        }
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row without a payload; getItemViewType now reports the new orientation, so
     * RecyclerView can give rebound rows the matching layout.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only vertical gets the vertical layout; any other value gets the horizontal one.
        return when (viewType) {
            PrefUtil.ORIENTATION_VERTICAL -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_image_preview, parent, false)
                ImagePreviewHolder(view, glide, interaction)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_image_preview_horizontal, parent, false)
                ImagePreviewHolder(view, glide, interaction)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only an InfoMessageChanged payload triggers a rebind; any other payload leaves the
            // row as it is.
            val isInfoMessageChanged = payloads.any {
                it is InfoMessageChanged
            }
            when (holder) {
                is ImagePreviewHolder -> {
                    if (isInfoMessageChanged) {
                        holder.bind(getItem(position), isSelecting)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImagePreviewHolder -> {
                holder.bind(getItem(position), isSelecting)
            }
        }
    }

    class ImagePreviewItemCallback : DiffUtil.ItemCallback<ImagePreview>() {

        override fun areItemsTheSame(
            oldItem: ImagePreview,
            newItem: ImagePreview
        ): Boolean {
            // Identity is the gallery id, so an item that moves is matched rather than removed and
            // reinserted.
            return oldItem.imageGallery.id == newItem.imageGallery.id
        }

        override fun areContentsTheSame(
            oldItem: ImagePreview,
            newItem: ImagePreview
        ): Boolean {
            // Compares with ImagePreview's equals, so any difference it reports makes DiffUtil
            // rebind the row.
            return oldItem == newItem
        }
    }

    /**
     * Raised by the holders with adapterPosition read when the event happens, plus the item they
     * were bound with.
     */
    interface Interaction {
        fun onImagePreviewSelected(position: Int, item: ImagePreview)
        fun onImagePreviewChoose(position: Int, item: ImagePreview)
        fun onLongImagePreviewSelected(position: Int, item: ImagePreview)
    }

    /**
     * Marker payload; only its type is checked, and it carries no data.
     */
    class InfoMessageChanged
}
