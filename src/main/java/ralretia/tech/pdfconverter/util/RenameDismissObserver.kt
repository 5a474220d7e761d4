/*
 * Dismisses the dialog when the owner emits ON_STOP and ignores every other lifecycle event the
 * owner emits.
 */
package ralretia.tech.pdfconverter.util

import android.app.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class RenameDismissObserver(
    private val dialog: Dialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) dialog.dismiss()
    }
}
