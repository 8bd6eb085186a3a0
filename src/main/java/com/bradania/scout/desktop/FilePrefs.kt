/*
 * Holds the settings in memory, loaded once at construction, and rewrites the whole file from that
 * set after each change.
 */
package com.bradania.scout.desktop

import com.bradania.scout.core.writeWhole
import com.bradania.scout.ui.Prefs
import java.io.File
import java.io.FileInputStream
import java.io.StringWriter
import java.util.Properties

/**
 * `java.util.Properties` stored in [file] behind [Prefs]. A missing or
 * unreadable file starts empty; failed writes are ignored.
 */
class FilePrefs(private val file: File) : Prefs {
    private val values = Properties().apply {
        runCatching { if (file.isFile) FileInputStream(file).use(::load) }
    }

    /**
     * Both methods lock this instance, so a read never sees a half-applied put and this instance's
     * file writes do not interleave.
     */
    @Synchronized
    override fun string(key: String): String? = values.getProperty(key)

    @Synchronized
    override fun putString(key: String, value: String?) {
        // A null value removes the key, so string then returns null for it.
        if (value == null) values.remove(key) else values.setProperty(key, value)
        runCatching {
            val text = StringWriter().also { values.store(it, "Bradania Scout's settings") }.toString()
            writeWhole(file, text)
        }
    }
}
