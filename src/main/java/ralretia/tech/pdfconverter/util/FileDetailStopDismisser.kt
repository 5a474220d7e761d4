/*
 * Dismisses the held dialog when the observed owner emits ON_STOP, and ignores every other
 * lifecycle event it receives.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class FileDetailStopDismisser(
    private val dialog: Dialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            dialog.dismiss()
        }
    }
}
