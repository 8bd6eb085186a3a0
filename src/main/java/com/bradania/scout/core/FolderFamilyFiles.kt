/*
 * Implements FamilyFiles over plain files in a single folder, taking catalogue file names from
 * FamilyLayout, and computes the default folder for each operating system.
 */
package com.bradania.scout.core

import com.bradania.family.FamilyLayout
import java.io.File

/** The [FamilyFiles] kept in one folder, [dir]. */
class FolderFamilyFiles private constructor(val dir: File) : FamilyFiles {

    override fun catalogue(edition: String): String? = read(FamilyLayout.catalogue(edition))

    /**
     * Only a regular file is read. A missing name or a directory gives null.
     */
    override fun read(name: String): String? = File(dir, name).takeIf(File::isFile)?.readText()

    /**
     * Writes go through writeWhole, which creates the folder if needed and replaces the file with
     * one rename.
     */
    override fun write(name: String, text: String) = writeWhole(File(dir, name), text)

    /**
     * As an example for location: on linux, with no XDG_DATA_HOME and a home of /home/u, the
     * folder is /home/u/.local/share/bradania-family.
     */
    companion object {
        fun of(dir: File) = FolderFamilyFiles(dir)

        /** The default shared family folder for [os] (macos, windows, linux) under [home]. */
        fun location(os: String, home: File, env: (String) -> String?): File = when (os) {
            "macos" -> File(home, "Library/Application Support/com.bradania.family")
            "windows" -> File(env("APPDATA") ?: home.path, "Bradania Family")
            else -> File(env("XDG_DATA_HOME") ?: File(home, ".local/share").path, "bradania-family")
        }
    }
}
