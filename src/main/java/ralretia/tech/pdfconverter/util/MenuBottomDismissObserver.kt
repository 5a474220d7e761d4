/*
 * Dismisses the bottom sheet when the lifecycle it is registered on emits ON_STOP, so the sheet
 * closes whenever its owner stops. Other events do nothing.
 */
package ralretia.tech.pdfconverter.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class MenuBottomDismissObserver(
    private val dialog: BottomSheetDialog
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) dialog.dismiss()
    }
}
