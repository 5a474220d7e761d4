package ralretia.tech.pdfconverter.util

import ralretia.tech.pdfconverter.business.domain.PdfConverted

// Dates sort newest first, name and size ascending; unknown values fall back to newest created first.
fun PrefUtil.sortPdf(list: List<PdfConverted>): List<PdfConverted> {
    // sortedWith returns a new list with equal elements kept in input order; the input list is
    // left unchanged.
    return when (sortBy) {
        PrefUtil.DATE_CREATED -> {
            // Swapping the arguments reverses the order, and nulls, which compareValues treats as
            // smallest, end up last.
            list.sortedWith(Comparator { t, t2 -> compareValues(t2.createdAt, t.createdAt) })
        }
        PrefUtil.DATE_MODIFIED -> {
            list.sortedWith(Comparator { t, t2 -> compareValues(t2.modifiedAt, t.modifiedAt) })
        }
        PrefUtil.NAME -> {
            list.sortedWith(Comparator { t, t2 -> compareValues(t.name, t2.name) })
        }
        PrefUtil.SIZE -> {
            list.sortedWith(Comparator { t, t2 -> compareValues(t.size, t2.size) })
        }
        else -> {
            list.sortedWith(Comparator { t, t2 -> compareValues(t2.createdAt, t.createdAt) })
        }
    }
}
