/*
 * Runs the image picker in MainActivity against FakeMediaProvider, registered for the "media"
 * authority. setUp inserts three JPEGs: two in Camera and one in Screenshots, with added dates
 * 100, 300 and 200. open() navigates to selectImageFragment with a selectType and a lastIndex,
 * then waits for three images and three folders. tap() clicks a gallery row and waits until the
 * selected strip holds exactly the expected ids and every gallery item's isSelect agrees with that
 * strip. Results leave the screen either as AllPreviewFragment arguments or through the activity's
 * CommonViewModel.
 */
package ralretia.tech.pdfconverter.select

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import kotlinx.android.synthetic.main.fragment_select_image.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.R
import ralretia.tech.pdfconverter.framework.presentation.common.CommonViewModel
import ralretia.tech.pdfconverter.framework.presentation.common.MainNavHostFragment
import ralretia.tech.pdfconverter.framework.presentation.preview.all_preview.AllPreviewFragmentArgs
import ralretia.tech.pdfconverter.framework.presentation.select_image.SelectImageFragment
import ralretia.tech.pdfconverter.framework.presentation.select_image.adapter.ItemImageMoveCallback
import java.io.File

/** The gallery picker over image rows in MediaStore: folders, order numbers, reorder and the three modes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectImageTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var nav: NavController
    /**
     * These hold the row ids returned by the provider and are set in setUp.
     */
    private var a = 0L // Camera, oldest
    private var b = 0L // Camera, newest
    private var c = 0L // Screenshots

    @Before
    fun setUp() {
        // The provider is registered before the activity is built, so the first gallery load
        // already sees these rows.
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, "media")
        // Home (where modes 1 and 2 return to here) asks Environment.isExternalStorageManager(), which reads the first external dir
        ShadowEnvironment.addExternalDir("sdcard")
        // Added dates of 100, 300 and 200 give a newest-first gallery order of b, c, a.
        a = addImage("Camera", "a.jpg", 100, Color.RED)
        b = addImage("Camera", "b.jpg", 300, Color.GREEN)
        c = addImage("Screenshots", "c.png", 200, Color.BLUE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        nav = Navigation.findNavController(activity, R.id.fragmentContainerMain)
    }

    private fun addImage(folder: String, name: String, dateAdded: Long, color: Int): Long {
        // The folder name becomes the parent directory, which is what the provider derives
        // bucket_id from.
        val file = File(context.filesDir, "DCIM/$folder/$name").apply { parentFile!!.mkdirs() }
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DATA, file.path)
            put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder)
            put(MediaStore.Images.Media.DATE_ADDED, dateAdded)
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        return uri.lastPathSegment!!.toLong()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike a check-first loop, this idles before every check and fails with a "timed out"
     * AssertionError.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    private fun open(selectType: Int, lastIndex: Int = -1): SelectImageFragment {
        // The bundle keys are selectType and lastIndex. The default lastIndex of -1 is passed when
        // a test gives none.
        nav.navigate(R.id.selectImageFragment, bundleOf("selectType" to selectType, "lastIndex" to lastIndex))
        idle()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerMain) as MainNavHostFragment
        val f = host.childFragmentManager.primaryNavigationFragment as SelectImageFragment
        // Three folders means "All photos" plus Camera and Screenshots.
        waitUntil("gallery loaded") { f.imageGalleryAdapter.itemCount == 3 && f.folderAdapter.itemCount == 3 }
        return f
    }

    private fun galleryIds(f: SelectImageFragment) = f.imageGalleryAdapter.currentList.map { it.id }
    private fun stripIds(f: SelectImageFragment) = f.imageSelectedAdapter.getCurrentList().map { it.id }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * then fails the test.
     */
    private fun galleryRow(f: SelectImageFragment, id: Long): View =
        f.rvImage.findViewHolderForAdapterPosition(galleryIds(f).indexOf(id))!!.itemView

    /** The order number a gallery row shows, "" when it shows none. */
    private fun badge(f: SelectImageFragment, id: Long): String =
        galleryRow(f, id).findViewById<TextView>(R.id.tvCurrentItem).let { if (it.isShown) it.text.toString() else "" }

    private fun stripBadges(f: SelectImageFragment) = (0 until f.imageSelectedAdapter.itemCount).map {
        f.rvImageSelected.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvCurrentItem).text.toString()
    }

    private fun tap(f: SelectImageFragment, id: Long, strip: List<Long>) {
        galleryRow(f, id).performClick()
        // `in` binds tighter than `==`, so each item's isSelect is compared with whether its id is
        // in the strip.
        waitUntil("strip $strip") { stripIds(f) == strip && f.imageGalleryAdapter.currentList.all { it.isSelect == it.id in strip } }
        idle()
    }

    private fun common() = ViewModelProvider(activity).get(CommonViewModel::class.java)

    @Test
    fun newList_foldersFilterNumbersReorderDeselectAndNext() {
        val f = open(SelectImageFragment.TYPE_NORMAL)
        assertEquals(listOf("All photos", "Camera", "Screenshots"), f.folderAdapter.currentList.map { it.name })
        assertEquals(listOf(b, c, a), galleryIds(f))
        assertEquals("All photos", f.tvFolderName.text.toString())

        tap(f, c, listOf(c))
        assertEquals("01", badge(f, c))
        assertTrue(f.cvSelected.isShown && f.ivNext.isShown)
        // Deselect clears the whole choice and hides both the strip and Next.
        f.tvDeselect.performClick()
        idle()
        assertEquals(emptyList<Long>(), stripIds(f))
        assertEquals("", badge(f, c))
        assertFalse(f.ivNext.isShown || f.cvSelected.isShown)

        f.btnSelectFolder.performClick()
        idle()
        // Position 1 in the folder list is Camera, right after "All photos".
        f.rvFolder.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil("Camera only") { galleryIds(f) == listOf(b, a) }
        assertEquals("Camera", f.tvFolderName.text.toString())

        tap(f, a, listOf(a))
        tap(f, b, listOf(a, b))
        assertEquals(listOf("01", "02"), listOf(badge(f, a), badge(f, b)))
        assertEquals(listOf("01", "02"), stripBadges(f))

        // drag the second chosen image in front of the first
        val rv = f.rvImageSelected
        // Moves the second strip item in front of the first. The gallery badges must then swap to
        // match.
        ItemImageMoveCallback(f).onMove(rv, rv.findViewHolderForAdapterPosition(1)!!, rv.findViewHolderForAdapterPosition(0)!!)
        waitUntil("gallery numbers follow") { badge(f, b) == "01" && badge(f, a) == "02" }
        assertEquals(listOf(b, a), stripIds(f))
        assertEquals(listOf("01", "02"), stripBadges(f))

        f.ivNext.performClick()
        idle()
        assertEquals(R.id.allPreviewFragment, nav.currentDestination?.id)
        val args = AllPreviewFragmentArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!)
        assertEquals(listOf(b, a), args.listImage.map { it.imageGallery.id })
        // The arguments carry the images in strip order, with indices 0 and 1.
        assertEquals(listOf(0, 1), args.listImage.map { it.imageGallery.index })
    }

    @Test
    fun deselectingAnotherCopyOfAChosenImage_keepsTheOrderNumbersWhole() {
        val f = open(SelectImageFragment.TYPE_NORMAL)
        tap(f, b, listOf(b))
        tap(f, c, listOf(b, c))
        tap(f, a, listOf(b, c, a))
        // the same image as a reloaded list hands it over, before its number is copied onto it
        f.onImageGallerySelected(1, f.imageGalleryAdapter.currentList.first { it.id == c }.copy(index = 2))
        // Dropping c from the middle must leave b and a indexed 0 and 1, with no gap.
        waitUntil("c dropped") { stripIds(f) == listOf(b, a) }
        assertEquals(listOf(0, 1), f.imageSelectedAdapter.getCurrentList().map { it.index })
    }

    @Test
    fun addMore_appendsChosenImagesAfterLastIndex() {
        // With lastIndex 4, the chosen images continue from 5 and 6 in the order they were tapped.
        val f = open(SelectImageFragment.TYPE_ADD_MORE_IMAGE, lastIndex = 4)
        tap(f, c, listOf(c))
        tap(f, a, listOf(c, a))
        f.ivNext.performClick()
        idle()
        assertTrue(nav.currentDestination?.id != R.id.selectImageFragment)
        assertEquals(listOf(c to 5, a to 6), common().listImageAdded.map { it.imageGallery.id to it.imageGallery.index })
    }

    @Test
    fun changeImage_keepsOneChoice_staysWithoutOne_returnsIt() {
        val f = open(SelectImageFragment.TYPE_CHANGE_IMAGE)
        assertEquals("Select an image", f.tvSelectToConvert.text.toString())
        // In change mode, Next with nothing chosen stays on the picker and leaves imageChanged
        // null.
        f.ivNext.performClick()
        idle()
        assertEquals(R.id.selectImageFragment, nav.currentDestination?.id)
        assertNull(common().imageChanged)

        tap(f, a, listOf(a))
        // Tapping b replaces a, so the strip holds only b. This mode shows no number and no strip.
        tap(f, b, listOf(b))
        assertEquals("", badge(f, b))
        assertFalse(f.cvSelected.isShown)
        Thread.sleep(500) // Next ignores a second tap within 500 ms
        f.ivNext.performClick()
        idle()
        assertTrue(nav.currentDestination?.id != R.id.selectImageFragment)
        assertEquals(b, common().imageChanged!!.imageGallery.id)
    }
}
