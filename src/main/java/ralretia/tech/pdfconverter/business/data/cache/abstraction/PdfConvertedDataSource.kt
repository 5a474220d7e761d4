/*
 * Storage contract for PdfConverted records; the interactors use it, and AppModule backs it with
 * PdfConvertedDataSourceImpl.
 */
package ralretia.tech.pdfconverter.business.data.cache.abstraction

import ralretia.tech.pdfconverter.business.domain.PdfConverted

interface PdfConvertedDataSource {

    /**
     * Returns nothing, so a caller cannot learn the id given to the new record.
     */
    suspend fun addPdfConverted(pdfConverted: PdfConverted)

    // Oldest record first, so the last one is the newest insert.
    suspend fun getListPdfConverted(): List<PdfConverted>

    suspend fun getPdfConvertedById(id: Int): PdfConverted?

    // Returns the number of records changed.
    suspend fun renamePdfConverted(id: Int, name: String, modifiedAt: Long, path: String): Int

    suspend fun deletePdfConverted(pdfConverted: PdfConverted)
}
