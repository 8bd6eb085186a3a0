/*
 * Checks the desktop platform's watchFamily: a watch over an existing family folder calls back
 * when a library file is written, and a folder that does not exist yields no watch (null).
 */
package com.bradania.scout

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WatchTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a changed library file in the family folder calls back, an unwatchable folder gives no watch`() {
        val family = File(dir, "family").apply { mkdirs() }
        val changed = CountDownLatch(1)
        val watch = desktop(family, File(dir, "config")).watchFamily { changed.countDown() }!!
        // use closes the watch after the block; the latch waits up to twenty seconds because
        // file-system events arrive asynchronously.
        watch.use {
            family.resolve("library-zotero.json").writeText(catalogue("zotero", "10.1000/a"))
            assertTrue(changed.await(20, TimeUnit.SECONDS))
        }
        assertNull(desktop(File(dir, "missing"), File(dir, "config")).watchFamily {})
    }
}
