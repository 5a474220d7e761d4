/*
 * A settings screen whose one row opens the save-folder dialog with pdfExportViewModel.savedPath.
 * The callback passed to the dialog does nothing.
 */
package ralretia.tech.pdfconverter.framework.presentation.setting

import android.view.View
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogFileLocation
import ralretia.tech.pdfconverter.util.setPreventDoubleClick

/**
 * Home's settings screen: it offers the folder where converted PDFs are saved.
 */
class SettingFragment : BaseFragment(R.layout.fragment_setting) {

    override fun init(view: View) {
        view.findViewById<View>(R.id.rlFileLocation).setPreventDoubleClick {
            // Debounced, so two taps within 500 ms open one dialog instead of two.
            requireContext().showDialogFileLocation(pdfExportViewModel.savedPath, {}, lifecycle)
        }
    }

    override fun subscribeObserver(view: View) {
    }

    override fun screenName() = "Setting_view"
}
