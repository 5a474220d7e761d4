/*
 * Opens and closes the soft keyboard through InputMethodManager for a given view. The View
 * extensions in ViewExtensions call these.
 */
package ralretia.tech.pdfconverter.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object AndroidUtils {
    /**
     * Uses the view's window token, so the view has to be attached to a window for the keyboard to
     * close.
     */
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        // Focus comes first, because showSoftInput acts on the view that is to receive the input.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
