package ralretia.tech.pdfconverter.util

import ralretia.tech.pdfconverter.business.domain.PdfConverted

// Dates sort newest first, name and size ascending; unknown values fall back to newest created first.
fun PrefUtil.sortPdf(list: List<PdfConverted>): List<PdfConverted> {
    // The sorts return a new list with equal elements kept in input order; the input list is
    // left unchanged.
    return when (sortBy) {
        PrefUtil.DATE_CREATED -> {
            list.sortedByDescending { it.createdAt }
        }
        PrefUtil.DATE_MODIFIED -> {
            list.sortedByDescending { it.modifiedAt }
        }
        PrefUtil.NAME -> {
            list.sortedBy { it.name }
        }
        PrefUtil.SIZE -> {
            list.sortedBy { it.size }
        }
        else -> {
            list.sortedByDescending { it.createdAt }
        }
    }
}
