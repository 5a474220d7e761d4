/*
 * Lifecycle observer that closes its dialog on ON_STOP only, so the dialog is dismissed whenever
 * the observed owner stops.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class DialogStopDismisser(
    private val dialog: Dialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            dialog.dismiss()
        }
    }
}
