/*
 * Shows device images as thumbnails loaded with Glide, covering selected ones with an overlay and
 * a two-digit order number. Lists are diffed by id and then by equality. selectType picks how a
 * selection looks, and clicks go to the optional Interaction. clearSelectedImages changes the
 * items in place rather than submitting a new list. It then sends an InfoMessageChanged payload,
 * and the three-argument onBindViewHolder turns that payload into a full rebind of every row.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery
import ralretia.tech.pdfconverter.framework.presentation.select_image.SelectImageFragment
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.setPreventDoubleClick
import ralretia.tech.pdfconverter.util.show

class ImageGalleryAdapter(
    private val glide: RequestManager,
    private val interaction: Interaction? = null,
    private val selectType: Int = SelectImageFragment.TYPE_NORMAL
) : ListAdapter<ImageGallery, RecyclerView.ViewHolder>(ImageGalleryItemCallback()) {

    class ImageGalleryItemCallback : DiffUtil.ItemCallback<ImageGallery>() {
        override fun areItemsTheSame(oldItem: ImageGallery, newItem: ImageGallery): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ImageGallery, newItem: ImageGallery): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImageGalleryHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_image_gallery,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when {
            // With no payload, the base implementation calls the two-argument onBindViewHolder
            // below, which does a full bind.
            payloads.isEmpty() -> super.onBindViewHolder(holder, position, payloads)
            // An InfoMessageChanged payload also does a full bind. A call whose payloads are all
            // of other types binds nothing. The cast holds because onCreateViewHolder only makes
            // ImageGalleryHolder.
            payloads.any { it is InfoMessageChanged } -> {
                (holder as ImageGalleryHolder).bind(getItem(position))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ImageGalleryHolder -> holder.bind(getItem(position))
        }
    }

    private inner class ImageGalleryHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ImageGallery) = with(itemView) {
            setPreventDoubleClick {
                interaction?.onImageGallerySelected(adapterPosition, item)
            }

            // Loading into the same ImageView replaces the earlier Glide request, so a recycled
            // view does not end up showing a stale thumbnail.
            glide.load(item.originPath).into(findViewById<ImageView>(R.id.ivThumb))

            if (item.isSelect) {
                // index is zero-based and the number is padded to two digits: index 0 shows "01",
                // 8 shows "09", and 9 shows "10".
                findViewById<TextView>(R.id.tvCurrentItem).text =
                    if ((item.index + 1) < 10) "0${item.index + 1}" else "${item.index + 1}"
                findViewById<TextView>(R.id.tvCurrentItem).show()
                findViewById<RelativeLayout>(R.id.rlSelectImg).show()
                // Changing one image marks the selection without showing its number
                if (selectType == SelectImageFragment.TYPE_CHANGE_IMAGE){
                    findViewById<TextView>(R.id.tvCurrentItem).gone()
                }
            } else {
                // Both views are hidden explicitly so that a recycled view that showed a selection
                // does not keep it.
                findViewById<TextView>(R.id.tvCurrentItem).gone()
                findViewById<RelativeLayout>(R.id.rlSelectImg).gone()
            }


        }
    }


    /**
     * The same instances stay in currentList, so a diff would find no change; the range
     * notification with a payload forces rows 0 to itemCount-1 to rebind. On an empty list the
     * range is empty and nothing rebinds. index values are left as they were.
     */
    fun clearSelectedImages() {
        currentList.forEach {
            it.isSelect = false
        }
        notifyItemRangeChanged(0,itemCount, InfoMessageChanged())
    }


    interface Interaction {
        fun onImageGallerySelected(position: Int, item: ImageGallery)
    }

    /**
     * Has no fields; only its type is checked, to recognise the rebind request in the payloads.
     */
    class InfoMessageChanged
}
