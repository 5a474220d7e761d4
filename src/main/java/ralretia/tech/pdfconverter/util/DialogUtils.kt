/*
 * Builds and shows the app's modal dialogs and bottom sheets as Context extension functions. Each
 * function inflates a layout and wraps it in either a non-cancelable AlertDialog with a
 * transparent window background or a BottomSheetDialog. It then shows the dialog and wires click
 * handlers that dismiss it and invoke the caller's callbacks. Most functions also register a
 * lifecycle observer that dismisses the dialog on ON_DESTROY. Nothing is shared between calls,
 * since each call creates a fresh view and dialog. The convert and rename dialogs also manage
 * focus and the keyboard and check input before passing it on.
 */
package ralretia.tech.pdfconverter.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.Formatter
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.SimpleDateFormat
import java.util.Locale
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.PdfConverted

/**
 * No fields are kept here, and each function builds its own view and dialog, so calling one twice
 * shows two separate dialogs.
 */
object DialogUtils {
    fun Context.showDialogBack(
        onBack: () -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        // The layout is inflated with a null parent, so the root layout params of dialog_back are
        // not applied; the AlertDialog supplies the container through setView.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_back, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        // The window is nullable, and the safe call skips the background change when it is null. A
        // transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        // Cancel dismisses first and then calls onCancel; Back Now below follows the same order
        // with onBack.
        view.findViewById<TextView>(R.id.tvCancelBack).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onCancel.invoke()
        }
        // Dismissing on ON_DESTROY keeps the dialog from outliving its owner's window. One
        // observer is added per call, and nothing here removes it.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.tvBackNow).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onBack.invoke()
        }
    }

    fun Context.showDialogDelete(
        onDelete: () -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.tvCancelDelete).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onCancel.invoke()
        }
        // The order is reversed here: onDelete runs before dismiss, while the dialog is still on
        // screen. Cancel dismisses first.
        view.findViewById<TextView>(R.id.tvDelete).setPreventDoubleClickScaleView(300L) {
            onDelete.invoke()
            dialog.dismiss()
        }
    }

    /**
     * Close goes through the dismiss listener, so onClose also runs when the ON_DESTROY observer
     * dismisses the dialog, not only when the button is pressed.
     */
    fun Context.showDialogError(onClose: () -> Unit, lifecycle: Lifecycle) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_error, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })

        view.findViewById<TextView>(R.id.tvCloseError).setPreventDoubleClickScaleView(300L) {
            // onClose runs once, from the dismiss listener below.
            dialog.dismiss()

        }
        // Set after show(); setOnDismissListener replaces any earlier dismiss listener on this
        // dialog.
        dialog.setOnDismissListener {
            onClose.invoke()
        }
    }

    /**
     * Same flow as showDialogError with the dialog_file_exists layout. Because onClose runs from
     * the dismiss listener, it also fires on the ON_DESTROY dismissal.
     */
    fun Context.showDialogNotExists(onClose: () -> Unit, lifecycle: Lifecycle) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_file_exists, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.tvCloseExists).setPreventDoubleClickScaleView(300L) {
            // onClose runs once, from the dismiss listener below.
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
            onClose.invoke()
        }
    }

    fun Context.showDialogFileLocation(
        fileLoc: String,
        onClose: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_location, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        view.findViewById<TextView>(R.id.tvPath).text = fileLoc
        // Close dismisses and then calls onClose from the click itself. No dismiss listener is
        // set, so the ON_DESTROY dismissal does not call onClose, unlike the error dialog.
        view.findViewById<TextView>(R.id.tvCloseLocation).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onClose.invoke()
        }
    }

    /**
     * No click handlers and no destroy observer are wired here; the caller keeps the returned
     * Dialog and has to dismiss it itself.
     */
    fun Context.showDialogExport(lifecycle: Lifecycle): Dialog {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_export, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        return dialog
    }

    /**
     * The password passed to onComplete is the trimmed text, empty when the switch is off.
     */
    fun Context.showDialogConvert(
        onComplete: (fileName: String, password: String, quality: Int) -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        // This dialog is shown only at the end, after every listener is set, while most functions
        // here show first and wire afterwards.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_convert_setting, null)
        val dialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Cancel hides the keyboard, clears focus and empties the password field before onCancel,
        // then dismisses. The click helper is called here without the 300L interval the other
        // dialogs pass.
        view.findViewById<TextView>(R.id.tvCancelConvert).setPreventDoubleClickScaleView {
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.tvFileNameConvert))
            view.findViewById<EditText>(R.id.tvFileNameConvert).clearFocus()
            view.findViewById<EditText>(R.id.edPasswordContent).setText("")
            onCancel.invoke()
            dialog.dismiss()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })

        // The default name is "New " plus a 19-character timestamp in the pattern
        // dd-MM-yyyy-hh.mm.ss, where hh is a 12-hour value. At 23 characters with only digits,
        // dashes and dots, it passes the length and character checks unchanged.
        view.findViewById<EditText>(R.id.tvFileNameConvert)
            .setText("New " + SimpleDateFormat("dd-MM-yyyy-hh.mm.ss").format(System.currentTimeMillis()))
        view.findViewById<EditText>(R.id.tvFileNameConvert).requestFocus()

        view.showKeyboard()

        // Dismiss and cancel both hide the keyboard and clear focus, so the keyboard is hidden
        // whichever path closes the dialog, including the ON_DESTROY dismissal.
        dialog.setOnDismissListener {
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.tvFileNameConvert))
            view.findViewById<EditText>(R.id.tvFileNameConvert).clearFocus()
        }

        dialog.setOnCancelListener {
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.tvFileNameConvert))
            view.findViewById<EditText>(R.id.tvFileNameConvert).clearFocus()
        }
        // Turning the switch off clears the password text, which keeps the password passed to
        // onComplete empty. Turning it on reveals lnPassword and moves focus and the keyboard to
        // the password field.
        view.findViewById<SwitchCompat>(R.id.swPassword)
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {
                    view.findViewById<LinearLayout>(R.id.lnPassword).showView()
                    view.findViewById<EditText>(R.id.edPasswordContent).requestFocus()
                    view.findViewById<EditText>(R.id.edPasswordContent)
                        .requestFocusFromTouch()
                    AndroidUtils.showKeyboard(view.findViewById(R.id.edPasswordContent))
                } else {
                    AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.edPasswordContent))
                    view.findViewById<LinearLayout>(R.id.lnPassword).hideView()
                    view.findViewById<EditText>(R.id.edPasswordContent).setText("")
                }
            }

        view.findViewById<TextView>(R.id.tvConvert).setPreventDoubleClickScaleView {
            // The name is trimmed before any check, so "  abc  " counts as 3 characters and is
            // rejected as too short.
            val fileName = view.findViewById<EditText>(R.id.tvFileNameConvert).text.trim()
                .toString()
            val password = view.findViewById<EditText>(R.id.edPasswordContent).text.trim()
                .toString()

            // The third value given to onComplete is the chosen quality: low or medium when
            // checked, otherwise high.
            val quality = if (view.findViewById<RadioButton>(R.id.rbLow).isChecked) Constants.QUALITY_LOW else if (view.findViewById<RadioButton>(R.id.rbMedium).isChecked) Constants.QUALITY_MEDIUM else Constants.QUALITY_HIGH

            // Checks run in this order and stop at the first failure, showing a toast and leaving
            // the dialog open. The order is: empty, then 1 to 3 characters, then over 50, then an
            // empty password with the switch on, then forbidden characters. After the first two,
            // only lengths above 50 reach the !in 4..50 branch, so a 51-character name shows
            // need_less_than_50_characters.
            if (fileName.isEmpty()) {
                showToast(getString(R.string.enter_file_name))
                return@setPreventDoubleClickScaleView
            } else if (fileName.length in 1..3) {
                showToast(getString(R.string.at_least_four_char))
                return@setPreventDoubleClickScaleView
            } else if (fileName.length !in 4..50) {
                showToast(getString(R.string.need_less_than_50_characters))
                return@setPreventDoubleClickScaleView
            } else if (password.isEmpty() && view.findViewById<SwitchCompat>(R.id.swPassword)
                    .isChecked
            ) {
                showToast(getString(R.string.characters_in_password))
                return@setPreventDoubleClickScaleView
            } else if (!isValidFileName(fileName)) {
                showToast(getString(R.string.file_name_error))
                return@setPreventDoubleClickScaleView
            }
            // The password is read again with the same trim, so it equals the value just checked.
            // onComplete runs before dismiss, and the dismiss listener then hides the keyboard.
            onComplete.invoke(
                fileName,
                view.findViewById<EditText>(R.id.edPasswordContent).text.trim()
                    .toString(), quality
            )
            dialog.dismiss()
        }

        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * True when the name has at least one character and contains none of < > : ; , ? " * | /. For
     * example, "report 1" passes and "a:b" fails. An empty string fails because of the +
     * quantifier.
     */
    internal fun isValidFileName(fileName: String): Boolean {
        return fileName.matches(Regex("^[^<>:;,?\"*|/]+$"))
    }

    fun Context.showDialogFileDetail(
        pdfConverted: PdfConverted,
        onClose: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_file_detail, null)
        val dialog =
            AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<TextView>(R.id.tvFileName).text = pdfConverted.name
        // formatFileSize produces a size with a unit for the device's locale, and uppercasing
        // turns a unit such as "kB" into "KB".
        view.findViewById<TextView>(R.id.tvFileSize).text =
            Formatter.formatFileSize(this, pdfConverted.size).uppercase(Locale.getDefault())
        // The pattern uses kk, an hour from 1 to 24, so midnight prints as 24. The date is
        // formatted with the fixed Locale.CANADA instead of the device locale.
        view.findViewById<TextView>(R.id.tvFileCreated).text = SimpleDateFormat("dd/MM/yyyy-kk:mm", Locale.CANADA).format(pdfConverted.createdAt)
        view.findViewById<TextView>(R.id.tvFilePassword).text = pdfConverted.password
        view.findViewById<TextView>(R.id.tvFileSavedPath).text = pdfConverted.path
        if (!dialog.isShowing) {
            dialog.show()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        // Close dismisses and then calls onClose; the ON_DESTROY dismissal does not call onClose.
        view.findViewById<TextView>(R.id.tvCloseFileDetail).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onClose.invoke()
        }
    }

    /**
     * This function takes no Lifecycle, so no observer dismisses this dialog on ON_DESTROY. Both
     * buttons dismiss before calling back.
     */
    fun Context.showDialogNotiMemory(
        onConfirm: () -> Unit,
        onCancel: () -> Unit
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_noti_memory, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!dialog.isShowing) {
            dialog.show()
        }
        view.findViewById<TextView>(R.id.tvCancelNotiMemory).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onCancel.invoke()
        }
        view.findViewById<TextView>(R.id.tvConfirmMemory).setPreventDoubleClickScaleView(300L) {
            dialog.dismiss()
            onConfirm.invoke()
        }

    }

    fun Context.showDialogRename(
        oldName: String,
        onDone: (String) -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The field starts with oldName, and focus and the keyboard are requested after show()
        // below.
        view.findViewById<EditText>(R.id.edRename).setText(oldName)
        if (!dialog.isShowing) {
            dialog.show()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        view.findViewById<EditText>(R.id.edRename).requestFocus()
        view.showKeyboard()

        dialog.setOnDismissListener {
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.edRename))
            view.findViewById<EditText>(R.id.edRename).clearFocus()
        }

        dialog.setOnCancelListener {
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.edRename))
            view.findViewById<EditText>(R.id.edRename).clearFocus()
        }
        view.findViewById<TextView>(R.id.tvDoneRename).setPreventDoubleClickScaleView(300L) {
            // Length is measured on the text as typed, without trimming: "ab" is rejected, "abc"
            // passes, and onDone receives the raw text.
            if (view.findViewById<EditText>(R.id.edRename).text.toString().length < 3) {
                showToast(getString(R.string.file_name_empty_or_limit_3_word))
                // The dialog stays open, so the name can be corrected.
                return@setPreventDoubleClickScaleView
            } else
                onDone.invoke(view.findViewById<EditText>(R.id.edRename).text.toString())
            // Reached only after onDone, since the short-name branch returns early. The keyboard
            // is hidden before dismiss, and the dismiss listener hides it again.
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.edRename))
            view.findViewById<EditText>(R.id.edRename).clearFocus()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCancelRename).setPreventDoubleClickScaleView(300L) {
            AndroidUtils.hideKeyboard(view.findViewById<EditText>(R.id.edRename))
            view.findViewById<EditText>(R.id.edRename).clearFocus()
            onCancel.invoke()
            dialog.dismiss()
        }
    }

    fun Context.showDialogOrientation(
        currentOrientation: Int,
        onApply: (Int) -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_orientation, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only vertical selects portrait; any other value preselects landscape.
        if (currentOrientation == PrefUtil.ORIENTATION_VERTICAL) {
            view.findViewById<RadioButton>(R.id.rbPortrait).isChecked = true
        } else {
            view.findViewById<RadioButton>(R.id.rbLandscape).isChecked = true
        }
        view.findViewById<TextView>(R.id.tvApplyOrientation).setPreventDoubleClickScaleView(300L) {
            // OrientationApplyAction passes 1 when portrait is checked, otherwise 2, then dismisses.
            OrientationApplyAction(onApply, view, dialog).invoke()
        }
        // Cancel calls onCancel before dismissing, the same order as the apply path.
        view.findViewById<TextView>(R.id.tvCancelOrientation).setPreventDoubleClickScaleView(300L) {
            onCancel.invoke()
            dialog.dismiss()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        // Shown last, once the preselection and both handlers are in place.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * tvReportBug is the only button wired here. Because the dialog is non-cancelable, it closes
     * through that button or through the ON_DESTROY observer.
     */
    fun Context.showDialogReportBug(onReport: () -> Unit, lifecycle: Lifecycle) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        if (!dialog.isShowing) {
            dialog.show()
        }
        view.findViewById<TextView>(R.id.tvReportBug).setPreventDoubleClickScaleView(300L) {
            onReport.invoke()
            dialog.dismiss()
        }
    }

    fun Context.showDialogMenuBottom(
        isView: Boolean,
        onClose: () -> Unit,
        onSortBy: () -> Unit,
        onViewAs: () -> Unit,
        lifecycle: Lifecycle
    ) {
        // The bottom sheet keeps the default cancelable setting, so swiping it away or tapping
        // outside closes it without running any callback.
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_menu_2, null)
        dialog.setContentView(view)
        if (!dialog.isShowing) {
            dialog.show()
        }
        if (isView) {
            view.findViewById<TextView>(R.id.tvViewAs).text = getString(R.string.view_as_list)
        } else {
            view.findViewById<TextView>(R.id.tvViewAs).text = getString(R.string.view_as_column)
        }
        view.findViewById<ImageView>(R.id.ivCloseMenu).setPreventDoubleClick(300L) {
            onClose.invoke()
            dialog.dismiss()
        }
        // The lnShare row triggers onSortBy, and lnFileDetail below triggers onViewAs. Close and
        // lnShare call back before dismissing, while lnFileDetail dismisses first.
        view.findViewById<LinearLayout>(R.id.lnShare).setPreventDoubleClick(300L) {
            onSortBy.invoke()
            dialog.dismiss()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })

        view.findViewById<LinearLayout>(R.id.lnFileDetail).setPreventDoubleClick(300L) {
            dialog.dismiss()
            onViewAs.invoke()
        }
    }

    fun Context.showDialogMenuMoreBottom(
        onRename: () -> Unit,
        onShare: () -> Unit,
        onDelete: () -> Unit,
        onDetail: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_more, null)
        dialog.setContentView(view)
        if (!dialog.isShowing) {
            dialog.show()
        }
        // Rename, delete and detail dismiss the sheet before calling back; share calls back first
        // and dismisses afterwards.
        view.findViewById<LinearLayout>(R.id.lnRenameMore).setPreventDoubleClick(300L) {
            dialog.dismiss()
            onRename.invoke()
        }
        view.findViewById<LinearLayout>(R.id.lnShareMore).setPreventDoubleClick(300L) {
            onShare.invoke()
            dialog.dismiss()
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        view.findViewById<LinearLayout>(R.id.lnDeleteMore).setPreventDoubleClick(300L) {
            dialog.dismiss()
            onDelete.invoke()
        }

        view.findViewById<LinearLayout>(R.id.lnFileDetailMore).setPreventDoubleClick(300L) {
            dialog.dismiss()
            onDetail.invoke()
        }

    }

    fun Context.showDialogSort(
        sortBy: Int,
        onApplySort: (Int) -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_sort, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // There is no else branch, so a sortBy that matches none of the four constants leaves
        // every button unchecked.
        when (sortBy) {
            PrefUtil.DATE_CREATED -> {
                view.findViewById<RadioButton>(R.id.rbDateCreated).isChecked = true
            }
            PrefUtil.DATE_MODIFIED -> {
                view.findViewById<RadioButton>(R.id.rbDateModified).isChecked = true
            }
            PrefUtil.NAME -> {
                view.findViewById<RadioButton>(R.id.rbName).isChecked = true
            }
            PrefUtil.SIZE -> {
                view.findViewById<RadioButton>(R.id.rbSize).isChecked = true
            }
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
        view.findViewById<TextView>(R.id.tvCancelSort)
            .setPreventDoubleClickScaleView(300L) {
                onCancel.invoke()
                dialog.dismiss()
            }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })

        // The code comes from the position in this id list, so reordering the list changes the
        // values passed to onApplySort.
        view.findViewById<TextView>(R.id.tvApplySort).setPreventDoubleClickScaleView(300L) {
            // Passes the 1 to 4 code of the checked button. If sortBy preselected nothing and the
            // user picked nothing, it passes 0.
            onApplySort.invoke(listOf(R.id.rbDateCreated, R.id.rbDateModified, R.id.rbName, R.id.rbSize).indexOf(view.findViewById<RadioGroup>(R.id.rgSortBy).checkedRadioButtonId) + 1)
            dialog.dismiss()
        }
    }

    fun Context.showDialogViewAs(
        isView: Boolean,
        onApplyViewAs: (Boolean) -> Unit,
        onCancel: () -> Unit,
        lifecycle: Lifecycle
    ) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_view_as, null)
        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Exactly one button is preselected, so pressing apply without changing anything passes
        // back the same isView.
        if (!isView) {
            view.findViewById<RadioButton>(R.id.rb2Column).isChecked = true
        } else {
            view.findViewById<RadioButton>(R.id.rbList).isChecked = true
        }
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                dialog.dismiss()
            }
        })
        if (!dialog.isShowing) {
            dialog.show()
        }
        view.findViewById<TextView>(R.id.tvCancelViewAs).setPreventDoubleClickScaleView(300L) {
            onCancel.invoke()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvApplyViewAs).setPreventDoubleClickScaleView(300L) {
            // Passes true only when rbList is checked; rb2Column, or any other checked id, yields
            // false.
            onApplyViewAs.invoke(
                view.findViewById<RadioGroup>(R.id.rgViewAs).checkedRadioButtonId == R.id.rbList
            )
            dialog.dismiss()
        }
    }
}
