/*
 * Callback contract for a host screen that can show or hide its banners.
 */
package ralretia.tech.pdfconverter.framework.presentation.common

interface DataStateChangeListener {

    fun hideAllBanner()

    fun showBanner()

}
