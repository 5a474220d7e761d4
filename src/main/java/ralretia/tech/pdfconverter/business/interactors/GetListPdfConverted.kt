/*
 * Interactor that wraps the stored list of converted PDFs in a cold flow of DataState.
 */
package ralretia.tech.pdfconverter.business.interactors

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class GetListPdfConverted @Inject constructor(private val pdfConvertedDataSource: PdfConvertedDataSource) {
    fun getAllPdfConverted(): Flow<DataState<List<PdfConverted>>> = flow {
        // Loading goes out before the suspending read, so collectors can show progress first; the
        // list then arrives oldest first.
        emit(DataState.Loading())
        emit(DataState.Success(pdfConvertedDataSource.getListPdfConverted()))
    }
}
