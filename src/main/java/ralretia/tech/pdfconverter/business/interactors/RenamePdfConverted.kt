/*
 * Renames a stored PDF record and reports the outcome as a flow of Loading, then Success or Error.
 */
package ralretia.tech.pdfconverter.business.interactors

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.data.Event
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class RenamePdfConverted @Inject constructor(private val pdfConvertedDataSource: PdfConvertedDataSource) {
    fun reNamePdfConverted(id: Int, name: String, modifiedAt: Long, path: String): Flow<DataState<PdfConverted>> = flow {
        emit(DataState.Loading())
        // The update count decides the result: 0 rows means no record has that id.
        if (pdfConvertedDataSource.renamePdfConverted(id, name, modifiedAt, path) > 0) {
            // Success carries no data, so a caller that needs the renamed record must read it
            // again.
            emit(DataState.Success())
        } else {
            emit(DataState.Error(Event(DataState.ERROR_NOT_FOUND)))
        }
    }
}
