/*
 * Drives the arrange screen inside a MainActivity under Robolectric. setUp writes three
 * solid-colour JPEGs of different shapes, navigates to allPreviewFragment with them as arguments
 * and waits for three grid rows. Helpers reach the visible fragment through the NavHostFragment's
 * primary navigation fragment and read both its view model's listImage and the numbers its rows
 * show. Clicks are followed by a pause on both the looper and the wall clock. Results from the
 * picker are injected through the activity-scoped CommonViewModel rather than by driving the
 * picker. The device starts offline and is switched online only by online().
 */
package ralretia.tech.pdfconverter.preview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.time.Duration
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.theartofdev.edmodo.cropper.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.business.domain.ImagePreview
import ralretia.tech.pdfconverter.business.domain.gallery.ImageGallery
import ralretia.tech.pdfconverter.framework.presentation.common.CommonViewModel
import ralretia.tech.pdfconverter.framework.presentation.common.PdfExportViewModel
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.AllPreviewFragment
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.AllPreviewFragmentArgs
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.adapter.ItemPreviewMoveCallback
import ralretia.tech.pdfconverter.framework.presentation.preview.image_preview.PreviewDetailFragmentArgs
import androidx.lifecycle.ViewModelProvider

/** The arrange screen from a pick of three real images: grid, slider, reorder, select, delete, orientation, edit, convert. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AllPreviewTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * nav is a getter, so each use resolves the controller again against the activity's container.
     */
    private val nav get() = Navigation.findNavController(activity, R.id.fragmentContainerMain)

    /**
     * The condition is checked before every round and once more inside the assertion. idleFor
     * moves the looper clock forward 50 ms, so delayed posts run as well as immediate ones.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        assertTrue(what, cond())
    }

    /**
     * index is the id minus one, so ids 1, 2 and 3 get 0, 1 and 2. The first image is 40×30 and
     * the second 30×40, which lets the edit test detect a quarter turn.
     */
    private fun image(id: Long, w: Int, h: Int, color: Int): ImagePreview {
        // The files go under filesDir/pick and are named by id. The folder is created before the
        // write.
        val file = File(context.filesDir, "pick/$id.jpg").apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // flagged as the picker hands its picks over
        return ImagePreview(ImageGallery(id, id, Uri.fromFile(file), file.path, file.length(), index = (id - 1).toInt(), isSelect = true))
    }

    @Before
    fun setUp() {
        // Permissions are granted before buildActivity, because setup() takes the activity through
        // create, start and resume at once.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // offline: no interstitial and no remove-ads detour
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).clearAllNetworks()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = arrayOf(image(1, 40, 30, Color.RED), image(2, 30, 40, Color.GREEN), image(3, 50, 50, Color.BLUE))
        // The array of picks travels as the fragment's navigation arguments, as the picker would
        // hand them over.
        nav.navigate(R.id.allPreviewFragment, AllPreviewFragmentArgs(pick).toBundle())
        waitUntil("grid") { rows().size == 3 }
    }

    private fun top() = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerMain) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment
    /**
     * f() casts strictly and throws when another destination is on top. rv() uses a safe cast, so
     * rows() returns an empty list during transitions, which keeps the waitUntil conditions usable
     * there.
     */
    private fun f() = top() as AllPreviewFragment
    private fun rv() = (top() as? AllPreviewFragment)?.view?.findViewById<RecyclerView>(R.id.rvImage)
    /**
     * Only children that are laid out are counted. They are sorted by adapter position because
     * child order in the RecyclerView need not match list order.
     */
    private fun rows() = rv()?.let { r -> (0 until r.childCount).map { r.getChildAt(it) }.sortedBy { r.getChildAdapterPosition(it) } } ?: emptyList()
    private fun numbers() = rows().map { it.findViewById<TextView>(R.id.tvIndex).text.toString() }
    private fun ids() = f().previewViewModel.listImage.map { it.imageGallery.id }
    // each click is followed by 0.5 s, past the views' double-click guard (real clock)
    private fun idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510)); Thread.sleep(510) }
    /**
     * activity.findViewById searches only the activity window, not dialog windows. A dialog's
     * button that shares an id with a toolbar view, such as tvDelete, therefore needs dialogClick.
     */
    private fun click(id: Int) { activity.findViewById<View>(id).performClick(); idle() }
    private fun dialogClick(id: Int) { ShadowDialog.getLatestDialog().findViewById<View>(id).performClick(); idle() }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun choose(pos: Int) { rows()[pos].performClick(); idle() }
    /**
     * Calls the fragment's long-press handler directly with the position and its list item instead
     * of simulating a touch. It does not pause afterwards.
     */
    private fun longPress(pos: Int) = f().onLongImagePreviewSelected(pos, f().previewViewModel.listImage[pos])
    /**
     * Builds a connected Wi-Fi NetworkInfo. Its type name is set by reflection so that it reads
     * "WIFI". It is registered for TYPE_WIFI on the shadow connectivity manager.
     */
    private fun online() {
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        ).apply { ReflectionHelpers.setField(this, "mTypeName", "WIFI") }
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
    }

    @Test
    fun gridNumbersPages_tapOpensSliderAtThatImage_dragReordersAndNumbersFollow() {
        // Page numbers are one-based and padded to two digits.
        assertEquals(listOf("01", "02", "03"), numbers())
        choose(1)
        waitUntil("slider") { nav.currentDestination?.id == R.id.previewDetailFragment && activity.findViewById<View>(R.id.vpSlider) != null }
        val pager = activity.findViewById<ViewPager>(R.id.vpSlider)
        assertEquals(3, pager.adapter!!.count)
        // The slider holds every image and opens at the tapped position 1.
        assertEquals(1, pager.currentItem)
        activity.onBackPressedDispatcher.onBackPressed()
        // After back, the wait needs both the destination and three laid-out rows before the grid
        // can be used again.
        waitUntil("grid again") { nav.currentDestination?.id == R.id.allPreviewFragment && rows().size == 3 }

        // The move callback is called directly: onMove takes the third item to the front, and
        // clearView is called as at the end of a drag. Afterwards the ids read 3, 1, 2 while the
        // numbers still count 01 to 03 by position.
        val callback = ItemPreviewMoveCallback(f())
        val rv = rv()!!
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(2)!!, rv.findViewHolderForAdapterPosition(0)!!)
        callback.clearView(rv, rv.findViewHolderForAdapterPosition(0)!!)
        waitUntil("numbers follow") { numbers() == listOf("01", "02", "03") && ids() == listOf(3L, 1L, 2L) }
        // Each item's stored index is rewritten to its new position, not only the label it shows.
        assertEquals(listOf(0, 1, 2), f().previewViewModel.listImage.map { it.imageGallery.index })
    }

    @Test
    fun longPressThenChooseDeletesExactlyTheChosen_selectAllToggles_orientationSetsColumnsAndIsSaved() {
        // The extra idle is needed because longPress does not pause like the click helpers do.
        longPress(0)
        idle()
        assertTrue(activity.findViewById<View>(R.id.toolbarSelect).isShown)
        // A long press alone chooses nothing: Delete starts disabled, and after choosing positions
        // 0 and 2 the count reads 2.
        assertFalse(activity.findViewById<View>(R.id.tvDelete).isEnabled)
        choose(0)
        choose(2)
        assertEquals(activity.getString(R.string.selected) + " 2", text(R.id.tvSelected))
        // The toolbar's Delete opens a confirmation dialog, and that dialog's confirm button has
        // the same id, tvDelete.
        click(R.id.tvDelete)
        dialogClick(R.id.tvDelete)
        waitUntil("deleted") { rows().size == 1 }
        // Only the middle image, id 2, is left, and it is renumbered 01.
        assertEquals(listOf(2L), ids())
        assertEquals(listOf("01"), numbers())
        click(R.id.ivCloseSelect)
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown)

        longPress(0)
        // With one image left, Select all chooses that one image and relabels itself Deselect all.
        // The next tap empties the choice again.
        click(R.id.tvSelectAll)
        assertEquals(1, f().previewViewModel.listImageChose.size)
        assertEquals(activity.getString(R.string.deselect_all), text(R.id.tvSelectAll))
        click(R.id.tvSelectAll)
        assertEquals(0, f().previewViewModel.listImageChose.size)
        assertEquals(activity.getString(R.string.select_all), text(R.id.tvSelectAll))
        click(R.id.ivCloseSelect)

        // Landscape, the default, gives 2 grid columns and portrait gives 3. The saved preference
        // is 1 for portrait and 2 for landscape.
        assertEquals(2, f().gridLayoutManager!!.spanCount)
        click(R.id.tvOrientation)
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbPortrait).isChecked = true
        dialogClick(R.id.tvApplyOrientation)
        assertEquals(3, f().gridLayoutManager!!.spanCount)
        assertEquals(1, f().prefUtil.orientation)
        click(R.id.tvOrientation)
        // When the dialog is reopened, it shows the orientation that was last applied.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbPortrait).isChecked)
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbLandscape).isChecked = true
        dialogClick(R.id.tvApplyOrientation)
        assertEquals(2, f().gridLayoutManager!!.spanCount)
        assertEquals(2, f().prefUtil.orientation)
    }

    @Test
    fun addMoreAppendsAfterTheLastPage_changeImageReplacesTheChosenOneInPlace() {
        // This is the same activity-scoped instance the picker writes to, so setting values here
        // stands for a pick.
        val common = ViewModelProvider(activity)[CommonViewModel::class.java]
        click(R.id.tvAddMoreImage)
        assertEquals(R.id.selectImageFragment, nav.currentDestination?.id)
        // lastIndex is the index of the last page: 2 for three images.
        assertEquals(2, nav.currentBackStackEntry!!.arguments!!.getInt("lastIndex"))
        // The added item arrives with index 0, yet after returning it is appended as the fourth
        // page, numbered 04.
        common.submitListImageAdded(2, listOf(image(4, 20, 20, Color.BLACK).apply { imageGallery.index = 0 }))
        nav.popBackStack()
        waitUntil("added") { rows().size == 4 }
        assertEquals(listOf(1L, 2L, 3L, 4L), ids())
        assertEquals(listOf("01", "02", "03", "04"), numbers())

        longPress(1)
        // After the long press, position 1 (id 2) is chosen as the one to replace.
        choose(1)
        click(R.id.tvChangeImage)
        assertEquals(R.id.selectImageFragment, nav.currentDestination?.id)
        // imageChanged must be set before popping back. On return, position 1 is replaced in
        // place, giving ids 1, 5, 3, 4, and selection mode ends, so the normal toolbar shows.
        common.imageChanged = image(5, 20, 20, Color.YELLOW).apply { imageGallery.index = 0 }
        nav.popBackStack()
        waitUntil("changed") { rows().size == 4 && ids() == listOf(1L, 5L, 3L, 4L) }
        assertEquals(listOf("01", "02", "03", "04"), numbers())
        assertTrue(activity.findViewById<View>(R.id.toolbar).isShown)
    }

    /** Chooses the first page and opens Edit on it, with its image loaded unless it cannot be read. */
    private fun editFirst(readable: Boolean = true) {
        longPress(0)
        choose(0)
        click(R.id.tvEdit)
        // The wait needs both the editFragment destination and its Apply button, which shows the
        // edit layout is attached.
        waitUntil("edit") { nav.currentDestination?.id == R.id.editFragment && activity.findViewById<View>(R.id.tvApply) != null }
        // the crop window is set once the image has loaded, in the same step that replays the saved turns
        if (readable) waitUntil("image loaded") { activity.findViewById<CropImageView>(R.id.cropImageView)?.cropWindowRect?.isEmpty == false }
        idle()
    }

    @Test
    fun editRotatesAndCropsACopyThatTheListUses_cancelRestoresSteps_resetUndoesAll() {
        editFirst()
        click(R.id.tvRotateRight)
        // One right turn is applied. The saved crop of the 40×30 image decodes as 30×40.
        click(R.id.tvApply)
        waitUntil("back with crop") { nav.currentDestination?.id == R.id.allPreviewFragment && rows().size == 3 }
        val first = f().previewViewModel.listImage[0]
        val crop = BitmapFactory.decodeFile(first.imagePathCrop!!)
        assertEquals(30 to 40, crop.width to crop.height)
        // Each step is stored as a token followed by a comma, "R" for a right turn.
        assertEquals("R,", first.changes.toString())

        editFirst()
        click(R.id.tvFlip)
        click(R.id.tvRotateLeft)
        // The flip ("FX") and the left turn ("L") are appended after the step replayed from the
        // last apply.
        assertEquals("R,FX,L,", first.changes.toString())
        click(R.id.ivBack)
        waitUntil("cancelled") { nav.currentDestination?.id == R.id.allPreviewFragment }
        // Backing out discards the steps made in this visit and keeps the "R," saved by the
        // earlier Apply.
        assertEquals("R,", first.changes.toString())

        // Reset undoes the replayed and the new turns and the flip: Apply gives the image's own size
        editFirst()
        click(R.id.tvRotateRight)
        click(R.id.tvRotateRight)
        click(R.id.tvFlip)
        click(R.id.tvResetAll)
        click(R.id.tvApply)
        waitUntil("back after reset") { nav.currentDestination?.id == R.id.allPreviewFragment && rows().size == 3 }
        val reset = BitmapFactory.decodeFile(f().previewViewModel.listImage[0].imagePathCrop!!)
        assertEquals(40 to 30, reset.width to reset.height)
        assertEquals("", first.changes.toString())

        // Online, cancel goes by the remove-ads screen, and the steps are restored all the same
        online()
        editFirst()
        click(R.id.tvFlip)
        click(R.id.ivBack)
        waitUntil("remove ads") { nav.currentDestination?.id == R.id.removeAdsFrag }
        // The flip made before cancelling is dropped, and changes go back to the empty state left
        // by the reset.
        assertEquals("", first.changes.toString())
    }

    @Test
    fun applyOnAnImageThatCannotBeReadClosesTheLoadingDialog() {
        // With the original file deleted, the edit screen cannot load the image, so the wait for
        // the crop window is skipped.
        File(f().previewViewModel.listImage[0].imageGallery.originPath).delete()
        editFirst(readable = false)
        click(R.id.tvApply)
        waitUntil("crop failed") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.something_went_wrong) }
        // After the failure, the loading dialog is closed and the screen stays on edit with a
        // toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(R.id.editFragment, nav.currentDestination?.id)
    }

    @Test
    fun arrangeAndSliderShowTheBanner() {
        online()
        val host = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerMain) as NavHostFragment).childFragmentManager
        // each screen's init shows the banner; the stand-in's "no ad" answer, which hides it, waits on the looper
        nav.navigate(R.id.previewDetailFragment, PreviewDetailFragmentArgs(0).toBundle())
        // Pending transactions are run without idling the looper, so the banner's loading text is
        // checked before the posted no-ad answer can hide it.
        host.executePendingTransactions()
        assertTrue(activity.findViewById<View>(R.id.tvLoadingAds).isShown)
        // Idling lets the slider's answer run before the pop. The grid's own init then shows the
        // loading text again.
        idle()
        nav.popBackStack()
        host.executePendingTransactions()
        assertTrue(activity.findViewById<View>(R.id.tvLoadingAds).isShown)
    }

    @Test
    fun convertChecksNameAndPassword_thenWritesTheProtectedPdfAndOpensDone() {
        // The same convert dialog stays open across every rejected attempt and is reused.
        click(R.id.tvConvertToPdf)
        val dialog = ShadowDialog.getLatestDialog()
        // Each attempt sets the name, presses Convert and expects the given toast while the dialog
        // remains open.
        fun attempt(name: String, message: Int) {
            dialog.findViewById<EditText>(R.id.tvFileNameConvert).setText(name)
            dialogClick(R.id.tvConvert)
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
            assertTrue(dialog.isShowing)
        }
        // In order: an empty name, a name under four characters, and a name containing ':' are
        // each rejected with their own message.
        attempt("", R.string.enter_file_name)
        attempt("abc", R.string.at_least_four_char)
        attempt("bad:name", R.string.file_name_error)
        // With the password switch on and the password field still empty, a valid name is rejected
        // for the password instead.
        dialog.findViewById<View>(R.id.swPassword).performClick()
        attempt("album", R.string.characters_in_password)
        val saved = File(ViewModelProvider(activity)[PdfExportViewModel::class.java].savedPath, "album.pdf")
        // None of the rejected attempts has written a file.
        assertFalse(saved.exists())

        dialog.findViewById<EditText>(R.id.edPasswordContent).setText("secret")
        dialog.findViewById<RadioButton>(R.id.rbLow).isChecked = true
        dialogClick(R.id.tvConvert)
        assertFalse(dialog.isShowing)
        waitUntil("done screen") { nav.currentDestination?.id == R.id.convertedDoneFragment }
        // The user password "secret" opens all three pages.
        PDDocument.load(saved, "secret").use { assertEquals(3, it.numberOfPages) }
        // the owner password is not one that anybody could know
        assertThrows(InvalidPasswordException::class.java) { PDDocument.load(saved, activity.getString(R.string.app_name)) }
        assertNotEquals(0L, saved.length())
    }

    @Test
    fun convertFailureOffersTheBugReportMail() {
        // the last page cannot be read, after two that can: no file is left
        File(f().previewViewModel.listImage[2].imageGallery.originPath).delete()
        // Opens the convert dialog while the third page's file is missing.
        click(R.id.tvConvertToPdf)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tvFileNameConvert).setText("broken doc")
        dialogClick(R.id.tvConvert)
        // The wait is for any dialog that holds a tvReportBug view, which is the failure dialog.
        waitUntil("report dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tvReportBug) != null }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // No partial PDF is left under the requested name.
        assertFalse(File(ViewModelProvider(activity)[PdfExportViewModel::class.java].savedPath, "broken doc.pdf").exists())
        dialogClick(R.id.tvReportBug)
        // The report button starts an ACTION_SENDTO intent, and the screen stays on the grid.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        assertEquals(R.id.allPreviewFragment, nav.currentDestination?.id)
    }
}
