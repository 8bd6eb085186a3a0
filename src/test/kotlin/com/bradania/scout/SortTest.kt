/*
 * Runs the sorting actions directly on a model, with no UI, over a temporary family folder holding
 * one catalogue. host writes that catalogue plus an app marker for each reader app given, so each
 * test controls whether a reader counts as installed. The tests cover whether triage is saved,
 * handing a read to a reader or falling back to Later, and the order in which sheets close.
 */
package com.bradania.scout

import com.bradania.scout.core.ReaderApp
import com.bradania.scout.core.ScoutStore
import com.bradania.scout.core.Triage
import com.bradania.scout.ui.closeSheetsOf
import com.bradania.scout.ui.dismissRecord
import com.bradania.scout.ui.markRecordLater
import com.bradania.scout.ui.readRecord
import com.bradania.scout.ui.unsortRecord
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SortTest {
    @TempDir
    lateinit var dir: File

    private val family by lazy { File(dir, "family").apply { mkdirs() } }

    private fun host(vararg readers: ReaderApp): ReaderHost {
        // The catalogue lists two DOIs, and the second test relies on 10.9999/found.1 being among
        // the day's records.
        family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a", "10.9999/found.1"))
        readers.forEach { family.resolve("app-${it.id}.json").writeText("{}") }
        return ReaderHost(desktop(family, File(dir, "config")))
    }

    @Test
    fun `sorting, undoing and finishing the day are saved`() = runBlocking {
        val host = host()
        val model = model(host)
        model.refresh()
        val (a, b, c) = model.todayRecords
        markRecordLater(model, a)
        dismissRecord(model, b)
        assertFalse(model.isTodayDone())
        // Writing the Zotero marker before reading c lets the read hand off, so c becomes READ
        // rather than being kept for later.
        family.resolve("app-zotero.json").writeText("{}")
        readRecord(model, c)
        assertTrue(model.isTodayDone())
        // Undoing b leaves it unsorted, so the day is no longer done.
        unsortRecord(model, b)
        assertFalse(model.isTodayDone())

        // A fresh ScoutStore reloads state.json from disk, showing the changes were written and
        // not only held in memory.
        val saved = ScoutStore(File(host.appFolder, "state.json"), null).load()
        // The day keeps its order, and after the Undo, b's triage is null again.
        assertEquals(listOf(Triage.LATER, null, Triage.READ), saved.today!!.keys.map { saved.record(it)!!.triage })
        assertEquals(listOf(a.id), model.laterRecords.map { it.id })
    }

    @Test
    fun `read opens the library's own link, else the add address, else keeps it for later, saying why`() = runBlocking {
        val host = host(ReaderApp.ZOTERO)
        val model = model(host)
        model.refresh()
        // sortedBy on a Boolean puts false first, so the record with DOI 10.9999/found.1 comes
        // first.
        val (inLibrary, notInLibrary) = model.todayRecords.sortedBy { it.candidate.doi != "10.9999/found.1" }
        readRecord(model, inLibrary)
        readRecord(model, notInLibrary)
        // The record in the library is opened by its library id, and the other is sent to the add
        // address with its DOI.
        assertEquals(
            listOf("bradania-zotero://open?doc=P2", "bradania-zotero://add?doi=10.9999/found.0&from=scout"),
            host.handed,
        )
        assertEquals(Triage.READ, model.state.record(notInLibrary.id)!!.triage)

        // Deleting the marker makes Zotero count as missing, so the third read hands nothing off.
        family.resolve("app-zotero.json").delete()
        val third = model.todayRecords[2]
        readRecord(model, third)
        assertEquals(2, host.handed.size)
        // The unhandled record is kept as LATER and held in missingHandoff for the no-reader
        // sheet.
        assertEquals(Triage.LATER, model.missingHandoff!!.triage)
        assertEquals("Get the Zotero edition", host.readerPageLabel(ReaderApp.ZOTERO, model.texts))
        assertEquals("https://reader-downloads.example/download/linux/zotero", host.readerPage(ReaderApp.ZOTERO))
    }

    @Test
    fun `sheets close innermost first, or all at once`() = runBlocking {
        val model = model(host())
        model.refresh()
        model.showsAbout = true
        model.showsLater = true
        readRecord(model, model.todayRecords.first())
        // About, then Later, then a read with no reader marker leave three sheets open.
        // closeTopSheet closes the handoff sheet, then Later, then About, and returns false once
        // nothing is open.
        assertTrue(model.closeTopSheet())
        assertNull(model.missingHandoff)
        assertTrue(model.closeTopSheet())
        assertFalse(model.showsLater)
        assertTrue(model.showsAbout)
        assertTrue(model.closeTopSheet())
        assertFalse(model.closeTopSheet())

        // closeSheetsOf closes every sheet at once, whatever order they were opened in.
        model.showsLater = true
        model.showsAbout = true
        closeSheetsOf(model)
        assertFalse(model.showsLater || model.showsAbout)
    }
}
