/*
 * Declares the string key/value storage that Platform exposes as prefs.
 */
package com.bradania.scout.ui

/** Key/value string persistence. */
interface Prefs {
    /**
     * The result is nullable, and putString also accepts a null value.
     */
    fun string(key: String): String?
    fun putString(key: String, value: String?)
}
