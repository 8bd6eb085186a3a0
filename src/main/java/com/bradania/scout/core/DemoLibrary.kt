/*
 * Builds a fixed demonstration catalogue of five papers whose last-opened times are counted back
 * from a supplied instant, so their recency stays the same whenever it is built. Each entry goes
 * through paper, which derives the cite key, BibTeX and open link from the ID and turns a mark
 * count into numbered placeholder highlights.
 */
package com.bradania.scout.core

import com.bradania.family.Catalogue
import com.bradania.family.Paper
import java.time.Instant

/**
 * The bundled demonstration library: a fixed catalogue of papers with stable DEMO IDs,
 * opened and highlighted relative to [catalogue]'s `now`.
 */
object DemoLibrary {
    /**
     * Papers given no opened time get a null lastOpenedAt and no highlights, as DEMO0003 does.
     * Calling again with a later now moves every open time forward with it.
     */
    fun catalogue(now: Instant): Catalogue = Catalogue(
        2, "zotero", now,
        papers = listOf(
            paper(
                "DEMO0001", "Attention Is All You Need",
                listOf("Vaswani, Ashish", "Shazeer, Noam"), 2017,
                arxiv = "1706.03762", opened = days(now, 3.0), marks = 5,
            ),
            paper(
                "DEMO0002",
                "BERT: Pre-training of Deep Bidirectional Transformers for Language Understanding",
                listOf("Devlin, Jacob", "Chang, Ming-Wei"), 2019,
                doi = "10.18653/v1/N19-1423", opened = days(now, 50.0), marks = 2,
            ),
            paper(
                "DEMO0003", "Deep Residual Learning for Image Recognition",
                listOf("He, Kaiming", "Zhang, Xiangyu"), 2016,
                doi = "10.1109/CVPR.2016.90",
            ),
            paper(
                "DEMO0004", "Adam: A Method for Stochastic Optimization",
                listOf("Kingma, Diederik P.", "Ba, Jimmy"), 2015,
                arxiv = "1412.6980", opened = days(now, 10.0), marks = 1,
            ),
            paper(
                "DEMO0005", "深層学習による文献推薦", listOf("山田, 太郎"), 2021,
                opened = days(now, 1.0), marks = 3,
            ),
        ),
    )

    /**
     * Fractional days become milliseconds before now: 3.0 gives 259,200,000 ms, and toLong drops
     * any fraction of a millisecond.
     */
    private fun days(now: Instant, n: Double): Instant =
        now.minusMillis((n * 86_400_000).toLong())

    /**
     * With n = 3 the ids run 1 to 3 with texts "Highlight 1" to "Highlight 3". A zero or negative
     * n gives an empty list.
     */
    private fun highlights(n: Int): List<Paper.Highlight> =
        (0 until n).map { Paper.Highlight(id = it + 1, text = "Highlight ${it + 1}") }

    /**
     * For ID DEMO0001 the cite key and BibTeX key are demo0001 and the open target carries
     * doc=DEMO0001&page=1. Tags are always empty and library is always personal.
     */
    private fun paper(
        id: String,
        title: String,
        authors: List<String>,
        year: Int,
        doi: String? = null,
        arxiv: String? = null,
        opened: Instant? = null,
        marks: Int = 0,
    ) = Paper(
        id = id,
        citeKey = id.lowercase(),
        bibtex = "@article{${id.lowercase()},\n  title = {$title}\n}\n",
        title = title,
        authors = authors,
        year = year,
        lastOpenedAt = opened,
        highlights = highlights(marks),
        tags = emptyList(),
        openTarget = "bradania-zotero://open?doc=$id&page=1",
        library = "personal",
        doi = doi,
        arxivID = arxiv,
    )
}
