/*
 * Room database that holds only the pdf_converted table at version 1; AppModule builds it once
 * under DATABASE_NAME and takes its DAO from it.
 */
package ralretia.tech.pdfconverter.framework.datasource.cache.database

import androidx.room.Database
import androidx.room.RoomDatabase
import ralretia.tech.pdfconverter.business.domain.PdfConverted

@Database(entities = [PdfConverted::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun pdfConvertedDao(): PdfConvertedDao

    companion object {
        const val DATABASE_NAME = "pdf_converter.db"
    }
}
