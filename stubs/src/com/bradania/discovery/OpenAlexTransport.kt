// Stand-in for the discovery engine's OpenAlex transport (com.bradania.discovery), which no registry serves.
package com.bradania.discovery

import java.net.HttpURLConnection
import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** How the engine reaches OpenAlex. */
interface OpenAlexTransport {
    /** GET [path] below the API's base address with the [query] parameters. */
    suspend fun get(path: String, query: Map<String, String>): OpenAlexResponse
}

class OpenAlexResponse(val status: Int, val body: String)

/**
 * OpenAlex over [HttpURLConnection]. The base address is OpenAlex's own unless the
 * `OPENALEX_API_BASE` environment variable points elsewhere.
 */
class HttpURLConnectionOpenAlexTransport(
    private val base: String =
        System.getenv("OPENALEX_API_BASE")?.takeIf { it.isNotBlank() } ?: "https://api.openalex.org",
) : OpenAlexTransport {
    override suspend fun get(path: String, query: Map<String, String>): OpenAlexResponse = withContext(Dispatchers.IO) {
        val parameters = query.entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, Charsets.UTF_8) }
        val connection = URI("${base.trimEnd('/')}/$path?$parameters").toURL().openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 20_000
            connection.setRequestProperty("Accept", "application/json")
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            OpenAlexResponse(status, stream?.use { it.readBytes().decodeToString() }.orEmpty())
        } finally {
            connection.disconnect()
        }
    }
}
