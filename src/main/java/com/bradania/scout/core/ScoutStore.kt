package com.bradania.scout.core

import java.io.File
import java.time.Instant

import kotlinx.serialization.json.Json

/**
 * Loads and saves the scout state file and derives the discover-scout.json
 * family file from it.
 *
 * @property stateFile The file the raw scout state is read from and written to.
 * @property family The family-file handle for publishing discover-scout.json,
 *   or null to write the raw state only.
 */
class ScoutStore(
    val stateFile: File,
    val family: FamilyFiles?,
) {
    /** Reads the state file, or a fresh empty state when absent or unreadable. */
    fun load(): ScoutState {
        val text = runCatching { stateFile.takeIf { it.isFile }?.readText() }.getOrNull()
            ?: return ScoutState()
        // A decode failure also yields an empty state, and the next save overwrites the unreadable
        // file with it.
        return runCatching { json.decodeFromString(ScoutState.serializer(), text) }.getOrDefault(ScoutState())
    }

    /** Writes the raw state, then publishes the derived discover-scout.json as a family file.
     *
     * Both steps are guarded so failures do not throw into the caller. The family
     * file is not rewritten when its content, ignoring `updatedAt`, is unchanged.
     *
     * @param state The state to persist.
     * @param library The mirrored library the family file is derived with.
     * @param now The moment stamped on the family file.
     */
    fun save(state: ScoutState, library: LibraryIndex, now: Instant) {
        // A failed state write is swallowed and does not stop the family file from being
        // published.
        runCatching { writeWhole(stateFile, json.encodeToString(ScoutState.serializer(), state)) }
        val fam = family ?: return
        runCatching {
            val candidateFile = DiscoverFile.make(state, library, now)
            // Compare ignoring updatedAt so an unchanged feed is not rewritten as a new version.
            val existing = fam.read(DiscoverFile.FILE_NAME)
            if (existing != null) {
                val existingParsed = runCatching { DiscoverFile.decode(existing) }.getOrNull()
                // Equality is on encoded text, so any formatting difference counts as a change; an
                // unparseable existing file is always rewritten.
                if (existingParsed != null && candidateFile.copy(updatedAt = existingParsed.updatedAt).encode() == existing) {
                    // runCatching is inline, so this returns from save itself.
                    return // no real change; keep the existing file and its updatedAt
                }
            }
            fam.write(DiscoverFile.FILE_NAME, candidateFile.encode())
        }
    }

    companion object {
        /**
         * Extra keys are skipped, so such a state file still loads instead of falling back to
         * empty.
         */
        private val json = Json { ignoreUnknownKeys = true }
    }
}
