/*
 * CreatePdf calls these once each per execute, always in this order.
 */
package ralretia.tech.pdfconverter.pdf_lib.interfaces

/**
 * Callbacks of [ralretia.tech.pdfconverter.pdf_lib.util.CreatePdf]: started, then the result with the
 * written file's path (null on failure).
 */
interface OnPDFCreatedInterface {
    fun onPDFCreationStarted()
    fun onPDFCreated(success: Boolean, path: String?)
}
