package com.bradania.scout.core

import java.net.URI

/**
 * Client-side scrubbing of events before they leave the device.
 *
 *  - Every local path is redacted to `<path>`, keeping only a known file extension.
 *  - The user name itself is stripped from free text, also outside paths.
 *  - Everything after the host of a URL (path, query, fragment) is redacted, and so is any
 *    `user:pass@` part. E-mail-shaped tokens and DOI-shaped identifiers are redacted.
 *  - Bare document file names (`.pdf`, `.epub`, `.doc`, `.docx`, `.bib`, `.ris`, any case) are
 *    redacted, keeping the extension. See [redactText].
 *  - Bearer tokens, secret-key-shaped tokens and API-key-shaped headers are redacted.
 *  - Quoted content inside exception messages is redacted by [redactExceptionText].
 */
object CrashScrubber {
    /** The per-user identity that free text is scrubbed against. */
    data class Environment(val userName: String?) {
        companion object {
            /**
             * With a null name, redactText removes no user name.
             */
            val NONE = Environment(null)

            /**
             * Pick the current user's **name** from the last segment of a home-directory path,
             * falling back to a platform-reported user name. Candidates that are too short or too
             * common to strip safely from free text (e.g. "root", "user", "mobile") are skipped,
             * since they would redact unrelated words; if none is left the name is null.
             */
            fun of(home: String?, userName: String?): Environment {
                val fromHome =
                    home
                        ?.trimEnd('/', '\\')
                        ?.substringAfterLast('/')
                        ?.substringAfterLast('\\')
                // The home-directory segment wins over the platform name. An empty segment, as
                // from a home of "/", is skipped by the length check, as is a generic one like
                // "mobile".
                val candidate = listOfNotNull(fromHome, userName).firstOrNull {
                    it.length >= 3 && it.lowercase() !in GENERIC
                }
                return Environment(candidate)
            }

            private val GENERIC =
                setOf("mobile", "root", "user", "users", "shared", "admin", "guest", "home")
        }
    }

    /** Keys dropped from UI-interaction breadcrumbs. */
    val UI_BREADCRUMB_DROPPED_KEYS: Set<String> = setOf("title")

    /** HTTP-breadcrumb `data` fields worth keeping — no headers or bodies. */
    val HTTP_BREADCRUMB_KEYS: Set<String> = setOf(
        "url",
        "method",
        "status_code",
        "reason",
        "request_body_size",
        "response_body_size",
        "request_start",
    )

    /** File extensions treated as file names rather than domain labels. */
    val KNOWN_EXTENSIONS: Set<String> = setOf(
        "pdf",
        "json",
        "sqlite",
        "sqlite3",
        "db",
        "wal",
        "shm",
        "txt",
        "md",
        "markdown",
        "png",
        "jpg",
        "jpeg",
        "heic",
        "gif",
        "tif",
        "tiff",
        "zip",
        "plist",
        "csv",
        "tsv",
        "bib",
        "ris",
        "docx",
        "doc",
        "xlsx",
        "pptx",
        "rtf",
        "xml",
        "html",
        "htm",
        "epub",
        "log",
        "lock",
        "tmp",
        "ink",
        "strings",
        "xcstrings",
        "swift",
        "m",
        "mm",
        "h",
        "c",
        "cpp",
        "dylib",
        "app",
        "appex",
        "bundle",
        "framework",
        "properties",
        "kt",
        "jar",
    )

    // Characters that end a discovered path span: line breaks, quote marks and wrapping brackets.
    private val PATH_TERMINATORS: Set<Char> = "\n\r\"`“”「」『』<>|".toSet()

    /**
     * Frame-prefix rewrites used by [redactFramePath]. The first matching rule replaces the
     * matched prefix; the rest of the path is kept.
     */
    private val FRAME_PREFIX_RULES: List<Pair<Regex, (MatchResult) -> String>> = listOf(
        // iOS app, app-group and plugin containers with their per-install UUID.
        Regex(
            "^(?:/private)?/var/mobile/Containers/" +
                "(?:Data/Application|Shared/AppGroup|Data/PluginKitPlugin)/" +
                "[0-9A-Fa-f-]{36}",
        ) to { _: MatchResult ->
            "<container>"
        },
        // macOS (group) containers.
        Regex(
            "^/Users/[^/]+/Library/(?:Group )?Containers/[^/]+(?:/Data)?",
        ) to { _: MatchResult ->
            "<container>"
        },
        // A Unix/macOS home-dir prefix becomes `~`.
        Regex("^(?:/Users|/home)/[^/]+") to { _: MatchResult ->
            "~"
        },
        // A Windows home dir, keeping the drive.
        Regex("^(\\\\\\\\\\?\\\\)?([A-Za-z]:[\\\\/])Users[\\\\/][^\\\\/]+") to { m: MatchResult ->
            m.groupValues[2] + "Users\\<user>"
        },
    )

    // --- Path discovery ----------------------------------------------------

    // Where a local path starts: file: URLs, home-relative and known Unix roots, Windows drives
    // and UNC paths.
    private val PATH_START = Regex(
        buildString {
            // file: URL (any slash count).
            append("""(?:(?i:file):/{1,3}""")
            // Unix home-relative.
            append("""|(?<![\p{L}\p{N}_.\-/\\])~/""")
            // Unix absolute.
            append("""|(?<![\p{L}\p{N}_.\-/\\])/(?:Users|var|private|Library|tmp|Volumes|home|mnt|storage|sdcard|data|Network)(?=/|\b)""")
            // Windows drive: C:\… or C:/…
            append("""|(?<![\p{L}\p{N}_])[A-Za-z]:[\\/]""")
            // Windows UNC typed path: \\host\share\…
            append("""|\\\\[?.]?\\?[^\\\s]+\\)""")
        },
    )

    // --- Extension scanning ------------------------------------------------

    // A candidate extension: dot + 1-10 alphanumerics, followed by the end, whitespace, closing
    // punctuation or a sentence-ending dot.
    private val EXTENSION =
        Regex("\\.([A-Za-z0-9]{1,10})(?=$|[\\s,;:)\\]}!?'’]|\\.(?:\\s|$))")

    // --- Free text ---------------------------------------------------------

    // A `, key=` / `; key:` list separator ends a path that has no known extension.
    private val LIST_SEPARATOR = Regex("[,;] +[A-Za-z_][A-Za-z0-9_.]*[=:]")

    // Group 1 is the scheme, group 2 the host, group 3 everything after the host.
    private val URL =
        Regex("\\b([A-Za-z][A-Za-z0-9+.\\-]*)://(?:[^\\s/?#@\"'<>]*@)?([^\\s/?#\"'<>)\\]]+)([/?#][^\\s\"'<>]*)?")
    /**
     * Group 1 keeps the "Bearer " prefix in the output. Tokens under eight characters are left
     * alone.
     */
    private val BEARER = Regex("(\\b[Bb]earer\\s+)[A-Za-z0-9._~+/=\\-]{8,}")
    /**
     * Group 1 keeps the header name, separator and optional quote, and only the value is replaced.
     */
    private val API_KEY_HEADER =
        Regex("((?i:x-api-key|api[_-]?key)[\"']?\\s*[:=]\\s*[\"']?)[A-Za-z0-9._\\-]{8,}")
    private val SECRET_KEY = Regex("\\bsk-[A-Za-z0-9_\\-]{16,}")
    private val GOOGLE_KEY = Regex("\\bAIza[0-9A-Za-z_\\-]{30,}")
    private val GOOGLE_AUTH_KEY = Regex("\\bAQ\\.[0-9A-Za-z_\\-]{20,}")
    private val EMAIL = Regex("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}")
    private val DOI = Regex("\\b10\\.\\d{4,9}/[^\\s\"'<>]+")

    // Bare document file names. The lookbehind skips a match right after `<`, so placeholders
    // that are already redacted are left alone.
    private val BARE_FILE =
        Regex(
            "(?<![<\\p{L}\\p{N}_])[^\\s/\\\\\"'“”「」<>]*[\\p{L}\\p{N}][^\\s/\\\\\"'“”「」<>]*\\.(?i:(pdf|epub|docx?|bib|ris))\\b",
        )

    // Double-quoted and CJK-quoted content. `'` is not treated as a quote: apostrophes occur in
    // ordinary text.
    private val QUOTED = Regex("\"[^\"\\n]{2,}\"|“[^”\\n]{2,}”|「[^」\\n]{2,}」")

    // MARK: - Property-key helpers

    /** True for property keys whose values must not be sent verbatim (e.g. paper titles, paths). */
    fun isSensitiveExtraKey(key: String): Boolean {
        val k = key.lowercase()
        // This is a substring test on the lowercased key, so "subtitle", "filePath" and
        // "documentID" all count as sensitive.
        return listOf("title", "path", "email", "token", "annotation", "document").any {
            k.contains(it)
        }
    }

    // MARK: - Text

    /**
     * Scrub free text. Runs key redaction, path redaction, URL, e-mail and DOI scrubbing,
     * document-filename redaction, and user-name removal.
     */
    fun redactText(text: String, env: Environment = Environment.NONE): String {
        // An empty string is returned as given.
        if (text.isEmpty()) {
            return text
        }
        // Keys are redacted first, so the `/` inside a bearer token is not taken for a path start.
        // Paths go before URLs so that file: URLs become `<path>`.
        var out = redactKeys(text)
        out = redactPaths(out)
        out = URL.replace(out) { m ->
            // keep scheme and host; anything after the host is replaced
            val dropped = (m.groups[3]?.value?.length ?: 0) > 0
            m.groupValues[1] + "://" + m.groupValues[2] + if (dropped) "/<redacted>" else ""
        }
        out = EMAIL.replace(out, "<email>")
        out = DOI.replace(out, "<doi>")
        out = BARE_FILE.replace(out) { m -> "<file>." + m.groupValues[1] }
        // The length check is repeated here because an Environment can be built directly,
        // bypassing the filtering in of().
        env.userName?.let { name ->
            if (name.length >= 3) {
                // The boundary lookarounds stop "ann" from hitting "announce". Matching ignores
                // case, so "Ann" and "ANN" are stripped too.
                val pattern = Regex(
                    "(?<![\\p{L}\\p{N}_])" + Regex.escape(name) + "(?![\\p{L}\\p{N}_])",
                    RegexOption.IGNORE_CASE,
                )
                out = pattern.replace(out, "<user>")
            }
        }
        return out
    }

    /**
     * API keys and tokens. `\b` before `sk-` keeps words like `task-runner-…` intact.
     */
    fun redactKeys(text: String): String {
        var out = BEARER.replace(text) { it.groupValues[1] + "<key>" }
        out = API_KEY_HEADER.replace(out) { it.groupValues[1] + "<key>" }
        out = SECRET_KEY.replace(out, "<key>")
        out = GOOGLE_KEY.replace(out, "<key>")
        out = GOOGLE_AUTH_KEY.replace(out, "<key>")
        return out
    }

    /**
     * Apply the full text scrub to exception-derived free text, then redact quoted content,
     * keeping the quote marks.
     */
    fun redactExceptionText(text: String, env: Environment = Environment.NONE): String {
        val full = redactText(text, env)
        // Quoted content is redacted after the full scrub, keeping the opening and closing marks.
        // `"My Notes"` becomes `"<redacted>"`. Content under two characters is left as is.
        return QUOTED.replace(full) { m -> m.value.take(1) + "<redacted>" + m.value.takeLast(1) }
    }

    /**
     * Redact every local file path to `<path>`, keeping a known extension. A path may contain
     * spaces, so the scanner runs to a terminator character and [pathLength] decides where the
     * path ends.
     */
    private fun redactPaths(text: String): String {
        val out = StringBuilder()
        var cursor = 0
        for (m in PATH_START.findAll(text)) {
            val start = m.range.first
            // a later prefix starting inside an already-redacted path is swallowed
            if (start < cursor) {
                continue
            }
            var end = start
            while (end < text.length && text[end] !in PATH_TERMINATORS) {
                end++
            }
            val (length, ext) = pathLength(text.substring(start, end))
            // Prose between the previous path and this one is copied unchanged.
            out.append(text, cursor, start)
            out.append("<path>")
            out.append(ext?.let { ".$it" } ?: "")
            cursor = start + length
        }
        out.append(text, cursor, text.length)
        return out.toString()
    }

    /**
     * How many characters of a discovered span (path start → terminator) belong to the path,
     * and the extension to keep. The path ends after the last known extension; without one it
     * is cut at a `, key=` list separator and at trailing prose punctuation.
     */
    private fun pathLength(span: String): Pair<Int, String?> {
        val fileDot =
            EXTENSION.findAll(span).lastOrNull {
                it.groupValues[1].lowercase() in KNOWN_EXTENSIONS
            }
        fileDot?.let {
            // This is the index just past the extension inside the span. "/Users/ann/My Paper.pdf
            // failed" yields "<path>.pdf failed", and the text after the extension stays.
            return Pair(it.groups[1]!!.range.last + 1, it.groups[1]!!.value)
        }
        // "/tmp/cache dir, code=5" is cut before ", code=", leaving "/tmp/cache dir" as the path.
        var end = LIST_SEPARATOR.find(span)?.range?.first ?: span.length
        // trailing prose punctuation and spaces stay as prose
        while (end > 1 && span[end - 1] in " \t.,;:)]}") {
            end--
        }
        return Pair(end, null)
    }

    // MARK: - Frame paths

    /**
     * Canonicalise an on-device iOS/macOS/Linux/Windows path prefix so the same frame matches
     * across installs and users.
     */
    fun redactFramePath(path: String): String {
        // Rules are tried in list order and each is anchored at the start. Container rules must
        // come before the home-dir rule, or "/Users/x/Library/Containers/..." would become
        // "~/Library/Containers/...". "/Users/ann/src/a.swift" becomes "~/src/a.swift", and
        // "C:\Users\bob\x.exe" becomes "C:\Users\<user>\x.exe".
        for ((re, replace) in FRAME_PREFIX_RULES) {
            val m = re.find(path) ?: continue
            return replace(m) + path.substring(m.range.last + 1)
        }
        return path // anything unrecognized stays literal
    }

    /** Reduce a URL to `scheme://host[:port]` (strip path/query), or null if it has none. */
    fun hostOnly(string: String): String? {
        val uri =
            try {
                // Any parse failure yields null rather than propagating.
                URI(string)
            } catch (_: Throwable) {
                return null
            }
        val scheme = uri.scheme ?: return null
        // A URI such as "mailto:a@b" has a scheme but no host and returns null.
        val host = uri.host
        if (host.isNullOrEmpty()) {
            return null
        }
        val port = if (uri.port != -1) ":${uri.port}" else ""
        return "$scheme://$host$port"
    }

    // MARK: - Values

    /**
     * Recursively scrub a value tree. Strings go through [redactText] against the same [env].
     * Maps, lists and arrays are rebuilt (arrays as lists); other values pass through.
     */
    fun redactValue(value: Any?, env: Environment = Environment.NONE): Any? = when (value) {
        is String -> redactText(value, env)
        is Map<*, *> -> value.entries.associate { (k, v) -> k to redactValue(v, env) }
        is List<*> -> value.map { redactValue(it, env) }
        is Array<*> -> value.map { redactValue(it, env) }
        else -> value
    }
}
