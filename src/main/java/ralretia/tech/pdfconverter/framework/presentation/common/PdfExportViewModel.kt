/*
 * Turns a list of picked images into a PDF on a background coroutine and reports the result
 * through callbacks on the main thread. exportPDF takes each image's cropped path or else its
 * gallery path and passes the paths through compressImage, which downsizes each image and saves it
 * again as a JPEG through addImageToAppDir. It then fills an ImageToPDFOptions and hands it to
 * awaitExport. The storage getters decide where files go: above Q the PDF is built in app-specific
 * storage and then copied into the public documents folder, while on Q and below it is written
 * straight into an app-named subfolder of that public folder.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.util.Log
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.RequestManager
import com.zxy.tiny.Tiny
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.io.copyTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.pdf_lib.model.ImageToPDFOptions
import ralretia.tech.pdfconverter.pdf_lib.model.PDFOptions
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.awaitExport
import ralretia.tech.pdfconverter.util.getBitmap

/**
 * All dependencies come from Hilt, and the context is the application context, so the view model
 * can keep it for its whole life.
 */
@HiltViewModel class PdfExportViewModel @Inject constructor(
    private val savedStateHandler:SavedStateHandle,
    @ApplicationContext internal val context: Context,
    internal val prefUtil: PrefUtil,
    internal val glide: RequestManager

) : ViewModel() {
    companion object{
        private const val TAG = "PdfExportViewModel"
    }

    /**
     * The path is worked out again on every read, and every read creates the folder if it is
     * missing. Above Q it is the public documents folder itself; on Q and below it is a subfolder
     * named by the app_name string.
     */
    val savedPath get() = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
        "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_DOCUMENTS}"
    } else {
        "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_DOCUMENTS}${File.separator}${context.getString(
            R.string.app_name)}"
    }.let {
        val folder = File(it)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        folder.absolutePath
    }

    /**
     * getExternalFilesDir can return null, and the internal files dir is used then; the two image
     * dirs below use the same fallback.
     */
    val appDocumentDir get() = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.path
        ?: context.filesDir.path

    /**
     * The first compressed image is saved here and all later ones go to appImageTempDir.
     */
    fun getAppImageDir() = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path
        ?: context.filesDir.path

    val appImageTempDir get() = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.path
        ?: context.filesDir.path

    /**
     * Returns the launched Job, and the outcome reaches the caller through exactly one of the two
     * callbacks, switched to the main thread.
     */
    fun exportPDF(
        images:ArrayList<ImagePreview>, name: String, password: String,quality:Int,
        onSuccess:(path:String, firstImage:String) -> Unit, onFail:() -> Unit
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            val pdfOption = ImageToPDFOptions().apply {
                // Page order follows the order of the images list.
                imagesUri = ArrayList(images.map { it.imagePathCrop ?: it.imageGallery.originPath })
                // Compression runs inside apply, so the paths are swapped in place before the
                // other options are set. Each new entry is a new JPEG, or the original path when
                // compressing that image failed.
                val compressedPaths = compressImage(imagesUri,quality)
                imagesUri.clear()
                imagesUri.addAll(compressedPaths)
                borderWidth = 0
                setMargins(0, 0, 0, 0)
                pageNumStyle = null
                imageScaleType = "maintain_aspect_ratio"
                watermarkAdded = false
                pageColor = Color.WHITE
                // The owner password is random for each file, so nobody can lift its permissions.
                // A user password is added only when one is non-empty.
                masterPwd = UUID.randomUUID().toString()
                pageSize = if (prefUtil.orientation == PrefUtil.ORIENTATION_VERTICAL) {
                    PDFOptions.PAGE_SIZE_A4
                } else {
                    PDFOptions.PAGE_SIZE_A4_LANDSCAPE
                }
                // An empty password leaves passwordProtected at its default.
                if (password != "") {
                    passwordProtected = true
                    this.password = password
                }
                // Low quality maps to "80", high to "0", and any other value to "30".
                qualityString = when (quality) {
                    Constants.QUALITY_LOW -> "80"
                    Constants.QUALITY_HIGH -> "0"
                    else -> "30"
                }
                outFileName = name
            }
            val newPath = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                "${appDocumentDir}${File.separator}"
            } else {
                "${savedPath}${File.separator}"
            }
            // A null result from awaitExport counts as failure: onFail runs on the main thread and
            // the coroutine ends without copying anything.
            val path = pdfOption.awaitExport(newPath) ?:return@launch run {
                withContext(Dispatchers.Main){
                   onFail()
                }
            }

            // The PDF is written to app storage first and then copied to the public documents folder
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                // With overwrite set to true, an earlier PDF of the same name is replaced, and the
                // copy in app storage stays where it is.
                File(path).copyTo(
                    File(savedPath,"$name.pdf"),true
                ).let {
                    withContext(Dispatchers.Main){
                        // The second argument is the path of the first compressed image in the
                        // pictures dir, or its original path when compression fell back. With an
                        // empty list this index throws, and the catch reports onFail.
                        onSuccess(it.path,pdfOption.imagesUri[0])
                    }
                }
            }else {
                withContext(Dispatchers.Main) {
                    onSuccess(
                        path,
                        pdfOption.imagesUri[0]
                    )
                }
            }
        }catch (e:Exception){
            // Any exception from compression, export or the copy ends up here.
            Log.e(TAG, "exportPDF: $e", )
            withContext(Dispatchers.Main){
                onFail()
            }
        }
    }

    /**
     * Returns one path for each input, in the same order.
     */
    private suspend fun compressImage(imagePaths: ArrayList<String>,quality: Int): List<String> {
        val tiny = Tiny.getInstance()
        // Medium quality maps to 0.8 and low to 0.65. Any other value keeps the full size.
        val scale = when (quality) {
            Constants.QUALITY_MEDIUM -> 0.8f
            Constants.QUALITY_LOW -> 0.65f
            else -> 1f
        }
        // isFirstImage and newPaths are changed inside the loop. A single async block handles the
        // images one after another and is awaited at once, so the order of the results matches the
        // order of the inputs.
        var isFirstImage = true
        val newPaths = ArrayList<String>()
        withContext(Dispatchers.IO) {
            val listData = async {
                imagePaths.forEach {
                    val option = Tiny.BitmapCompressOptions()
                    Log.d(TAG, "compressImage: $it")
                    val folderToSave = if(isFirstImage){
                        getAppImageDir()
                    }else {
                        appImageTempDir
                    }
                    isFirstImage = false
                    val bitmap = glide.getBitmap(it)
                    // The longer side is scaled by scale and the other side is kept at the aspect
                    // ratio. For example, 4000x3000 at 0.8 gives 3200x2400, and 3000x4000 at 0.65
                    // gives 1950x2600.
                    val aspectRatio = bitmap.width.toFloat() / bitmap.height
                    if (bitmap.width > bitmap.height) {
                        option.width = (bitmap.width * scale).toInt()
                        option.height = (option.width / aspectRatio).toInt()
                    } else {
                        option.height = (bitmap.height * scale).toInt()
                        option.width = (option.height * aspectRatio).toInt()
                    }

                    val result = tiny.source(it)
                        .asBitmap().withOptions(option).compressSync()
                    // If Tiny returns no bitmap, the original path is kept, so the list never
                    // comes up short.
                    if (result.bitmap != null) {
                        // The image is saved at JPEG quality 95 whatever quality was asked for;
                        // the requested quality only changed the scale above.
                        newPaths.add(
                            addImageToAppDir(
                                result.bitmap,
                                95,
                                folderToSave
                            ) ?: it
                        )
                    } else {
                        newPaths.add(it)
                    }

                }
            }
            // Waits for every image before newPaths is logged and returned.
            listData.await()
        }
        Log.d(TAG, "compressImage: done ${newPaths.toString()}")
        return newPaths
    }

    private fun addImageToAppDir(
        bitmap: Bitmap,
        quality: Int,
        path:String
    ): String? {
        Log.d(TAG, "addImageToAppDir: $path")
        // A random name means a repeated export never writes over an earlier image.
        val newImageName = "Pdf_${UUID.randomUUID()}.jpg"
        val folder = File(path)
        val file = File(folder, newImageName)
        try {
            // use closes the stream even when compress or flush throws, and the null returned from
            // the catch makes the caller keep the original path.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.flush()
            }
            return file.path
        } catch (e: Exception) {
            Log.e(TAG, "addImage: ${e.message}", )
            return null
        }
    }

}
