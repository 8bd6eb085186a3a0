package com.bradania.scout.core

/** Trims spaces and control characters (everything up to U+0020) from both ends, as Java's `String.trim`. */
fun String.trimSpaces(): String = trim { it <= ' ' }

/** Trims every kind of white space from both ends, no-break and other Unicode spaces included. */
fun String.trimWhite(): String = trim { it.isWhitespace() || it <= ' ' }
