/*
 * Carries the status code and raw body bytes that Http.send returns.
 */
package com.bradania.scout.core

class HttpResponse(
    val status: Int,
    val body: ByteArray,
)
