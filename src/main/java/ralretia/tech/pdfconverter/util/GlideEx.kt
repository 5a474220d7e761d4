package ralretia.tech.pdfconverter.util

import android.graphics.Bitmap
import com.bumptech.glide.RequestManager

/** Loads the image at [path] as a bitmap, blocking the calling (background) thread; throws if it cannot be loaded. */
fun RequestManager.getBitmap(path: String): Bitmap = asBitmap().load(path).submit().get()
