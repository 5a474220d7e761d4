/*
 * Dismisses the held dialog once the observed lifecycle owner emits ON_STOP; other events pass
 * through with no effect.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class DeleteStopDismisser(
    private val dialog: Dialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) dialog.dismiss()
    }
}
