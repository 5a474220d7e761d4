/*
 * Base settings for any generated PDF. CreatePdf uses A4 portrait unless pageSize equals
 * PAGE_SIZE_A4_LANDSCAPE, and fills every page with pageColor.
 */
package ralretia.tech.pdfconverter.pdf_lib.model

import android.graphics.Color

/** Options shared by every PDF the app writes. */
open class PDFOptions {
    companion object {
        const val PAGE_SIZE_A4 = "A4"
        const val PAGE_SIZE_A4_LANDSCAPE = "A4_LANDSCAPE"
    }

    /** File name without the ".pdf" extension. */
    var outFileName: String? = null
    var pageSize: String = PAGE_SIZE_A4
    var passwordProtected: Boolean = false
    /** User password, needed to open the file when [passwordProtected]. */
    var password: String? = null
    /** Owner password. */
    var masterPwd: String? = null
    /**
     * In points. CreatePdf keeps this much space around the image on every side and draws a border
     * only when it is above 0.
     */
    var borderWidth: Int = 0
    var watermarkAdded: Boolean = false
    var pageColor: Int = Color.WHITE
}
