package ralretia.tech.pdfconverter.business.domain

/**
 * A PDF found on the device through MediaStore (PdfConvertedFragment.queryFilesFromDevice).
 */
data class ProPdfDocument(
    val id: String,
    val name: String,
    val path: String,
    val size: Long,
    val createdAt: Long,
    val modifiedAt: Long,
    var isSelected: Boolean,
    var isFavorite: Boolean
)
