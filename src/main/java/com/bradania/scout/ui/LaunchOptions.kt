/*
 * Holds launch flags and an optional scene; every field defaults to off or null.
 */
package com.bradania.scout.ui

data class LaunchOptions(
    val reset: Boolean = false,
    val demo: Boolean = false,
    val fixture: Boolean = false,
    val skipWelcome: Boolean = false,
    val scene: StoreScene? = null,
) {
    companion object {
        /**
         * Equals any all-default instance, since data-class equality compares fields.
         */
        val NONE = LaunchOptions()
    }
}
