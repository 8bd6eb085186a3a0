package com.bradania.scout.core

import java.io.IOException
import java.net.URI

// The "a new version is out" contract: the endpoint, the `scout-<os>`
// platform value, and the store fallback URLs.
object AppUpdate {
    const val BRADANIA = "https://vendor.example"
    private const val DOWNLOAD = "$BRADANIA/download/"

    // Joins the API base and the update path without doubling the slash.
    fun endpoint(apiBase: String): String = apiBase.trimEnd('/') + "/api/app-update"

    // `scout-android`, `scout-macos`, `scout-windows`, …
    fun platform(os: String): String = "scout-$os"

    // Fallback destinations used when the manifest names no safe URL (an
    // omitted, malformed or non-allowlisted url).
    const val PACKAGE = "com.bradania.scout"
    const val PLAY = "https://play.google.com/store/apps/details?id=$PACKAGE"
    const val ANDROID_DOWNLOAD = "${DOWNLOAD}android/scout"
    const val WINDOWS_DOWNLOAD = "${DOWNLOAD}windows/scout"
    const val MAC_DOWNLOAD = "${DOWNLOAD}mac/scout"
    const val MAC_INTEL_DOWNLOAD = "${DOWNLOAD}mac/scout/intel"
    const val LINUX_DOWNLOAD = "${DOWNLOAD}linux/scout"

    // Mac ships two disk images, so the Mac route needs the chip. Android,
    // Windows and Linux each ship one artifact, so their routes take no arch.
    fun storeUrl(os: String, arch: String = ""): String = when (os) {
        "android" -> PLAY
        "windows" -> WINDOWS_DOWNLOAD
        "linux" -> LINUX_DOWNLOAD
        "macos" -> if (arch == "x86_64" || arch == "amd64") {
            MAC_INTEL_DOWNLOAD
        } else {
            // An empty or unrecognised arch, including the default, gets the non-Intel image.
            MAC_DOWNLOAD
        }
        else -> "$BRADANIA/"
    }

    // The destination the Get action opens: the manifest url when it may be
    // opened, otherwise the store fallback. A sideloaded Android build is
    // never sent to the store; it gets the web APK instead.
    fun target(url: String?, os: String, sideload: Boolean, arch: String = ""): String {
        val primary = url?.takeIf { opens(it, os, sideload) } ?: storeUrl(os, arch)

        // This also replaces a Play link the manifest supplied and opens() accepted, so a
        // sideloaded build still ends at the web APK.
        return if (sideload && isPlay(primary)) {
            ANDROID_DOWNLOAD
        } else {
            primary
        }
    }

    // Only allowlisted destinations may ever be opened from a manifest. On
    // Android the Play link is accepted, and a sideloaded build also accepts
    // the vendor's https site; elsewhere only the vendor's https site is.
    fun opens(url: String, os: String, sideload: Boolean): Boolean =
        if (os == "android") {
            isPlay(url) || (sideload && isHttpsOn(url, "vendor.example"))
        } else {
            isHttpsOn(url, "vendor.example")
        }

    // Either Play shape: a market: URI or the https store page.
    private fun isPlay(url: String): Boolean {
        val parsed = parse(url) ?: return false
        // The scheme is checked first because a market: URI has no host to match.
        return parsed.scheme.equals("market", ignoreCase = true) || isHttpsOn(url, "play.google.com")
    }

    // https / exact host / no userinfo / default port. The host is checked
    // exactly, not by suffix: `vendor.example.evil.example` must fail, as
    // must `user@vendor.example` and `vendor.example:443`.
    private fun isHttpsOn(url: String, host: String): Boolean {
        val parsed = parse(url) ?: return false
        // An explicit port makes port non -1, so even a redundant :443 is rejected. An opaque URI
        // such as market: has a null host, which fails this host check.
        return parsed.scheme.equals("https", ignoreCase = true) &&
            parsed.rawUserInfo == null &&
            parsed.port == -1 &&
            parsed.host.equals(host, ignoreCase = true)
    }

    // A manifest is server data: a garbage url disables the link instead of
    // throwing.
    private fun parse(url: String): URI? =
        if (url.any { it.isWhitespace() }) {
            null
        } else {
            try {
                URI(url)
            } catch (_: Throwable) {
                null
            }
        }

    // Fetches the update manifest. Offline (an IOException) or a non-200
    // yields null.
    fun source(http: Http, endpoint: String, client: ClientInfo): suspend () -> String? = {
        try {
            val response = http.send(
                "GET",
                endpoint,
                mapOf(
                    "Accept" to "application/json",
                    "X-Bradania-Client" to client.header,
                ),
            )
            // Any status other than exactly 200 yields null, including other 2xx codes.
            if (response?.status == 200) response.body.decodeToString() else null
        } catch (_: IOException) {
            null
        }
    }
}
