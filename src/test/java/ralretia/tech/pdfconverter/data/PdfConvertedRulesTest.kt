/*
 * Checks, outside the full app flow, the rules that the records feature relies on. sortPdf is run
 * on a three-item list under every PrefUtil key and under one unknown key. BaseFragment's getData
 * and getErrorCode are probed through a bare anonymous subclass. The lookup and rename interactors
 * run against an empty in-memory Room database, and a record is round-tripped through the
 * navigation-args Bundle and a Parcel.
 */
package ralretia.tech.pdfconverter.data

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.view.View
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ralretia.tech.pdfconverter.business.data.DataState
import ralretia.tech.pdfconverter.business.data.Event
import ralretia.tech.pdfconverter.business.data.cache.implementation.PdfConvertedDataSourceImpl
import ralretia.tech.pdfconverter.business.domain.PdfConverted
import ralretia.tech.pdfconverter.business.interactors.GetPdfConvertedById
import ralretia.tech.pdfconverter.business.interactors.RenamePdfConverted
import ralretia.tech.pdfconverter.framework.datasource.cache.database.AppDatabase
import ralretia.tech.pdfconverter.framework.presentation.common.BaseFragment
import ralretia.tech.pdfconverter.framework.presentation.converted_done.ConvertedDoneFragmentArgs
import ralretia.tech.pdfconverter.util.PrefUtil
import ralretia.tech.pdfconverter.util.sortPdf

@RunWith(RobolectricTestRunner::class)
class PdfConvertedRulesTest {

    private val context = RuntimeEnvironment.getApplication() as Context

    /**
     * Only the id, stamps, size and name vary; the paths are derived from the name and the
     * password is left empty.
     */
    private fun pdf(id: Int, created: Long, modified: Long, size: Long, name: String) =
        PdfConverted(id, created, modified, size, name, "/d/$name.pdf", "/i/$name.jpg", "")

    @Test
    fun sortPdfOrdersByTheStoredKeyAndFallsBackToNewestCreated() {
        val prefs = context.getSharedPreferences("sort_test", Context.MODE_PRIVATE)
        val prefUtil = PrefUtil(prefs, prefs.edit())
        // Ids 1, 2 and 3 have created stamps 10, 30, 20, modified stamps 50, 20, 40, sizes 7, 3, 5
        // and names b, c, a.
        val list = listOf(pdf(1, 10, 50, 7, "b"), pdf(2, 30, 20, 3, "c"), pdf(3, 20, 40, 5, "a"))
        fun ids(key: Int): List<Int> { prefUtil.sortBy = key; return prefUtil.sortPdf(list).map { it.id } }
        // Newest created first: 30 (id 2), 20 (id 3), 10 (id 1).
        assertEquals(listOf(2, 3, 1), ids(PrefUtil.DATE_CREATED))
        // Newest modified first: 50 (id 1), 40 (id 3), 20 (id 2).
        assertEquals(listOf(1, 3, 2), ids(PrefUtil.DATE_MODIFIED))
        // Names ascending a, b, c give ids 3, 1, 2; sizes ascending 3, 5, 7 in the next line give
        // ids 2, 3, 1.
        assertEquals(listOf(3, 1, 2), ids(PrefUtil.NAME))
        assertEquals(listOf(2, 3, 1), ids(PrefUtil.SIZE))
        // An unknown key falls back to the newest-created order.
        assertEquals(listOf(2, 3, 1), ids(9))
        // sortPdf returns a new list and leaves the input in its original order.
        assertEquals(listOf(1, 2, 3), list.map { it.id })
    }

    @Test
    fun dataStateGivesDataForSuccessAndErrorAndTheErrorCodeOnce() {
        // The fragment is never added to an activity and is used only for its helpers, so layout 0
        // and empty overrides are enough.
        val fragment = object : BaseFragment(0) {
            override fun init(view: View) {}
            override fun screenName(): String? = null
            override fun subscribeObserver(view: View) {}
        }
        // The Error wraps its code in an Event and also carries the data "kept".
        val error = DataState.Error(Event(DataState.ERROR_NOT_FOUND), "kept")
        assertEquals("kept", fragment.getData(error))
        assertEquals("ok", fragment.getData(DataState.Success("ok")))
        // Loading gives null even though it holds the data "busy".
        assertNull(fragment.getData(DataState.Loading("busy")))
        // The first read consumes the Event, so the identical call on the next line returns null.
        assertEquals(DataState.ERROR_NOT_FOUND, fragment.getErrorCode(error))
        assertNull(fragment.getErrorCode(error))
        assertNull(fragment.getErrorCode(DataState.Success("ok")))
    }

    @Test
    fun missingRecordGivesErrorAndRecordsCrossTheNavigationBundle() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val source = PdfConvertedDataSourceImpl(db.pdfConvertedDao())
        // Id 5 is absent from the empty database; toList collects the whole flow, which emits
        // Loading and then Error.
        val byId = GetPdfConvertedById(source).getPdfConvertedById(5).toList()
        assertTrue(byId[0] is DataState.Loading && byId[1] is DataState.Error)
        // contentIfNotHandled still yields the code because nothing has read this Event yet.
        assertEquals(DataState.ERROR_NOT_FOUND, (byId[1] as DataState.Error).error?.contentIfNotHandled)
        assertTrue(RenamePdfConverted(source).reNamePdfConverted(5, "n", 1, "/n.pdf").toList().last() is DataState.Error)
        db.close()

        val record = PdfConverted(4, 1, 2, 3, "name", "/d/name.pdf", "/i/name.jpg", "secret")
        // Writes the args Bundle into a Parcel and reads it back, as happens when navigation state
        // is saved; the record, password included, must come back equal.
        val parcel = Parcel.obtain()
        ConvertedDoneFragmentArgs(record).toBundle().writeToParcel(parcel, 0)
        // Rewinds the parcel, because reading would otherwise start at the end of what was
        // written.
        parcel.setDataPosition(0)
        val back = ConvertedDoneFragmentArgs.fromBundle(Bundle.CREATOR.createFromParcel(parcel)).pdfConverted
        parcel.recycle()
        assertEquals(record, back)
    }
}
