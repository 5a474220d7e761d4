/*
 * Loads the device's images and image folders from MediaStore and exposes them as LiveData for a
 * picker screen. loadImages compares its folder id with TYPE_FOLDER_ALL to choose between an
 * all-images query and a query for one bucket. Both queries read cursor rows on the IO dispatcher
 * and turn each row into an ImageGallery with a content URI built from the row id. loadFolders
 * scans the image rows once and keeps the first usable row for each bucket id as a FolderGallery.
 * Each load replaces the LiveData value set by the previous one.
 */
package ralretia.tech.pdfconverter.framework.presentation.select_image

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject
import ralretia.tech.pdfconverter.business.domain.gallery.FolderGallery
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery

@HiltViewModel
class SelectImageViewModel @Inject constructor(
    private val savedStateHandler: SavedStateHandle,
    @ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        // Folder id meaning "images from every folder"
        const val TYPE_FOLDER_ALL = -1L
    }

    /**
     * Written only from the main dispatcher; observers read it through images.
     */
    private val _images = MutableLiveData<List<ImageGallery>>()
    val images: LiveData<List<ImageGallery>>
        get() = _images

    private val _folders = MutableLiveData<List<FolderGallery>>()
    val folders: LiveData<List<FolderGallery>>
        get() = _folders

    /**
     * The id is a MediaStore bucket id or TYPE_FOLDER_ALL. For example, -1 runs queryImages, and
     * 777 runs queryImagesByFolderId(777). The launch starts on viewModelScope's main dispatcher,
     * and each query moves its own cursor work to IO.
     */
    fun loadImages(idFolderGallery: Long) {
        viewModelScope.launch {
            val data = if (idFolderGallery != TYPE_FOLDER_ALL) {
                queryImagesByFolderId(idFolderGallery)
            } else {
                queryImages()
            }
            // LiveData.setValue must run on the main thread, so the result is set inside a
            // main-thread context.
            withContext(Dispatchers.Main) { _images.value = data }
        }
    }

    /**
     * Runs on IO because getFolderImage does not suspend and would otherwise block the caller's
     * thread. The Job is returned so the caller can wait for the load or cancel it.
     */
    fun loadFolders(): Job = viewModelScope.launch(Dispatchers.IO) {
        val folders = getFolderImage()
        withContext(Dispatchers.Main) { _folders.value = folders }
    }

    /**
     * Returns every external image, newest first by DATE_ADDED, or an empty list when the query
     * yields no cursor.
     */
    private suspend fun queryImages(): List<ImageGallery> {
        val images = mutableListOf<ImageGallery>()
        withContext(Dispatchers.IO) {
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID
            )
            val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                "${MediaStore.Images.Media.DATE_ADDED} DESC"
            )
            // use closes the cursor even if a column lookup or read throws.
            cursor?.use {
                // Each column index is resolved once before the loop. getColumnIndexOrThrow throws
                // IllegalArgumentException if the column is absent.
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val pathColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val dateAddedColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                val sizeColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)

                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val path = it.getString(pathColumn)
                    val dateAdded = it.getLong(dateAddedColumn)
                    val size = it.getLong(sizeColumn)
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    val image = ImageGallery(
                        id = id,
                        dateAdded = dateAdded,
                        contentUri = contentUri,
                        originPath = path,
                        size = size
                    )
                    images += image
                }
            }
        }

        return images
    }

    /**
     * Same row mapping as queryImages, but it reads the Files table and keeps only image rows
     * whose bucket id matches.
     */
    private suspend fun queryImagesByFolderId(folderId: Long): List<ImageGallery> {
        val images = mutableListOf<ImageGallery>()
        withContext(Dispatchers.IO) {
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_ID
            )

            val selection = MediaStore.Files.FileColumns.MEDIA_TYPE +
                    " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE

            // The id is passed as a string argument bound to the ? placeholder instead of being
            // concatenated into the SQL. For example, 777 becomes "777".
            val selectionArgs = arrayOf(folderId.toString())
            val cursor = context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projection,
                " $selection AND bucket_id=?",
                selectionArgs,
                "${MediaStore.Images.Media.DATE_ADDED} DESC"
            )

            cursor?.use {
                val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val pathColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val dateAddedColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                val sizeColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)

                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val path = it.getString(pathColumn)
                    val dateAdded = it.getLong(dateAddedColumn)
                    val size = it.getLong(sizeColumn)
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    val image = ImageGallery(
                        id = id,
                        dateAdded = dateAdded,
                        contentUri = contentUri,
                        originPath = path,
                        size = size
                    )
                    images += image
                }
            }
        }

        return images
    }

    /**
     * Blocking query, so callers must stay off the main thread, as loadFolders does. Folders come
     * out in cursor order because no sort order is given.
     */
    private fun getFolderImage(): List<FolderGallery> {
        var folderCursor: Cursor? = null
        val listFolder: MutableList<FolderGallery> = mutableListOf()
        // Records which bucket ids already produced a folder. Only the keys are checked, so each
        // bucket yields at most one FolderGallery.
        val listCheck: HashMap<Long, String?> = hashMapOf()

        val projection = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            "parent",
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID
        )

        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE +
                " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE

        val uri =
            MediaStore.Files.getContentUri("external")
        folderCursor =
            context.contentResolver.query(
                uri,
                projection,
                " $selection ",
                null,
                null
            )
        // A null cursor or a cursor with zero rows gives an empty list. In the null case the safe
        // call skips the close.
        if (folderCursor != null && folderCursor.count > 0) {
            val bucketIdIndex =
                folderCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val bucketDisplayIndex =
                folderCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            val dataPathIndex =
                folderCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val parentIndex =
                folderCursor.getColumnIndexOrThrow("parent")
            while (folderCursor.moveToNext()) {
                // Either a null bucket name, through !!, or a null DATA value assigned to the
                // non-null dataPath throws NullPointerException. That row is then skipped without
                // recording its bucket, so a later row from the same bucket can still add the
                // folder.
                try {
                    val bucketID = folderCursor.getLong(bucketIdIndex)
                    if (!listCheck.containsKey(bucketID)) {
                        val nameFolder =
                            folderCursor.getString(bucketDisplayIndex)
                        val dataPath: String =
                            folderCursor.getString(dataPathIndex)
                        val parent = folderCursor.getInt(parentIndex)
                        val folder =
                            FolderGallery(
                                id = bucketID,
                                name = nameFolder!!
                            )
                        listCheck[bucketID] = nameFolder
                        listFolder.add(folder)
                    }
                } catch (e: NullPointerException) {
                }
            }
            // The cursor is closed only after the loop has finished reading every row.
            folderCursor.close()
            listCheck.clear()
        } else {
            folderCursor?.close()
        }

        return listFolder
    }
}
