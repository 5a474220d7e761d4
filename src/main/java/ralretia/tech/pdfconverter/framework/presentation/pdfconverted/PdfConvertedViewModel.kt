/*
 * Supplies converted-PDF data to the UI through LiveData, loading it with two injected
 * interactors. Each loader launches a coroutine in viewModelScope that collects the interactor's
 * flow of DataState values. Every emission is posted into a private MutableLiveData whose
 * read-only view observers watch. The coroutines are cancelled when the ViewModel is cleared.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.business.interactors.GetListPdfConverted
import ralretia.tech.pdfconverter.business.interactors.GetPdfConvertedById

@HiltViewModel class PdfConvertedViewModel @Inject constructor(
    private val getListPdfConverted: GetListPdfConverted,
    private val getPdfConvertedById: GetPdfConvertedById
) : ViewModel() {

    private val _allPdfConverted = MutableLiveData<DataState<List<PdfConverted>>>()
    private val _itemPdf = MutableLiveData<DataState<PdfConverted>>()

    val allPdf: LiveData<DataState<List<PdfConverted>>>
        get() = _allPdfConverted

    val itemPdf: LiveData<DataState<PdfConverted>>
        get() = _itemPdf

    /**
     * Every call starts a new collection, so repeated calls can run side by side and all post to
     * the same LiveData. The returned Job lets the caller cancel one of them.
     */
    fun getAllPdfConverted(): Job = viewModelScope.launch {
        getListPdfConverted.getAllPdfConverted().collect {
            // postValue hands the value to the main thread, and if several posts arrive before it
            // runs, only the last one is delivered.
            _allPdfConverted.postValue(it)
        }
    }

    /**
     * itemPdf keeps only the latest emission, whichever id it came from.
     */
    fun getPdfConvertedById(id: Int): Job = viewModelScope.launch {
        getPdfConvertedById.getPdfConvertedById(id).collect {
            _itemPdf.postValue(it)
        }
    }
}
