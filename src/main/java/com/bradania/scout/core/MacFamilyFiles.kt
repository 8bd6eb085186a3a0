package com.bradania.scout.core

import com.bradania.family.FamilyLayout
import java.io.File

/**
 * The catalogue may sit in the Shared folder or in the App Group container.
 * Read from whichever was saved most recently. Everything is written to the
 * Shared location; the App Group is read-only here.
 */
class MacFamilyFiles(
    val shared: FolderFamilyFiles,
    val appGroup: FolderFamilyFiles
) : FamilyFiles {

    override fun catalogue(edition: String): String? {
        val name = FamilyLayout.catalogue(edition)
        // On equal timestamps the shared copy wins, since maxByOrNull keeps the first maximum. The
        // result is null when neither folder holds the file.
        return listOf(shared, appGroup)
            .mapNotNull { source -> catalogueModified(name, source)?.let { source to it } }
            .maxByOrNull { it.second }
            ?.first
            ?.catalogue(edition)
    }

    /**
     * Reads other than the catalogue come only from the Shared folder.
     */
    override fun read(name: String): String? = shared.read(name)

    override fun write(name: String, text: String) = shared.write(name, text)

    /** True when the App Group folder holds the catalogue for that edition. */
    fun appGroupHas(edition: String): Boolean =
        runCatching { appGroup.dir.resolve(FamilyLayout.catalogue(edition)).isFile }
            .getOrDefault(false)

    /** When a source last wrote this catalogue, so the newer copy can win. */
    private fun catalogueModified(name: String, source: FolderFamilyFiles): Long? =
        runCatching {
            // Any file error counts as an absent catalogue, so the other source can still win.
            source.dir.resolve(name).takeIf(File::isFile)?.lastModified()
        }.getOrNull()

    companion object {
        /** The App Group container folder under the given home folder. */
        fun appGroupFolder(home: File): File =
            File(home, "Library/Group Containers/$APP_GROUP")

        const val APP_GROUP = "group.com.bradania.family"
    }
}
