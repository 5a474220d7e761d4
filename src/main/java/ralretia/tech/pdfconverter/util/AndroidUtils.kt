package ralretia.tech.pdfconverter.util

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

object AndroidUtils {
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}

fun hideKeyboard(view: View) = AndroidUtils.hideKeyboard(view)

fun changeTextColor(textView: TextView, color: Int) = textView.changeTextColor(color)

fun safeDelay(handler: Handler, delay: Long, action: () -> Unit) = handler.safeDelay(delay, action)
