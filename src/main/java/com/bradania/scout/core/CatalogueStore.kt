package com.bradania.scout.core

import com.bradania.family.Catalogue

/** Loads the catalogues stored in the family files, one per edition. */
object CatalogueStore {
    /**
     * Catalogues come back in this order, skipping any edition that is absent or unreadable.
     */
    val EDITIONS = listOf(ReaderApp.ZOTERO.id, ReaderApp.MENDELEY.id)

    /**
     * Every readable catalogue in [files] whose edition matches the one it was stored under;
     * none when [files] is null.
     */
    fun load(files: FamilyFiles?): List<Catalogue> {
        if (files == null) return emptyList()
        return EDITIONS.mapNotNull { edition ->
            val bytes = runCatching { files.catalogue(edition) }.getOrNull() ?: return@mapNotNull null
            // A catalogue decoding to another edition is dropped, so each slot yields its own
            // edition or nothing.
            runCatching { Catalogue.decode(bytes) }.getOrNull()?.takeIf { it.edition == edition }
        }
    }
}
