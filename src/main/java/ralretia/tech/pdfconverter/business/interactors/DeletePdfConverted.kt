/*
 * Deletes a converted PDF through the data source as a cold flow that emits Loading, then an
 * argument-less Success once the deletion returns.
 */
package ralretia.tech.pdfconverter.business.interactors

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class DeletePdfConverted @Inject constructor(private val pdfConvertedDataSource: PdfConvertedDataSource) {
    suspend fun deletePdfConverted(pdfConverted: PdfConverted): Flow<DataState<PdfConverted>> = flow {
        emit(DataState.Loading())
        // An exception thrown here propagates to the collector, and Success is then never emitted.
        pdfConvertedDataSource.deletePdfConverted(pdfConverted)
        emit(DataState.Success())
    }
}
