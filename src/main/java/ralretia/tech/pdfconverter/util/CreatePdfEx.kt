/*
 * Turns the callback-based CreatePdf task into a suspend function, so a caller can await the path
 * of the exported PDF instead of handling callbacks.
 */
package ralretia.tech.pdfconverter.util

import android.util.Log

import kotlinx.coroutines.suspendCancellableCoroutine

import ralretia.tech.pdfconverter.pdf_lib.interfaces.OnPDFCreatedInterface
import ralretia.tech.pdfconverter.pdf_lib.model.ImageToPDFOptions
import ralretia.tech.pdfconverter.pdf_lib.util.CreatePdf

/**
 * Suspends until onPDFCreated runs, then returns the path, or null if creation failed or reported
 * no path. resume is given a null onCancellation handler, so cancelling the caller does not stop
 * the CreatePdf task.
 */
suspend fun ImageToPDFOptions.awaitExport(homePath: String): String? {

    return suspendCancellableCoroutine { co ->
        CreatePdf(this, homePath, object : OnPDFCreatedInterface {
            override fun onPDFCreationStarted() {
                Log.d("compressImage", "onPDFCreationStarted:")
            }

            override fun onPDFCreated(success: Boolean, path: String?) {
                Log.d("compressImage", "onPDFCreated: done")
                // Each branch resumes exactly once; a second onPDFCreated call would resume an
                // already-resumed continuation, which throws.
                if (!success) {
                    co.resume(null, null)
                } else {
                    if (path != null) {
                        co.resume(path, null)
                    } else co.resume(null, null)
                }
            }
        }).execute()
    }
}
