/*
 * Loads one converted PDF by id as a cold flow: Loading, then Success with the record, or Error
 * when no row has that id.
 */
package ralretia.tech.pdfconverter.business.interactors

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.data.Event
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class GetPdfConvertedById @Inject constructor(private val pdfConvertedDataSource: PdfConvertedDataSource) {
    fun getPdfConvertedById(id: Int): Flow<DataState<PdfConverted>> = flow {
        emit(DataState.Loading())
        val pdf = pdfConvertedDataSource.getPdfConvertedById(id)
        if (pdf != null) {
            emit(DataState.Success(pdf))
        } else {
            // A missing id becomes ERROR_NOT_FOUND rather than Success with null, so collectors
            // need not null-check the data.
            emit(DataState.Error(Event(DataState.ERROR_NOT_FOUND)))
        }
    }
}
