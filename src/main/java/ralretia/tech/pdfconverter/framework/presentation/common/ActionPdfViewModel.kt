/*
 * Exposes add, delete and rename operations on converted PDFs to the UI by calling the injected
 * interactors. Each method launches a coroutine in viewModelScope and returns its Job, which is
 * cancelled when the ViewModel is cleared. It collects the interactor's flow of DataState values
 * and switches to the main thread before running the caller's callback. Emissions matching none of
 * the handled DataState cases are ignored.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.business.interactors.AddPdfConverted
import ralretia.tech.pdfconverter.business.interactors.DeletePdfConverted
import ralretia.tech.pdfconverter.business.interactors.RenamePdfConverted

@HiltViewModel class ActionPdfViewModel @Inject constructor(
    private val addPdfConverted: AddPdfConverted,
    private val deletePdfConverted: DeletePdfConverted,
    private val renamePdfConverted: RenamePdfConverted,
) : ViewModel() {

    /**
     * Runs on viewModelScope's default main dispatcher, unlike the other two methods, which launch
     * on IO.
     */
    fun addPdfConverted(
        name: String,
        path: String,
        size: Long,
        password: String,
        pathImage: String,
        onComplete: (PdfConverted)->Unit
    ) = viewModelScope.launch {
        val dataState = addPdfConverted.addPdfConverted(name, path, size, password, pathImage)

        dataState.collect{
            withContext(Dispatchers.Main) {
                when (it) {
                    is DataState.Success -> {
                        val pdfConverted = it.data
                        // A Success carrying null data produces no callback, so the caller is
                        // never notified in that case.
                        if (pdfConverted != null) {
                            onComplete.invoke(pdfConverted)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports true on Success and false on Error; the callback runs once per matching emission.
     */
    fun deleteConverted(
        pdfConverted: PdfConverted,
        onComplete: (Boolean)->Unit
    ) = viewModelScope.launch(Dispatchers.IO) {
        val dataState = deletePdfConverted.deletePdfConverted(pdfConverted)
        dataState.collect {
            withContext(Dispatchers.Main) {
                when (it) {
                    is DataState.Success -> {
                        onComplete.invoke(true)
                    }
                   is DataState.Error -> {
                       onComplete.invoke(false)
                   }
                }
            }
        }
    }

    fun renamePdf(
        id: Int,
        name: String,
        path: String,
        onComplete: (Boolean)->Unit
    ) = viewModelScope.launch(Dispatchers.IO) {
        // Epoch milliseconds at call time, passed to the interactor as the third argument.
        val currentTime = Calendar.getInstance().timeInMillis

        val dataState = renamePdfConverted.reNamePdfConverted(id, name, currentTime, path)

        dataState.collect {
            withContext(Dispatchers.Main) {
                // States other than Success and Error, such as any loading state, trigger no
                // callback.
                when (it) {
                    is DataState.Success -> {
                        onComplete.invoke(true)
                    }
                    is DataState.Error -> {
                        onComplete.invoke(false)
                    }
                }
            }
        }
    }
}
