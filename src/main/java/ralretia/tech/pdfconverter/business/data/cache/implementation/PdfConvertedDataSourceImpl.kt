/*
 * Passes each PdfConvertedDataSource call straight to the Room PdfConvertedDao, with no caching or
 * mapping.
 */
package ralretia.tech.pdfconverter.business.data.cache.implementation

import javax.inject.Inject
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.framework.datasource.cache.database.PdfConvertedDao

class PdfConvertedDataSourceImpl @Inject constructor(
    private val pdfConvertedDao: PdfConvertedDao
) : PdfConvertedDataSource {

    override suspend fun addPdfConverted(pdfConverted: PdfConverted) {
        // The row id that insert returns is dropped here.
        pdfConvertedDao.insert(pdfConverted)
    }

    /**
     * The DAO query sorts by ascending id, which gives the oldest-first order the interface
     * promises.
     */
    override suspend fun getListPdfConverted(): List<PdfConverted> = pdfConvertedDao.getAll()

    override suspend fun getPdfConvertedById(id: Int): PdfConverted? = pdfConvertedDao.getById(id)

    override suspend fun renamePdfConverted(id: Int, name: String, modifiedAt: Long, path: String): Int =
        pdfConvertedDao.rename(id, name, modifiedAt, path)

    override suspend fun deletePdfConverted(pdfConverted: PdfConverted) {
        // Room deletes by primary key, so only pdfConverted.id decides which row goes; the deleted
        // count is dropped.
        pdfConvertedDao.delete(pdfConverted)
    }
}
