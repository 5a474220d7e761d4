/*
 * Lifecycle observer that dismisses its dialog when the observed owner reaches ON_STOP; every
 * other event is ignored.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ConvertStopDismisser(
    private val dialog: Dialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            dialog.dismiss()
        }
    }
}
