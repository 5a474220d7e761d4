/*
 * RecyclerView adapter for PDF records in list or grid form. The span count doubles as the view
 * type, so setSpanCount makes every row inflate the matching layout. submitList swaps the whole
 * list without diffing and redraws every row.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted.adapter

import android.annotation.SuppressLint
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import java.text.SimpleDateFormat
import java.util.Locale
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.gone
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

/**
 * Lists PDFs one per row (span 1) or in a grid (span 2). isDevice marks PDFs found on the device:
 * their thumbnails come from Constants.mapBitmapHome and they have no more-menu.
 */
class PdfConvertedAdapter(
    private val isDevice: Boolean,
    private var spanCount: Int,
    private val glide: RequestManager,
    private val onMore: (PdfConverted, Int) -> Unit,
    private val onItemClick: (PdfConverted) -> Unit
) : RecyclerView.Adapter<PdfConvertedAdapter.PdfHolder>() {

    /**
     * Replaced, never mutated, by submitList.
     */
    private var list: List<PdfConverted> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(newList: List<PdfConverted>) {
        list = newList
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSpanCount(span: Int) {
        spanCount = span
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    /**
     * Every row has the same view type, the current span, so holders of the old layout are not
     * reused after a switch.
     */
    override fun getItemViewType(position: Int): Int = spanCount

    /**
     * viewType 1 inflates the row layout; 2, or any other value, inflates the grid layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfHolder = PdfHolder(
        LayoutInflater.from(parent.context).inflate(
            if (viewType == 1) R.layout.item_pdf_converted else R.layout.item_pdf_converted_grid,
            parent,
            false
        )
    )

    override fun onBindViewHolder(holder: PdfHolder, position: Int) = holder.bind(list[position])

    inner class PdfHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: PdfConverted) = with(itemView) {
            findViewById<TextView>(R.id.tvPdfName).text = item.name
            // uppercase puts the formatter's unit in capitals, so 1.5 kB shows as 1.5 KB.
            findViewById<TextView>(R.id.tvPdfSize).text =
                Formatter.formatFileSize(context, item.size).uppercase(Locale.ROOT)
            // The Long is taken as epoch milliseconds. kk is the 1 to 24 hour, so half past
            // midnight prints as 24:30.
            findViewById<TextView>(R.id.tvPdfDate).text =
                SimpleDateFormat("dd/MM/yyyy-kk:mm", Locale.CANADA).format(item.createdAt)
            val ivThumb = findViewById<ImageView>(R.id.ivPdfThumb)
            if (isDevice) {
                // Device rows look up their thumbnail by file path in the shared bitmap map;
                // converted rows load their stored imagePath.
                glide.load(Constants.mapBitmapHome[item.path]).into(ivThumb)
                findViewById<ImageView>(R.id.ivPdfMore).gone()
            } else {
                glide.load(item.imagePath).into(ivThumb)
                findViewById<ImageView>(R.id.ivPdfMore).setPreventDoubleClick {
                    // adapterPosition is read at click time, so it reflects any moves since bind.
                    onMore(item, adapterPosition)
                }
            }
            // A tap anywhere on the row goes to onItemClick.
            setPreventDoubleClick { onItemClick(item) }
        }
    }
}
