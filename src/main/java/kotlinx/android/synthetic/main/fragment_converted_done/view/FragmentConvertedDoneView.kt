// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of
// res/layout/fragment_converted_done.xml (the compiler plugin cannot run under kotlin-maven-plugin).
package kotlinx.android.synthetic.main.fragment_converted_done.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ralretia.tech.pdfconverter.R

/**
 * Extension getters for the widgets of fragment_converted_done, read from any View that contains
 * them, usually the inflated root. Each read runs findViewById again and caches nothing. The Java
 * result is checked against the non-null property type, so reading one from a view that lacks that
 * id throws.
 */
val View.ivImage: ImageView get() = findViewById(R.id.ivImage)
val View.tvFileName: TextView get() = findViewById(R.id.tvFileName)
val View.tvFileSize: TextView get() = findViewById(R.id.tvFileSize)
val View.tvFileCreated: TextView get() = findViewById(R.id.tvFileCreated)
val View.ivHome: ImageView get() = findViewById(R.id.ivHome)
val View.ivConverted: ImageView get() = findViewById(R.id.ivConverted)
val View.lnShare: LinearLayout get() = findViewById(R.id.lnShare)
val View.lnOpen: LinearLayout get() = findViewById(R.id.lnOpen)
val View.flImage: FrameLayout get() = findViewById(R.id.flImage)
val View.layoutAd: FrameLayout get() = findViewById(R.id.layoutAd)
