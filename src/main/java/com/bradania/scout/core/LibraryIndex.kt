package com.bradania.scout.core

import com.bradania.family.Catalogue
import com.bradania.family.Paper

/**
 * The papers already held in the given catalogues, indexed by their known DOIs.
 */
class LibraryIndex(val catalogues: List<Catalogue>) {

    /**
     * Ordering by catalogue index, then paper index, gives matches its catalogue-then-library
     * order and lets the sorted set drop repeats.
     */
    private data class Position(val catalogue: Int, val paper: Int) : Comparable<Position> {
        override fun compareTo(other: Position): Int =
            compareValuesBy(this, other, { it.catalogue }, { it.paper })
    }

    private val positions: Map<String, List<Position>> = buildMap<String, MutableList<Position>> {
        catalogues.forEachIndexed { c, catalogue ->
            catalogue.papers.forEachIndexed { p, paper ->
                for (doi in PaperIdentity.knownDois(paper.doi, paper.arxiv)) {
                    // A paper with several known DOIs is indexed under each one.
                    getOrPut(doi) { mutableListOf() }.add(Position(c, p))
                }
            }
        }
    }

    /**
     * Every catalogue's copy of this paper, in catalogue and then library order.
     */
    fun matches(doi: String?, arxiv: String?): List<Pair<Catalogue, Paper>> =
        PaperIdentity.knownDois(doi, arxiv)
            .flatMap { positions[it].orEmpty() }
            .toSortedSet()
            .map { catalogues[it.catalogue] to catalogues[it.catalogue].papers[it.paper] }

    companion object {
        /**
         * With no catalogues, matches always returns an empty list.
         */
        val EMPTY = LibraryIndex(emptyList())
    }

}
