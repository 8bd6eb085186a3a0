/*
 * Checks how Handoff.addUrl builds a reader app's add address from cleaned-up identifiers, and how
 * ReaderApp.ofUrl reads the app back from an address's scheme.
 */
package com.bradania.scout.core

import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class HandoffTest {
    @Test
    fun `the add address carries the normalised identifiers, escaped so they cannot split the query`() {
        // The resolver prefix and the case go. The characters &, =, # and é are percent-encoded,
        // and the arXiv id drops both its prefix and its version.
        assertEquals(
            "bradania-mendeley://add?doi=10.1000/a%26b%3Dc%23%C3%A9&arxiv=2101.00001&from=scout",
            Handoff.addUrl("https://doi.org/10.1000/A&B=C#É", "arXiv:2101.00001v2", ReaderApp.MENDELEY),
        )
        // With no app given, Zotero's scheme is used, and the missing DOI is left out of the
        // query.
        assertEquals("bradania-zotero://add?arxiv=2101.00001&from=scout", Handoff.addUrl(null, "2101.00001"))
        assertNull(Handoff.addUrl("not a doi", " "))
        assertEquals(ReaderApp.ZOTERO, ReaderApp.ofUrl("Bradania-Zotero://open"))
        assertNull(ReaderApp.ofUrl("https://x"))
    }
}
