/*
 * Small helpers for views, fragments and toasts: visibility shortcuts, click debouncing, a guarded
 * delayed post, dp-to-pixel conversion and keyboard control. Each click helper keeps the time of
 * its last accepted click in a variable captured by the listener, so every call to it starts a
 * fresh count for that view.
 */
package ralretia.tech.pdfconverter.util

import android.content.Context
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.inv() {
    visibility = View.INVISIBLE
}

fun View.isGone() = visibility == View.GONE

fun View.isShow() = visibility == View.VISIBLE

/**
 * Aliases of show and gone. hideView uses GONE, so the view gives up its layout space, unlike inv.
 */
fun View.showView() = show()

fun View.hideView() = gone()

/** Runs [action] on a click unless the previous accepted click was less than [debounceTime] ms ago. */
fun View.setPreventDoubleClick(debounceTime: Long = 500L, action: () -> Unit) {
    // Starting at 0 means the first click is always accepted, since the current time far exceeds
    // any debounce.
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        // Worked with 500: clicks at t, t+300 and t+600 run the action at t and t+600. The click
        // at t+300 is dropped and does not move lastClick.
        if (now - lastClick >= debounceTime) {
            lastClick = now
            action()
        }
    }
}

/** As [setPreventDoubleClick], with a short press-down scale of the view. */
fun View.setPreventDoubleClickScaleView(debounceTime: Long = 500L, onDebounceClick: () -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClick >= debounceTime) {
            lastClick = now
            // The shrink and spring-back take 80 ms each. The action does not wait for them; it
            // runs right after the animation starts.
            animate().scaleX(0.9f).scaleY(0.9f).setDuration(80)
                .withEndAction { animate().scaleX(1f).scaleY(1f).setDuration(80) }
            onDebounceClick()
        }
    }
}

/** Posts [action] after [delay] ms; an exception from it (e.g. a detached view) is logged, not thrown. */
fun Handler.safeDelay(delay: Long, action: () -> Unit) {
    postDelayed({
        try {
            action()
        } catch (e: Exception) {
            Log.e("safeDelay", e.toString())
        }
    }, delay)
}

/**
 * toInt rounds down: 3 dp at density 2.625 is 7.875, giving 7 px.
 */
fun Fragment.convertDpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

/**
 * context is null while the fragment is not attached, and then no toast is shown.
 */
fun Fragment.displayToast(message: String) {
    context?.showToast(message)
}

fun Fragment.displayToast(@StringRes message: Int) {
    context?.showToast(getString(message))
}

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * color is a colour resource id resolved against the view's context, not a colour value.
 */
fun TextView.changeTextColor(color: Int) = setTextColor(ContextCompat.getColor(context, color))

fun View.hideKeyboard() = AndroidUtils.hideKeyboard(this)

fun View.showKeyboard() = AndroidUtils.showKeyboard(this)
