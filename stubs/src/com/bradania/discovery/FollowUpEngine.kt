// Stand-in for the discovery engine (com.bradania.discovery), which no registry serves.
// Written from Scout's callers: it asks OpenAlex for the works citing each seed, merges and ranks them.
package com.bradania.discovery

import java.io.IOException
import java.time.Instant
import kotlin.math.min
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** Follows the reader's seeds to the works that cite them. */
class FollowUpEngine(
    private val store: FollowUpStore,
    private val transport: OpenAlexTransport,
    private val enabled: () -> Boolean,
    private val apiKeyProvider: () -> String?,
    private val networkPathProvider: suspend () -> FollowUpNetworkPath,
    private val now: () -> Instant,
) {
    /** What a run follows. */
    enum class Options { CITING }

    /** Whether [interval] has passed since the last completed run, or there has been none. */
    fun isDue(interval: Duration): Boolean {
        val last = latestBatch()?.let { runCatching { Instant.parse(it.at) }.getOrNull() } ?: return true
        return (now().toEpochMilli() - last.toEpochMilli()).milliseconds >= interval
    }

    fun latestBatch(): FollowUpBatch? = store.load()

    /** Asks for the works citing each seed, leaving out the [known] ids and DOIs, and ranks them. */
    suspend fun run(seeds: List<FollowUpSeed>, known: List<String>, options: Options): FollowUpReport {
        if (!enabled()) return FollowUpReport(FollowUpReport.Outcome.Disabled)
        val asked = seeds.filter { it.lookupDoi != null }
        if (asked.isEmpty()) return FollowUpReport(FollowUpReport.Outcome.NoSeeds)
        val found = LinkedHashMap<String, FollowUp>()
        for (seed in asked) {
            val works = try {
                citing(seed.lookupDoi!!)
            } catch (e: Deferred) {
                return FollowUpReport(FollowUpReport.Outcome.Completed, citingDeferred = true)
            } catch (e: IOException) {
                return FollowUpReport(FollowUpReport.Outcome.Failed(e.message ?: "network"))
            }
            val cite = FollowUp.Cite(seed.id, weight(seed))
            for (work in works) {
                if (work.id in known || work.doi in known) continue
                val seen = found[work.id] ?: work
                if (seen.cites.none { it.seedId == seed.id }) found[work.id] = seen.copy(cites = seen.cites + cite)
            }
        }
        val ranked = found.values
            .map { it.copy(score = it.cites.sumOf(FollowUp.Cite::weight)) }
            .sortedWith(
                compareByDescending<FollowUp> { it.score }
                    .thenByDescending { it.publicationDate.orEmpty() }
                    .thenBy { it.id },
            )
        store.save(FollowUpBatch(now().toString(), ranked))
        return FollowUpReport(FollowUpReport.Outcome.Completed, false, ranked.take(FIRST), ranked.drop(FIRST))
    }

    /** A seed's weight: more highlights and a recent opening count for more. */
    private fun weight(seed: FollowUpSeed): Double {
        val days = seed.lastOpenedAt?.let { (now().toEpochMilli() - it.toEpochMilli()) / 86_400_000.0 }
        val recency = days?.let { 1.0 / (1.0 + it.coerceAtLeast(0.0) / 30.0) } ?: 0.0
        return 1.0 + 0.25 * min(seed.annotationCount.coerceAtLeast(0), 8) + seed.boost + recency
    }

    /** The works citing [doi]: the DOI's OpenAlex id first, then the works that cite that id. */
    private suspend fun citing(doi: String): List<FollowUp> {
        val work = get(mapOf("filter" to "doi:$doi", "select" to "id")).firstOrNull() ?: return emptyList()
        val id = work.string("id")?.substringAfterLast('/') ?: return emptyList()
        return get(
            mapOf(
                "filter" to "cites:$id",
                "per-page" to "50",
                "select" to "id,doi,title,authorships,publication_date,primary_location",
            ),
        ).mapNotNull(::followUp)
    }

    private suspend fun get(query: Map<String, String>): List<JsonObject> {
        val key = apiKeyProvider()
        val response = transport.get("works", if (key == null) query else query + ("api_key" to key))
        if (response.status == 429) throw Deferred()
        if (response.status != 200) throw IOException("OpenAlex answered ${response.status}")
        val results = runCatching { json.parseToJsonElement(response.body).jsonObject["results"]?.jsonArray }
            .getOrNull()
            ?: throw IOException("OpenAlex's answer is unreadable")
        return results.filterIsInstance<JsonObject>()
    }

    private fun followUp(work: JsonObject): FollowUp? = FollowUp(
        id = work.string("id") ?: return null,
        doi = work.string("doi")?.removePrefix("https://doi.org/"),
        title = work.string("title") ?: return null,
        firstAuthor = (work["authorships"] as? JsonArray)?.firstOrNull()?.path("author", "display_name"),
        publicationDate = work.string("publication_date"),
        venue = work.path("primary_location", "source", "display_name"),
        score = 0.0,
    )

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun JsonElement.path(vararg keys: String): String? {
        var at: JsonElement? = this
        for (key in keys) at = (at as? JsonObject)?.get(key)
        return (at as? JsonPrimitive)?.takeIf { it.isString }?.content
    }

    private class Deferred : Exception()

    private companion object {
        const val FIRST = 20
        val json = Json { ignoreUnknownKeys = true }
    }
}
