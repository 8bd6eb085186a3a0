package com.bradania.scout.core

/**
 * A swappable HTTP client.
 */
interface Http {

    /**
     * Headers are a plain map, so each name carries one value.
     */
    suspend fun send(method: String, url: String, headers: Map<String, String>): HttpResponse?

}
