/*
 * Runs a local HTTP server and sends signals through DesktopTelemetryDeck and ScoutTelemetry to
 * it. It checks which signals leave, in what shape, and that an app id failing validation never
 * starts sending. Signals made before apply(true) do not appear; deck.flush() posts what is queued
 * as one JSON array body.
 */
package com.bradania.scout

import com.bradania.scout.core.ClientInfo
import com.bradania.scout.core.ScoutTelemetry
import com.bradania.scout.core.Triage
import com.bradania.scout.desktop.DesktopTelemetryDeck
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test

class TelemetryTest {
    @Test
    fun `signals go out in a batch to the endpoint once sharing is allowed, never with an invalid app id`() {
        val batches = mutableListOf<String>()
        // Port 0 picks a free port; the handler keeps each request body and replies 200 with no
        // body (length -1).
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/v2/") { exchange ->
                batches += exchange.requestBody.readBytes().decodeToString()
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        try {
            val deck = DesktopTelemetryDeck(
                ClientInfo("linux", "1.0.0", "1"),
                "http://127.0.0.1:${server.address.port}/v2/",
            )
            val telemetry = ScoutTelemetry(
                deck,
                "6c1f2d3e-4b5a-4c6d-8e7f-9a0b1c2d3e4f",
                isRelease = false,
                sendingEnabled = true,
            ) { "install-1" }
            // launched is sent before sharing is allowed, so the single batch holds only the
            // triaged signal.
            telemetry.launched()
            telemetry.apply(true)
            telemetry.triaged(Triage.LATER)
            deck.flush()
            telemetry.apply(false)

            val signal = Json.parseToJsonElement(batches.single()).jsonArray.single().jsonObject
            assertEquals("Scout.triaged", signal["type"]!!.jsonPrimitive.content)
            assertEquals("later", signal["payload"]!!.jsonObject["kind"]!!.jsonPrimitive.content)
            // isTestMode is "true" because isRelease is false.
            assertEquals("true", signal["isTestMode"]!!.jsonPrimitive.content)
            // The install id given by the lambda never appears verbatim in the posted body.
            assertFalse("install-1" in batches.single())

            // This placeholder id fails app id validation, so this telemetry never runs and flush
            // posts no second batch.
            val invalid = ScoutTelemetry(
                deck,
                "YOUR_TELEMETRYDECK_APP_ID",
                isRelease = false,
                sendingEnabled = true,
            ) { "install-1" }
            invalid.apply(true)
            invalid.launched()
            deck.flush()
            assertFalse(invalid.running)
            assertEquals(1, batches.size)
        } finally {
            server.stop(0)
        }
    }
}
