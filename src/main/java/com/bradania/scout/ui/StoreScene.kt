package com.bradania.scout.ui

/**
 * The addressable screens of the app, each known by its [id].
 */
enum class StoreScene(val id: String) {
    TODAY("today"),
    SORTED("sorted"),
    DONE("done"),
    LATER("later"),
    ABOUT("about");

    /**
     * Ids match exactly and case-sensitively; null never matches any scene.
     */
    companion object {
        /** The scene with this [id]; null for anything unknown. */
        fun of(id: String?): StoreScene? = entries.firstOrNull { it.id == id }
    }
}
