/*
 * Performs one blocking HTTP request per send call on the IO dispatcher, returning the status code
 * and the whole body as bytes.
 */
package com.bradania.scout.core

import java.net.HttpURLConnection
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** JVM [Http] over [HttpURLConnection]. Redirects are NOT followed in [send]. */
internal class UrlConnectionHttp(
    private val connectTimeoutMs: Int = 10_000,
    private val readTimeoutMs: Int = 15_000,
) : Http {
    override suspend fun send(method: String, url: String, headers: Map<String, String>): HttpResponse =
        withContext(Dispatchers.IO) {
            val conn = URI(url).toURL().openConnection() as HttpURLConnection
            try {
                conn.requestMethod = method
                conn.connectTimeout = connectTimeoutMs
                conn.readTimeout = readTimeoutMs
                conn.instanceFollowRedirects = false
                headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
                // Reading responseCode sends the request, so headers must be set before it.
                val code = conn.responseCode
                // Codes of 400 and above read errorStream because inputStream throws for them; a
                // null stream gives an empty body.
                val body = (if (code >= 400) conn.errorStream else conn.inputStream)
                    ?.use { it.readBytes() } ?: ByteArray(0)
                HttpResponse(code, body)
            } finally {
                // Runs even when reading throws.
                conn.disconnect()
            }
        }
}
