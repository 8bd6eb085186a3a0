/*
 * Checks that FilePrefs keeps settings in a properties file across instances, and that
 * Settings.clear wipes the shared prefs, including keys written by AppUpdateModel's store.
 */
package com.bradania.scout.ui

import com.bradania.scout.desktop.FilePrefs
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PrefsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `preferences persist across starts, null removes a key, an unreadable file starts empty`() {
        // The app folder does not exist yet in the fresh temporary directory, so saving has to
        // create it.
        val file = File(dir, "app/settings.properties")
        FilePrefs(file).apply {
            putString("a", "1")
            putString("b", "2")
            putString("b", null)
        }
        val again = FilePrefs(file)
        assertEquals("1", again.string("a"))
        assertNull(again.string("b"))
        // A folder where the file should be reads as empty rather than failing.
        assertNull(FilePrefs(File(dir, "app")).string("a"))
    }

    @Test
    fun `clearing forgets every setting, the update checker's too`() {
        val prefs = FilePrefs(File(dir, "settings.properties"))
        val settings = Settings(prefs)
        settings.register()
        settings.shareUsage = false
        settings.surveyAsked = true
        val id = settings.analyticsId
        prefs.putString(AppUpdateModel.PrefsStore.DISMISSED, "1.2+")
        // Afterwards shareUsage is back at true, and a new analytics id replaces the old one.
        settings.clear()
        assertTrue(settings.shareUsage)
        assertNull(settings.firstLaunchAt)
        assertNull(prefs.string(AppUpdateModel.PrefsStore.DISMISSED))
        assertTrue(settings.analyticsId != id)
    }
}
