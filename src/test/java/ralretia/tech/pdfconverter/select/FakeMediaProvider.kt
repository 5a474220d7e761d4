/*
 * Serves MediaStore queries in the select tests from one SQLite table. insert fills in the columns
 * a media scan would supply. query narrows the results to media_type 1 when the Uri path contains
 * an "images" segment. update and delete change nothing and return 0, and getType returns null.
 */
package ralretia.tech.pdfconverter.select

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import java.io.File

/**
 * Test stand-in for the device's MediaStore provider (authority "media"): one SQLite "files" table
 * behind both the images and the files collections; bucket_id comes from the file's folder.
 */
class FakeMediaProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // Passing null to create gives an in-memory database, so each provider instance starts
        // with no rows.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER," +
                " _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT, media_type INTEGER, parent INTEGER)"
        )
        return true
    }

    private fun isImages(uri: Uri) = "images" in uri.pathSegments

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        // The caller's selection is wrapped in parentheses before being joined with AND, so an OR
        // inside it cannot bind to the media_type filter. When neither part applies, where is null
        // and every row is returned.
        val where = listOfNotNull(
            selection?.takeIf { it.isNotBlank() }?.let { "($it)" },
            "media_type = 1".takeIf { isImages(uri) }
        ).joinToString(" AND ").ifEmpty { null }
        return db.query("files", projection, where, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val file = File(values!!.getAsString("_data"))
        val row = ContentValues(values).apply {
            put("media_type", 1)
            put("_size", file.length())
            // bucket_id is the hash of the lowercased parent path. Files in DCIM/Camera share one
            // bucket and DCIM/Screenshots gets another.
            put("bucket_id", file.parentFile!!.path.lowercase().hashCode())
            put("parent", 0)
        }
        // The new row id is appended to the request Uri. The tests read it back as the Uri's last
        // path segment.
        return ContentUris.withAppendedId(uri, db.insert("files", null, row))
    }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
