// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/fragment_select_image.xml (the compiler plugin cannot run under kotlin-maven-plugin).
package kotlinx.android.synthetic.main.fragment_select_image

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ralretia.tech.pdfconverter.R
import java.util.Collections

// As with the plugin, a view is null once the fragment's view is gone (the Java call keeps the
// platform type, so callers may use both `x.` and `x?.`).
private fun <T : View> Fragment.find(id: Int) = Collections.singletonList<T>(view?.findViewById<T>(id))[0]

/**
 * Widgets of fragment_select_image, looked up in the fragment's current view on every read. Each
 * is null while the fragment has no view, so code that touches them from async work needs the
 * null-safe form.
 */
val Fragment.btnTbCloseGallery get() = find<View>(R.id.btnTbCloseGallery)
val Fragment.viewHideFolder get() = find<View>(R.id.viewHideFolder)
val Fragment.btnSelectFolder get() = find<View>(R.id.btnSelectFolder)
val Fragment.tvDeselect get() = find<TextView>(R.id.tvDeselect)
/**
 * ivNext, like the other View-typed entries, exposes only View members; widget-specific calls on
 * it need a cast.
 */
val Fragment.ivNext get() = find<View>(R.id.ivNext)
val Fragment.tvSelectToConvert get() = find<TextView>(R.id.tvSelectToConvert)
val Fragment.tvFolderName get() = find<TextView>(R.id.tvFolderName)
val Fragment.tvSelectedSize get() = find<TextView>(R.id.tvSelectedSize)
val Fragment.cvSelected get() = find<View>(R.id.cvSelected)
val Fragment.cvFolder get() = find<View>(R.id.cvFolder)
/**
 * The three lists come back as plain RecyclerView, so callers set adapters and layout managers on
 * them directly.
 */
val Fragment.rvImage get() = find<RecyclerView>(R.id.rvImage)
val Fragment.rvImageSelected get() = find<RecyclerView>(R.id.rvImageSelected)
val Fragment.rvFolder get() = find<RecyclerView>(R.id.rvFolder)
