package ralretia.tech.pdfconverter.business.interactors

import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.data.cache.abstraction.PdfConvertedDataSource
import ralretia.tech.pdfconverter.business.domain.PdfConverted

class AddPdfConverted @Inject constructor(private val pdfConvertedDataSource: PdfConvertedDataSource) {
    suspend fun addPdfConverted(
        name: String,
        path: String,
        size: Long,
        password: String,
        imagePath: String
    ): Flow<DataState<PdfConverted>> = flow {
        emit(DataState.Loading())
        // Both timestamps are read back to back, so created and modified mark the same moment.
        val createdAt = Calendar.getInstance().timeInMillis
        val modifiedAt = Calendar.getInstance().timeInMillis
        val pdf = PdfConverted(0, createdAt, modifiedAt, size, name, path, imagePath, password)
        // The list is read back after the insert; if it is empty, last() throws and Success is
        // never emitted.
        pdfConvertedDataSource.addPdfConverted(pdf)
        // the newly inserted record is the last one in the stored list
        val pdfReturn = pdfConvertedDataSource.getListPdfConverted().last()
        emit(DataState.Success(pdfReturn))
    }
}
