/*
 * Classes posted on EventBus; asList true means a one-column list.
 */
package ralretia.tech.pdfconverter.framework.presentation.pdfconverted.model

/**
 * Posted on EventBus when the view-as mode or the sort key changes, so every list follows.
 */
object Events {
    class UpDateListView(val asList: Boolean)

    class SortPDF
}
