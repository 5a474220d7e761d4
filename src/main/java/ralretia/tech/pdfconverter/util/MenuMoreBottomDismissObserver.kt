/*
 * Closes the bottom sheet when the observed lifecycle reaches ON_STOP. The observer has effect
 * only after it is added to a lifecycle, and it ignores every other event.
 */
package ralretia.tech.pdfconverter.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuMoreBottomDismissObserver(
    private val dialog: BottomSheetDialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) dialog.dismiss()
    }
}
