/*
 * Holds the settings for turning a list of image files into a PDF. CreatePdf reads the paths,
 * quality, scale type and margins. The margins can only be set all together through setMargins.
 */
package ralretia.tech.pdfconverter.pdf_lib.model

/** Options for a PDF made of images, one image per page in the order of [imagesUri]. */
class ImageToPDFOptions : PDFOptions() {
    var imagesUri: ArrayList<String> = ArrayList()
    /** How much to compress each image, in percent: "0" keeps full JPEG quality, "80" gives quality 20. */
    var qualityString: String? = null
    var pageNumStyle: String? = null
    /** "maintain_aspect_ratio" fits the image inside the margins; any other value stretches it. */
    var imageScaleType: String? = null
    var marginTop = 0
        private set
    var marginBottom = 0
        private set
    var marginRight = 0
        private set
    var marginLeft = 0
        private set

    /**
     * Takes top, bottom, right, left in that order, unlike Document's left, right, top, bottom in
     * CreatePdf.
     */
    fun setMargins(top: Int, bottom: Int, right: Int, left: Int) {
        marginTop = top
        marginBottom = bottom
        marginRight = right
        marginLeft = left
    }
}
