/*
 * Carries a user-submitted question with its answer, author name and date; toMap copies the four
 * fields into a map keyed by their property names.
 */
package es.pelvifen.hotpotato.model

class UserQuestion(
    val user_question: String,
    val user_answer: String,
    val user_name: String,
    val date: String
) {
    fun toMap(): Map<String, Any> {
        val result = HashMap<String, Any>()
        result["user_question"] = user_question
        result["user_answer"] = user_answer
        result["user_name"] = user_name
        result["date"] = date

        return result
    }
}
