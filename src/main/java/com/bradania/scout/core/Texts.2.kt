package com.bradania.scout.core

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadOnlyProperty
import kotlinx.serialization.json.Json

class Texts private constructor(private val table: Table) {

    companion object {
        /**
         * Each delegated property looks up its text by the property it backs.
         */
        private val text: ReadOnlyProperty<Texts, String> =
            ReadOnlyProperty { texts, property -> readText(texts, property) }

        private val tables = ConcurrentHashMap<AppLanguage, Table>()

        private val json: Json = Json { configureJson(this) }

        /**
         * Built on first use; Kotlin's default lazy is synchronized, so EN is created only once.
         */
        val EN: Texts by lazy { of(AppLanguage.EN) }

        val JA: Texts by lazy { of(AppLanguage.JA) }
    }
}
