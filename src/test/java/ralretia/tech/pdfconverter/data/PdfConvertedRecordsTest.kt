/*
 * Drives a real MainActivity under Robolectric and checks the record lifecycle end to end through
 * the Hilt view models. Records are added one at a time through ActionPdfViewModel, then read back
 * through PdfConvertedViewModel. They are renamed, sorted under each PrefUtil key and deleted,
 * then read again after the activity is destroyed and rebuilt. Each asynchronous answer is awaited
 * by pumping the main looper until a condition holds, so every step finishes before the next
 * begins. The later assertions rely on the ids 1, 2 and 3 being handed out in insertion order.
 */
package ralretia.tech.pdfconverter.data

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ralretia.tech.pdfconverter.MainActivity
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.di.AppModule
import ralretia.tech.pdfconverter.framework.presentation.common.ActionPdfViewModel
import ralretia.tech.pdfconverter.framework.presentation.pdfconverted.PdfConvertedViewModel
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.sortPdf

/** The records job from the app's start: the Hilt view models over the Room database store, list, rename and delete. */
@RunWith(RobolectricTestRunner::class)
class PdfConvertedRecordsTest {

    /**
     * Polls for up to ten seconds, running queued main-looper tasks and sleeping 10 ms between
     * checks so that background work can post its result. The final assertTrue fails the test if
     * the deadline passed while the condition was still false.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(cond())
    }

    /**
     * Forces a fresh load and waits for a Success that is a different object from the state seen
     * before the call, so a stale Success left by an earlier load is never returned.
     */
    private fun storedList(vm: PdfConvertedViewModel): List<PdfConverted> {
        val before = vm.allPdf.value
        vm.getAllPdfConverted()
        waitUntil { vm.allPdf.value.let { it is DataState.Success && it !== before } }
        return vm.allPdf.value!!.data!!
    }

    /**
     * The inputs are b = 300, c = 100 and a = 200 bytes, added in that order, so name, size and
     * the two date keys each give a different order.
     */
    @Test
    fun recordsAreStoredSortedRenamedDeletedAndKeptAcrossRestart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val actions = ViewModelProvider(activity)[ActionPdfViewModel::class.java]
        val added = mutableListOf<PdfConverted>()
        val start = System.currentTimeMillis()
        // name, size: the four keys give four different orders
        listOf("b" to 300L, "c" to 100L, "a" to 200L).forEach { (name, size) ->
            actions.addPdfConverted(name, "/docs/$name.pdf", size, "pw$name", "/img/$name.jpg") { added += it }
            // Waits for this record's callback before adding the next one, which is what makes the
            // ids follow the list order.
            waitUntil { added.lastOrNull()?.name == name }
            // The short pause keeps consecutive records' stamps apart, so the date orders asserted
            // below have no ties.
            Thread.sleep(5)
        }
        val end = System.currentTimeMillis()
        // A fresh database per test gives the first stored record id 1.
        assertEquals(listOf(1, 2, 3), added.map { it.id })
        // Record 3 keeps every value passed to addPdfConverted. Here the fourth argument, the
        // password, lands in the last constructor field, and the size comes right after the two
        // stamps.
        assertEquals(PdfConverted(3, added[2].createdAt, added[2].modifiedAt, 200L, "a", "/docs/a.pdf", "/img/a.jpg", "pwa"), added[2])
        // both stamps are read one after the other while the record is added
        assertTrue(added[2].createdAt in start..added[2].modifiedAt && added[2].modifiedAt <= end)

        val list = ViewModelProvider(activity)[PdfConvertedViewModel::class.java]
        // The stored list must match the callback records exactly, stamps included.
        assertEquals(added, storedList(list))

        // A null value means "no answer yet", which is what waitUntil polls on.
        var renamed: Boolean? = null
        actions.renamePdf(3, "z", "/docs/z.pdf") { renamed = it }
        waitUntil { renamed != null }
        assertTrue(renamed!!)
        list.getPdfConvertedById(3)
        // Waits for the new name rather than any value, because itemPdf may still hold an older
        // record.
        waitUntil { list.itemPdf.value?.data?.name == "z" }
        val z = list.itemPdf.value!!.data!!
        assertEquals("/docs/z.pdf", z.path)
        // Renaming keeps the creation stamp and only moves the modification stamp forward.
        assertEquals(added[2].createdAt, z.createdAt)
        assertTrue(z.modifiedAt > added[2].modifiedAt)

        val stored = storedList(list)
        val prefUtil = activity.prefUtil
        // After the rename the records are b (300, created first), c (100) and z (200, created
        // last and modified latest). Newest-created and newest-modified both give z, c, b; name
        // ascending gives b, c, z; size ascending gives c (100), z (200), b (300).
        val orders = mapOf(
            PrefUtil.DATE_CREATED to listOf("z", "c", "b"),
            PrefUtil.DATE_MODIFIED to listOf("z", "c", "b"),
            PrefUtil.NAME to listOf("b", "c", "z"),
            PrefUtil.SIZE to listOf("c", "z", "b")
        )
        orders.forEach { (key, names) ->
            prefUtil.sortBy = key
            // The message names the key that produced a wrong order.
            assertEquals("key $key", names, prefUtil.sortPdf(stored).map { it.name })
        }

        var deleted: Boolean? = null
        // Removes record 1, "b".
        actions.deleteConverted(added[0]) { deleted = it }
        waitUntil { deleted != null }
        assertTrue(deleted!!)
        assertEquals(listOf(2, 3), storedList(list).map { it.id })

        // a missing record: rename answers false
        renamed = null
        // Id 99 was never stored.
        actions.renamePdf(99, "x", "/docs/x.pdf") { renamed = it }
        waitUntil { renamed != null }
        assertFalse(renamed!!)

        // restart: a new activity sees the same records, and so does a fresh handle on the database file
        controller.pause().stop().destroy()
        // A second activity in the same test reopens the database file the first activity wrote.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list2 = ViewModelProvider(again)[PdfConvertedViewModel::class.java]
        // Only c (id 2) and z (id 3) remain, in stored order.
        assertEquals(listOf("c", "z"), storedList(list2).map { it.name })
        // Opens the database through AppModule's provider directly, bypassing the view models; the
        // handle is closed at the end of the test.
        val db = AppModule.provideAppDatabase(again.applicationContext)
        assertEquals(listOf("c", "z"), runBlocking { db.pdfConvertedDao().getAll() }.map { it.name })
        db.close()
    }
}
