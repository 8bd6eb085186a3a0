/*
 * Checks how PaperIdentity normalises DOIs and arXiv ids, and which DOI it looks a paper up by.
 */
package com.bradania.scout.core

import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test

class PaperIdentityTest {
    @Test
    fun `DOIs lose their prefixes and case, and anything not DOI-shaped is none`() {
        // The surrounding spaces (the trailing no-break space included) and the resolver are
        // removed, and the DOI is lowercased.
        assertEquals("10.1000/abc", PaperIdentity.doi(" https://DOI.org/10.1000/ABC\u00a0"))
        assertEquals("10.1000/abc", PaperIdentity.doi("doi: 10.1000/abc"))
        // Each is refused: a missing or empty suffix, a prefix other than 10., or no slash at all.
        for (bad in listOf(null, "", "10.1000", "10.1000/", "11.1000/x", "abc")) assertNull(PaperIdentity.doi(bad), bad)
    }

    @Test
    fun `arXiv ids lose their prefix and one version, and map to arXiv's DOI`() {
        assertEquals("2101.00001", PaperIdentity.arxiv("arXiv:2101.00001v3"))
        assertNull(PaperIdentity.arxiv("v2"))
        // Without a DOI, the lookup falls back to arXiv's DOI for the versionless id. A DOI of the
        // paper's own wins, lowercased.
        assertEquals("10.48550/arxiv.2101.00001", PaperIdentity.lookupDoi(null, "2101.00001v1"))
        assertEquals("10.1/x", PaperIdentity.lookupDoi("10.1/X", "2101.00001"))
        assertEquals(setOf("10.1/x", "10.48550/arxiv.2101.00001"), PaperIdentity.knownDois("10.1/x", "2101.00001"))
        assertEquals("2101.00001", PaperIdentity.arxivIdInDoi("10.48550/arxiv.2101.00001"))
    }
}
