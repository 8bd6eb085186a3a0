package com.bradania.scout.core

/** The family's shared files: the reader apps' catalogues and the files the apps leave for each other. */
interface FamilyFiles {
    /** The catalogue text of [edition], or null when there is none. */
    fun catalogue(edition: String): String?

    /** The text of the shared file [name], or null when it is absent. */
    fun read(name: String): String?

    /** Replaces the shared file [name] with [text]. */
    fun write(name: String, text: String)
}
