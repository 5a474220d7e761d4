/*
 * Shows the gallery's folders as rows, each with the folder name and a radio or unchecked icon
 * chosen by the folder's isSelected flag. As a ListAdapter, it compares each submitted list with
 * the previous one: rows match by id, and equality decides whether a matched row is rebound. Row
 * clicks go through a double-click guard to the optional Interaction, with the row position and
 * the folder. The adapter never changes isSelected itself, so the icon only changes when the
 * caller submits a list in which the flag differs.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.gallery.FolderGallery
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

class FolderSelectAdapter(
    private val interaction: Interaction? = null
) : ListAdapter<FolderGallery, RecyclerView.ViewHolder>(DIFF_CALLBACK){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FolderHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_folder_gallery,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates FolderHolder, so this branch handles every row.
        when (holder) {
            is FolderHolder -> holder.bind(getItem(position))
        }
    }

    inner class FolderHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: FolderGallery) = with(itemView) {
            // The listener is set again on each bind, so a recycled view reports the item it was
            // last bound to.
            setPreventDoubleClick {
                // adapterPosition is read when the click happens, so it is the row's current
                // position, or -1 (NO_POSITION) while the row is being removed.
                interaction?.onFolderSelected(adapterPosition, item)
            }
            if (item.isSelected){
                findViewById<ImageView>(R.id.ivCheck).setImageResource(R.drawable.ic_radio)
            }else{
                findViewById<ImageView>(R.id.ivCheck).setImageResource(R.drawable.ic_uncheck)
            }
            findViewById<TextView>(R.id.tvFolderName).text = item.name
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FolderGallery>() {

            override fun areItemsTheSame(oldItem: FolderGallery, newItem: FolderGallery): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: FolderGallery, newItem: FolderGallery): Boolean {
                // If the caller flips isSelected on an instance that sits in both the old and the
                // new list, the two items are equal, so the row is not rebound and keeps its old
                // icon.
                return oldItem == newItem
            }

        }
    }
    interface Interaction {
        fun onFolderSelected(position: Int, item: FolderGallery)
    }
}
