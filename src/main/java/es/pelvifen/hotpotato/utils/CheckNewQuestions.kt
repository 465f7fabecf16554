/*
 * Brings new questions from Firebase Realtime Database into the local Questions table.
 * checkForNewQuestions reads the online index once and compares it with the local row count.
 * Depending on the result, it reports through CheckUpdatesResult or calls
 * getQuestionsFromFirebase, which reads questions_to_add once and passes the snapshot to
 * parseData. parseData collects consecutive question_N children, starting after the local count,
 * and saves them. Every outcome reaches the caller asynchronously through the nullable listener,
 * while a null snapshot or a cancelled read reports nothing.
 */
package es.pelvifen.hotpotato.utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import es.pelvifen.hotpotato.model.QuestionData

class CheckNewQuestions(val mListener: CheckUpdatesResult?) {

    fun checkForNewQuestions(cont: Context){

        val indexReference = FirebaseDatabase.getInstance().getReference("online_database_index")

        indexReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // An absent index node ends the check without calling any listener method.
                if (dataSnapshot.value != null) {

                    // This is the first id still missing locally: the row count plus one, so 120
                    // stored rows give 121.
                    val localLastId = LocalDataBaseHelper.getEntriesCount("Questions", cont) + 1
                    // Realtime Database returns whole numbers as Long, which is why both bounds
                    // are cast to Long.
                    val firstFirebaseId = dataSnapshot.child("first_index").value as Long
                    val lastFirebaseId = dataSnapshot.child("last_index").value as Long

                    // With first_index 100 and last_index 130: 50 local rows give 51, which is
                    // below 100, so needAppUpdate is called; 120 rows give 121, so questions are
                    // downloaded; 130 rows give 131, which is past 130, so noNeedUpdate(130) is
                    // called.
                    when {
                        (localLastId < firstFirebaseId) -> mListener?.needAppUpdate()
                        (lastFirebaseId >= localLastId) -> getQuestionsFromFirebase(cont, lastFirebaseId)
                        else -> mListener?.noNeedUpdate(lastFirebaseId.toInt())
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    fun getQuestionsFromFirebase(cont: Context, lastIndex: Long) {

        val questionsReference = FirebaseDatabase.getInstance().getReference("questions_to_add")

        questionsReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value != null) {
                    parseData(dataSnapshot, lastIndex, cont)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })
    }

    fun parseData(dataDownloaded: DataSnapshot, lastIndex: Long, context: Context) {
        // The start id is recomputed from the local table here rather than passed in from
        // checkForNewQuestions.
        var currentId = LocalDataBaseHelper.getEntriesCount("Questions", context) + 1
        val questionList : ArrayList<QuestionData> = ArrayList()
        var data = dataDownloaded.child("question_" + currentId)

        // The loop ends at the first missing question_N key or once currentId passes lastIndex.
        // With 120 local rows and lastIndex 125, it reads question_121 through question_125, so a
        // gap in the numbering ends the download early.
        while (data.exists() && lastIndex >= currentId) {
            if (data.exists()) {
                if (data.value != null) {
                    // A malformed entry is skipped. user_name and user_country may be null.
                    // currentId still advances, so later entries are read.
                    try {
                        val indice = data.child("indice").value as Long
                        val resp_si = data.child("resp_si").value as String
                        val unit_si = data.child("unit_si").value as String
                        val resp_imp = data.child("resp_imp").value as String
                        val unit_imp = data.child("unit_imp").value as String
                        val pregunta_EN = data.child("pregunta_EN").value as String
                        val pregunta_ES = data.child("pregunta_ES").value as String
                        val pregunta_FR = data.child("pregunta_FR").value as String
                        val pregunta_DE = data.child("pregunta_DE").value as String
                        val pregunta_IT = data.child("pregunta_IT").value as String
                        val pregunta_PT = data.child("pregunta_PT").value as String
                        val user_name = data.child("user_name").value as String?
                        val user_country = data.child("user_country").value as String?

                        questionList.add(QuestionData(
                            indice.toInt(), resp_si, unit_si, resp_imp, unit_imp, pregunta_EN, pregunta_ES,
                            pregunta_FR, pregunta_DE, pregunta_IT, pregunta_PT, user_name, user_country))

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            currentId += 1
            data = dataDownloaded.child("question_" + currentId)
        }

        // saveEntries returns false for an empty list, so the listener hears only when at least
        // one entry parsed. The index it reports is the indice field of the last parsed question,
        // not currentId.
        if (LocalDataBaseHelper.saveEntries("Questions", questionList, context)){
            mListener?.newQuestionsAdded(questionList[questionList.size - 1].indice)
        }
    }
}
