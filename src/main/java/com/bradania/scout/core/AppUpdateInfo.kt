package com.bradania.scout.core

import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** One platform's entry of the app-update API's body. */
data class AppUpdateInfo(
    val minimumVersion: String? = null,
    val minimumBuild: Int? = null,
    val latestVersion: String? = null,
    val latestBuild: Int? = null,
    val url: String? = null,
    /** Per-language messages keyed by language tag (`en`, `de`); empty without one. */
    val messages: Map<String, String> = emptyMap(),
    /** Shared OpenAlex key; null without one. */
    val openAlexKey: String? = null,
) {
    /** The message for [languageTag], else for its primary language, else the English one.
     *  An exact match wins over the primary language. Null when none of these exists. */
    fun messageFor(languageTag: String): String? {
        // Normalizes the tag so `pt_BR` and `pt-BR` both become `pt-br`; keys are lowercased the
        // same way before comparing.
        val want = languageTag.lowercase().replace('_', '-')
        messages.entries.firstOrNull { it.key.lowercase() == want }?.let { return it.value }
        // `pt-br` gives `pt`; a tag without a dash gives itself, so this second lookup repeats the
        // exact one.
        val primary = want.substringBefore('-')
        messages.entries.firstOrNull { it.key.lowercase() == primary }?.let { return it.value }
        // This fallback matches only the key `en` exactly as written, not other casings.
        return messages["en"]
    }

    companion object {
        /** Longer messages are cut to this length. */
        const val MAXIMUM_MESSAGE_LENGTH: Int = 500

        /** An entry with nothing set. */
        val NONE = AppUpdateInfo()

        /** Dotted version: 1–4 segments of 1–9 digits. */
        private val VERSION = Regex("[0-9]{1,9}(\\.[0-9]{1,9}){0,3}")

        fun isVersion(s: String) = VERSION.matches(s.trimSpaces())

        /** Segment-wise comparison of valid versions; missing segments count as 0. */
        fun compareVersions(a: String, b: String): Int {
            // Segments that are not numbers count as 0, so `1.2` equals `1.2.0` and `1.10` is
            // newer than `1.9`.
            val pa = a.trimSpaces().split('.').map { it.toIntOrNull() ?: 0 }
            val pb = b.trimSpaces().split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(pa.size, pb.size)) {
                val x = pa.getOrElse(i) { 0 }
                val y = pb.getOrElse(i) { 0 }
                // Returns only -1, 0 or 1, never the difference.
                if (x != y) return if (x < y) -1 else 1
            }
            return 0
        }

        private fun platforms(body: String): JsonObject {
            // Parse failures and non-object roots raise the same exception.
            val root = runCatching { Json.parseToJsonElement(body) }.getOrNull() as? JsonObject
                ?: throw IllegalArgumentException("not the app-update API's body")
            return root["platforms"] as? JsonObject ?: throw IllegalArgumentException("no platforms")
        }

        /** [platform]'s entry of [body]; [NONE] when the entry is missing or not an object.
         *  Throws when the body is unreadable or has no `platforms` object. */
        fun decode(body: String, platform: String): AppUpdateInfo = entry(platforms(body)[platform])

        /**
         * The body reduced to [platform]'s entry alone, in the same `platforms` shape; a missing or
         * malformed entry becomes an empty object. Null when the body itself is unreadable.
         */
        fun ownPart(body: String, platform: String): String? {
            // Either exception from `platforms` becomes null here.
            val all = runCatching { platforms(body) }.getOrNull() ?: return null
            // The entry is copied as it stands and is not passed through `entry`'s field checks.
            val entry = all[platform] as? JsonObject ?: JsonObject(emptyMap())
            return buildJsonObject { put("platforms", JsonObject(mapOf(platform to entry))) }.toString()
        }

        /**
         * One entry, tolerantly: unusable fields drop to null. Messages are kept per language when their
         * trimmed text is non-empty, cut to [MAXIMUM_MESSAGE_LENGTH] characters; language tags are not validated.
         */
        private fun entry(value: JsonElement?): AppUpdateInfo {
            // Every missing or non-object entry returns the shared `NONE` instance.
            val e = value as? JsonObject ?: return NONE
            return AppUpdateInfo(
                minimumVersion = e["minimumVersion"].string()?.takeIf { isVersion(it) }?.trimSpaces(),
                minimumBuild = e["minimumBuild"].build(),
                latestVersion = e["latestVersion"].string()?.takeIf { isVersion(it) }?.trimSpaces(),
                latestBuild = e["latestBuild"].build(),
                url = e["url"].link(),
                messages = ((e["message"] as? JsonObject) ?: emptyMap())
                    .mapNotNull { (lang, msg) ->
                        val text = (msg as? JsonPrimitive)
                            ?.takeIf { it.isString }?.content?.trim().orEmpty()
                        // The cut happens after trimming, so the stored text is at most 500
                        // characters long.
                        text.takeIf { it.isNotEmpty() }?.let { lang to it.take(MAXIMUM_MESSAGE_LENGTH) }
                    }
                    .toMap(),
                openAlexKey = e["openAlexKey"].string()?.trimWhite()?.takeIf { it.isNotEmpty() },
            )
        }

        /** Anything but a string (numbers, booleans, nested values) is unusable, never stringified. */
        private fun JsonElement?.string(): String? =
            (this as? JsonPrimitive)?.takeIf { it.isString }?.content

        /** Builds must be JSON numbers; strings and negative values are unusable. */
        private fun JsonElement?.build(): Int? = (this as? JsonPrimitive)
            ?.takeIf { !it.isString }?.content?.toIntOrNull()?.takeIf { it >= 0 }

        /** Only https/http links with a host, or `market:` links with a scheme-specific part, are kept;
         *  every other scheme is dropped. */
        private fun JsonElement?.link(): String? {
            val v = string()?.trimSpaces() ?: return null
            // Links containing whitespace are rejected outright.
            if (v.any { it.isWhitespace() }) return null
            // Strings that `URI` cannot parse are dropped instead of throwing.
            val uri = runCatching { URI(v) }.getOrNull() ?: return null
            // `market` is matched in any case, while the `http` and `https` prefixes below must be
            // lowercase.
            if (uri.scheme.equals("market", ignoreCase = true)) return v.takeIf { !uri.schemeSpecificPart.isNullOrEmpty() }
            if (!v.startsWith("https://") && !v.startsWith("http://")) return null
            // `https://` and `https:///releases` parse as valid URIs but have no host.
            return v.takeIf { !uri.host.isNullOrEmpty() }
        }
    }
}
