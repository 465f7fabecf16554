/*
 * Holds one question row: an answer and unit in two forms, the question text in six languages, and
 * the optional name and country of the submitting user.
 */
package es.pelvifen.hotpotato.model

class QuestionData(
    val indice: Int,
    val resp_si: String,
    val unit_si: String,
    val resp_imp: String,
    val unit_imp: String,
    val pregunta_EN: String,
    val pregunta_ES: String,
    val pregunta_FR: String,
    val pregunta_DE: String,
    val pregunta_IT: String,
    val pregunta_PT: String,
    val user_name: String?,
    val user_country: String?
)
