package com.bradania.scout.core

/**
 * The PMF four-bucket answer set. [wire] is the stable value recorded for each answer.
 */
enum class SurveyAnswer(val wire: String) {
    /**
     * Changing a wire string makes new answers differ from earlier recorded ones.
     */
    VERY_DISAPPOINTED("veryDisappointed"),
    SOMEWHAT_DISAPPOINTED("somewhatDisappointed"),
    NOT_DISAPPOINTED("notDisappointed"),
    NO_LONGER_USE("noLongerUse"),
}
