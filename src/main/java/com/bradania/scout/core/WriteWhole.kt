/*
 * Replaces a file's whole contents by writing a temporary sibling file and moving it into place
 * atomically; FolderFamilyFiles and AppMarker both write through this function.
 */
package com.bradania.scout.core

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Replaces the whole of [file] with [text], creating its folder: the text goes to a temporary file
 * beside it, which is then renamed over [file], so a reader never sees half a file.
 */
fun writeWhole(file: File, text: String) {
    // absoluteFile makes sure a bare relative name still has a parent folder to create and to
    // write the temporary file into.
    val folder = file.absoluteFile.parentFile
    folder.mkdirs()
    // The temporary file is made in the target's own folder, because an atomic move needs the
    // source and the target on the same file system.
    val temporary = File.createTempFile(file.name, ".tmp", folder)
    try {
        temporary.writeText(text)
        Files.move(
            temporary.toPath(),
            file.toPath(),
            StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE,
        )
    } finally {
        // After a successful move the temporary path no longer exists, so this delete matters only
        // when the write or the move failed. Any exception still propagates to the caller.
        temporary.delete()
    }
}
