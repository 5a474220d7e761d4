/*
 * Room queries for the pdf_converted table. Each is suspending, so Room runs it off the caller's
 * thread.
 */
package ralretia.tech.pdfconverter.framework.datasource.cache.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import ralretia.tech.pdfconverter.business.domain.PdfConverted

@Dao
interface PdfConvertedDao {

    /**
     * Returns the new row id.
     */
    @Insert
    suspend fun insert(pdfConverted: PdfConverted): Long

    @Query("SELECT * FROM pdf_converted ORDER BY id ASC")
    suspend fun getAll(): List<PdfConverted>

    @Query("SELECT * FROM pdf_converted WHERE id = :id")
    suspend fun getById(id: Int): PdfConverted?

    @Query("UPDATE pdf_converted SET name = :name, modifiedAt = :modifiedAt, path = :path WHERE id = :id")
    suspend fun rename(id: Int, name: String, modifiedAt: Long, path: String): Int

    /**
     * Matches by primary key and returns the number of rows deleted, which is 0 when the id is
     * absent.
     */
    @Delete
    suspend fun delete(pdfConverted: PdfConverted): Int
}
