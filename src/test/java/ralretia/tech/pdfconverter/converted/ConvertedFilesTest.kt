/*
 * Drives the converted-files screens end to end under Robolectric, with native graphics so that
 * real PDFs can render. Each test calls start to grant storage access and reach home. It then
 * writes files with PDFBox, stores records through the app's view models, and works the UI by
 * clicks and dialog lookups. waitUntil advances the main looper in 50 ms steps until a condition
 * holds. Most helpers find views by id inside the current navigation fragment, so they only work
 * after the expected screen is reached.
 */
package ralretia.tech.pdfconverter.converted

import android.Manifest
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.barteksc.pdfviewer.PDFView
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.framework.presentation.common.ActionPdfViewModel
import ralretia.tech.pdfconverter.framework.presentation.common.PdfExportViewModel
import ralretia.tech.pdfconverter.framework.presentation.converted_done.ConvertedDoneFragmentArgs
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.ConvertedMainFragment
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.PdfConvertedViewModel
import ralretia.tech.pdfconverter.util.Constants
import ralretia.tech.pdfconverter.util.DialogUtils.showDialogNotExists

/** Converted files from the app's start: done screen, list, per-file menu, device tab, reader. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConvertedFilesTest {

    /** MediaStore for the device tab: every query lists [files]. */
    class MediaProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores selection, arguments and sort order, so every query returns all files in list
         * order. Each row holds the path, the length and two values that rise with the file's
         * index. MatrixCursor places them by position, so the app's projection must list its
         * columns in that order.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply { files.forEachIndexed { i, f -> addRow(arrayOf<Any>(f.path, f.length(), 1000L + i, i + 1L)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * A companion var, so a test can set it before registering the provider without holding
         * the provider instance.
         */
        companion object { var files = listOf<File>() }
    }

    private lateinit var activity: MainActivity
    /**
     * Looked up on each use, since the controller belongs to the activity created in start.
     */
    private val nav get() = Navigation.findNavController(activity, R.id.fragmentContainerMain)

    /**
     * Stops after 20 s of real time, then checks once more, so a failure's message names what was
     * awaited.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Each round runs the main looper 50 ms forward, so posted and delayed work on it gets
        // done.
        while (!cond() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue(what, cond())
    }

    private fun start() {
        val app = RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        // Storage access is granted both as the all-files app op and as the read and write
        // permissions, so either kind of check the app makes passes.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("home") { nav.currentDestination?.id == R.id.homeFragment }
    }

    /** A real PDF in the saved-files folder, stored as a record through the app's view model. */
    private fun record(name: String, pages: Int, password: String = ""): PdfConverted {
        // The file is placed in the folder the app reports as savedPath, created if needed, so it
        // lies where the app looks for saved files.
        val dir = File(ViewModelProvider(activity)[PdfExportViewModel::class.java].savedPath).apply { mkdirs() }
        val file = File(dir, "$name.pdf")
        PDDocument().use { doc ->
            repeat(pages) { doc.addPage(PDPage()) }
            // In StandardProtectionPolicy "owner" is the owner password and the given one is the
            // user password. The user password is the one stored with the record below.
            if (password.isNotEmpty()) doc.protect(StandardProtectionPolicy("owner", password, AccessPermission()))
            doc.save(file)
        }
        var added: PdfConverted? = null
        // addPdfConverted answers through a callback that may run later, so the result is awaited
        // instead of read at once.
        ViewModelProvider(activity)[ActionPdfViewModel::class.java]
            .addPdfConverted(name, file.path, file.length(), password, "") { added = it }
        waitUntil("record $name") { added != null }
        // A short pause spaces the records' creation moments apart.
        Thread.sleep(5)
        return added!!
    }

    private fun stored(): List<PdfConverted> {
        val vm = ViewModelProvider(activity)[PdfConvertedViewModel::class.java]
        // Triggers a load, then waits until allPdf holds a Success before its data is read.
        vm.getAllPdfConverted()
        waitUntil("stored") { vm.allPdf.value is DataState.Success }
        return vm.allPdf.value!!.data!!.also { Thread.sleep(5) }
    }

    /**
     * Null whenever the current destination is not ConvertedMainFragment, which makes rcv return
     * null and names return an empty list on other screens.
     */
    private fun main() = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerMain) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment as? ConvertedMainFragment

    private fun openList() {
        activity.findViewById<View>(R.id.rlFileSelected).performClick()
        // Both the destination and the list's view are awaited before any row is looked up.
        waitUntil("list") { nav.currentDestination?.id == R.id.convertedMainFragment && activity.findViewById<View>(R.id.rcvPdfConverted) != null }
    }

    private fun rcv(id: Int) = main()?.view?.findViewById<RecyclerView>(id)
    /**
     * Reads only attached children, sorted by adapter position. The names come out in list order
     * but cover only the rows laid out on screen.
     */
    private fun names(id: Int = R.id.rcvPdfConverted) = rcv(id)?.let { r ->
        (0 until r.childCount).map { r.getChildAt(it) }.sortedBy { r.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.tvPdfName).text.toString() }
    } ?: emptyList()
    /**
     * first throws NoSuchElementException when no laid-out row carries that name.
     */
    private fun item(name: String, id: Int = R.id.rcvPdfConverted) = rcv(id)!!.let { r ->
        (0 until r.childCount).map { r.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvPdfName).text == name }
    }
    /**
     * Acts on the dialog opened last, then drains the main looper, so the click's posted work is
     * done before the next step.
     */
    private fun click(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Opens a row's menu with its More button, then taps the given entry in the menu dialog.
     */
    private fun more(name: String, row: Int) = item(name).findViewById<View>(R.id.ivPdfMore).performClick().also { click(row) }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Reads the private pages field of PDFView by reflection and returns the size of that list. It
     * is null when no PDFView is on screen.
     */
    private fun pageCount() = activity.findViewById<PDFView>(R.id.pdfView)?.let { view ->
        (PDFView::class.java.getDeclaredField("pages").apply { isAccessible = true }.get(view) as List<*>).size }

    @Test
    fun doneScreen_showsFile_opensSharesGoesToList_rateOncePerSession() {
        // The session flag is cleared so the done screen's rating dialog appears. The test later
        // checks that it does not appear a second time.
        Constants.IS_SHOW_RATE_IN_SESSION = false
        start()
        val pdf = record("report", 2)
        // The done screen is reached directly, with the record as its argument, without running a
        // conversion.
        nav.navigate(R.id.convertedDoneFragment, ConvertedDoneFragmentArgs(pdf).toBundle())
        waitUntil("done") { activity.findViewById<TextView>(R.id.tvFileName)?.text == "report" }
        // Size is compared in Android's own formatting, upper-cased. The date pattern uses kk, the
        // 1 to 24 hour.
        assertEquals(Formatter.formatFileSize(activity, pdf.size).uppercase(Locale.ROOT), text(R.id.tvFileSize))
        assertEquals(SimpleDateFormat("dd/MM/yyyy-kk:mm", Locale.CANADA).format(pdf.createdAt), text(R.id.tvFileCreated))
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        // Dismissing with the negative button leaves this dialog as the latest one. Seeing it
        // still latest after coming back from the reader shows that no second rating dialog
        // opened.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        activity.findViewById<View>(R.id.lnShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent, whose EXTRA_STREAM is a content uri under the
        // app's ".provider" authority. Reading it through the resolver must give as many bytes as
        // the record's size.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${activity.packageName}.provider", stream.authority)
        assertEquals(pdf.size, activity.contentResolver.openInputStream(stream)!!.use { it.readBytes().size.toLong() })

        activity.findViewById<View>(R.id.lnOpen).performClick()
        // Two loaded pages, as written by record, show that the reader rendered the actual file.
        waitUntil("reader pages") { nav.currentDestination?.id == R.id.previewPdfFragment && pageCount() == 2 }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("back on done") { nav.currentDestination?.id == R.id.convertedDoneFragment && activity.findViewById<View>(R.id.ivConverted) != null }
        assertSame(rate, ShadowDialog.getLatestDialog())

        activity.findViewById<View>(R.id.ivConverted).performClick()
        waitUntil("list") { nav.currentDestination?.id == R.id.convertedMainFragment && activity.findViewById<View>(R.id.rcvPdfConverted) != null }
        waitUntil("listed") { names() == listOf("report") }
    }

    @Test
    fun list_renames_sortsByEachKey_switchesViewInBothTabs_deviceTabOpensWithoutTheRecordMenu() {
        start()
        val alpha = record("alpha", 1)
        val beta = record("beta", 3)
        // The device tab lists these same two files through MediaProvider, under their file names
        // with ".pdf".
        MediaProvider.files = listOf(File(alpha.path), File(beta.path))
        // "media" is MediaStore's authority, so the app's media queries reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        openList()
        waitUntil("both") { names().size == 2 }
        // the reader's More menu is for converted records only, also after one was opened
        fun read(row: View, pages: Int, more: Int) {
            row.performClick()
            waitUntil("reader") { nav.currentDestination?.id == R.id.previewPdfFragment && pageCount() == pages }
            assertEquals(more, activity.findViewById<View>(R.id.ivMore).visibility)
            activity.findViewById<View>(R.id.ivBack).performClick()
            waitUntil("back") { nav.currentDestination?.id == R.id.convertedMainFragment && names().size == 2 }
        }
        read(item("alpha"), 1, View.VISIBLE)
        // Setting the pager page directly switches to the device tab without a tab click.
        main()!!.requireView().findViewById<ViewPager>(R.id.vpConverted).currentItem = 1
        waitUntil("device tab") { names(R.id.rcvViewPdf).toSet() == setOf("alpha.pdf", "beta.pdf") }
        read(item("beta.pdf", R.id.rcvViewPdf), 3, View.INVISIBLE)
        main()!!.requireView().findViewById<ViewPager>(R.id.vpConverted).currentItem = 0

        more("alpha", R.id.lnRenameMore)
        // A two-letter name is refused with a toast, and the stored name stays alpha.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edRename).setText("ab")
        click(R.id.tvDoneRename)
        assertEquals(activity.getString(R.string.file_name_empty_or_limit_3_word), ShadowToast.getTextOfLatestToast())
        assertEquals("alpha", stored().first { it.id == alpha.id }.name)
        Thread.sleep(300) // the dialog stays for a corrected name; Done ignores a second tap within 300 ms
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edRename).setText("gamma")
        click(R.id.tvDoneRename)
        waitUntil("renamed") { stored().first { it.id == alpha.id }.name == "gamma" }
        // Renaming moves the file on disk too: the record's path now points at gamma.pdf in the
        // same folder, and alpha.pdf no longer exists.
        val gamma = File(File(alpha.path).parentFile, "gamma.pdf")
        assertEquals(gamma.path, stored().first { it.id == alpha.id }.path)
        assertTrue(gamma.exists() && !File(alpha.path).exists())

        // Worked orders: alpha (now gamma) was created before beta but modified after it by the
        // rename, and holds one page against beta's three. So both date keys list the newest
        // first, while name and size run ascending.
        val orders = listOf(R.id.rbDateCreated to listOf("beta", "gamma"), R.id.rbDateModified to listOf("gamma", "beta"),
            R.id.rbName to listOf("beta", "gamma"), R.id.rbSize to listOf("gamma", "beta"))
        orders.forEachIndexed { i, (button, order) ->
            activity.findViewById<View>(R.id.ivMenu).performClick()
            // In this menu the sort entry carries the id lnShare, and the view choice carries
            // lnFileDetail.
            click(R.id.lnShare)
            ShadowDialog.getLatestDialog().findViewById<RadioButton>(button).isChecked = true
            click(R.id.tvApplySort)
            // sortBy keeps the chosen key's place, 1 to 4, in the same order as the list above.
            assertEquals(i + 1, activity.prefUtil.sortBy)
            waitUntil("order ${i + 1}") { names() == order }
        }

        activity.findViewById<View>(R.id.ivMenu).performClick()
        click(R.id.lnFileDetail)
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rb2Column).isChecked = true
        click(R.id.tvApplyViewAs)
        // viewAs is false for two columns and true for the one-column list, as the asserts here
        // and below show.
        assertFalse(activity.prefUtil.viewAs)
        // The view setting applies to both tabs' lists at once.
        waitUntil("2 columns") { listOf(R.id.rcvPdfConverted, R.id.rcvViewPdf).all { (rcv(it)!!.layoutManager as GridLayoutManager).spanCount == 2 } }
        activity.findViewById<View>(R.id.ivMenu).performClick()
        assertEquals(activity.getString(R.string.view_as_column), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvViewAs).text)
        click(R.id.lnFileDetail)
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbList).isChecked = true
        click(R.id.tvApplyViewAs)
        assertTrue(activity.prefUtil.viewAs)
        waitUntil("list view") { (rcv(R.id.rcvViewPdf)!!.layoutManager as GridLayoutManager).spanCount == 1 }
    }

    @Test
    fun details_delete_missingFileDropped_readerWithPassword_brokenFileError() {
        start()
        // One record carries a user password, one will be deleted, and one has its content
        // overwritten after being stored.
        val locked = record("locked", 3, "1234")
        val other = record("other", 1)
        val broken = record("broken", 1)
        // Overwritten after the record is stored, so the record still lists the file but it is no
        // longer a PDF.
        File(broken.path).writeText("not a pdf")
        openList()
        waitUntil("three") { names().size == 3 }

        more("locked", R.id.lnFileDetailMore)
        val detail = ShadowDialog.getLatestDialog()
        assertEquals("locked", detail.findViewById<TextView>(R.id.tvFileName).text)
        // The details dialog shows the stored password as plain text.
        assertEquals("1234", detail.findViewById<TextView>(R.id.tvFilePassword).text)
        assertEquals(locked.path, detail.findViewById<TextView>(R.id.tvFileSavedPath).text)
        click(R.id.tvCloseFileDetail)

        item("locked").performClick()
        // Opening needs no typed password: three loaded pages show that the reader used the stored
        // 1234.
        waitUntil("reader opens with password") { nav.currentDestination?.id == R.id.previewPdfFragment && pageCount() == 3 }
        assertEquals("locked", text(R.id.tvFileName))
        activity.findViewById<View>(R.id.ivBack).performClick()
        waitUntil("back") { nav.currentDestination?.id == R.id.convertedMainFragment && names().size == 3 }

        item("broken").performClick()
        // Waits until the error dialog's close button is shown, not merely present.
        waitUntil("error dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvCloseError)?.isShown == true }
        click(R.id.tvCloseError)
        waitUntil("closed") { nav.currentDestination?.id == R.id.convertedMainFragment && names().size == 3 }

        more("other", R.id.lnDeleteMore)
        click(R.id.tvDelete)
        // Deleting removes both the record and the file on disk.
        waitUntil("deleted") { stored().none { it.id == other.id } && names().size == 2 }
        assertFalse(File(other.path).exists())

        // The file is removed outside the app, so the record stays until its row is opened.
        File(locked.path).delete()
        item("locked").performClick()
        // The tap shows the file-not-found dialog instead of navigating to the reader.
        assertEquals(R.id.convertedMainFragment, nav.currentDestination?.id)
        click(R.id.tvCloseExists)
        // Closing that dialog drops the record, leaving only broken, both stored and listed.
        waitUntil("dropped") { stored().map { it.name } == listOf("broken") && names() == listOf("broken") }
        var closes = 0
        // Called directly, the dialog runs its close callback exactly once for one close tap.
        activity.showDialogNotExists({ closes++ }, activity.lifecycle)
        click(R.id.tvCloseExists)
        assertEquals(1, closes)
    }
}
