/*
 * Checks how the platform's language tags choose a text table and Locale, and how missing texts
 * fall back.
 */
package com.bradania.scout

import com.bradania.scout.core.AppLanguage
import com.bradania.scout.core.Texts
import java.util.Locale
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class LanguageTest {
    @Test
    fun `Japanese where the system asks for it, English otherwise, the key where no table has the text`() {
        // fr-FR is skipped as unsupported, and ja-JP is chosen with its region kept, which gives
        // Locale.JAPAN.
        val ja = Texts.forLanguages(listOf("fr-FR", "ja-JP"))
        assertEquals(AppLanguage.JA, ja.language)
        assertEquals(Locale.JAPAN, ja.locale)
        assertTrue(ja.hasOwn("actionRead"))
        assertEquals("読む", ja.actionRead)
        assertEquals("あとで (4)", ja.laterButton(4))

        // With no supported tag, English is chosen.
        val fallback = Texts.forLanguages(listOf("fr-FR"))
        assertEquals(AppLanguage.EN, fallback.language)
        assertEquals("Cites A and B", fallback.whyTwo("A", "B"))
        assertEquals("Very disappointed", fallback.surveyAnswer(com.bradania.scout.core.SurveyAnswer.VERY_DISAPPOINTED))
        // A key that no table holds comes back as the key itself, for English here and for
        // Japanese below.
        assertEquals("moreTitle", fallback.moreTitle)
        assertEquals("noSuchText", Texts.JA.string("noSuchText"))
    }
}
