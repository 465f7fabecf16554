/*
 * Callbacks through which CheckNewQuestions reports whether an app update, a download or nothing
 * was needed.
 */
package es.pelvifen.hotpotato.utils

interface CheckUpdatesResult {
    fun needAppUpdate()
    fun newQuestionsAdded(questionIndex: Int)
    fun noNeedUpdate(lastIndex: Int)
}
