/*
 * Collects a user-written question, answer and optional name, and pushes them as a UserQuestion
 * record under the user_requests node of the Firebase Realtime Database. The no-argument overload
 * validates the fields and updates the screen; the three-argument overload only builds and writes
 * the record. When a required field is empty, nothing is sent, and that field's hint flashes a
 * warning colour.
 */
package es.pelvifen.hotpotato.views

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.firebase.database.FirebaseDatabase

import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.model.UserQuestion
import es.pelvifen.hotpotato.utils.Analytics
import es.pelvifen.hotpotato.utils.ViewsFont.KomikaTextView

import java.util.Calendar

class SendQuestionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.send_question)

        val sendQuestion = findViewById<ImageView>(R.id.send_question_button)
        sendQuestion.setOnClickListener { uploadQuestionToFirebase() }
    }

    fun uploadQuestionToFirebase() {
        // Only question and answer are required, and name is sent as typed, even if empty. For
        // example, question "X" with an empty answer takes the else branch and uploads nothing.
        if (findViewById<EditText>(R.id.question_editText).text.toString().length > 0 && findViewById<EditText>(R.id.answer_editText).text.toString().length > 0) {
            val question = findViewById<EditText>(R.id.question_editText).text.toString()
            val answer = findViewById<EditText>(R.id.answer_editText).text.toString()
            val name = findViewById<EditText>(R.id.name_editText).text.toString()
            // The write is not awaited, so the thank-you text appears right after the call,
            // whatever the upload's outcome.
            uploadQuestionToFirebase(question, answer, name)

            val layout = findViewById<LinearLayout>(R.id.boxes_layout)
            // INVISIBLE rather than GONE keeps the boxes' space in the layout, so the surrounding
            // views do not shift.
            layout.visibility = View.INVISIBLE

            val text = findViewById<KomikaTextView>(R.id.send_text)
            text.text = resources.getString(R.string.send_question_thanks)

            Analytics.sendEvent(this, "question_sent")
        } else {
            // Each field is checked on its own, so both hints flash when both fields are empty.
            if (findViewById<EditText>(R.id.question_editText).text.toString().length == 0) {
                findViewById<EditText>(R.id.question_editText).setHintTextColor(resources.getColor(R.color.edit_text_empty))
                // Handler() binds to the main looper here because this runs from a click listener.
                // After 900 ms the hint goes back to the standard light hint colour.
                Handler().postDelayed({
                    findViewById<EditText>(R.id.question_editText)
                            .setHintTextColor(resources.getColor(R.color.abc_hint_foreground_material_light))
                }, 900)
            }
            if (findViewById<EditText>(R.id.answer_editText).text.toString().length == 0) {
                findViewById<EditText>(R.id.answer_editText).setHintTextColor(resources.getColor(R.color.edit_text_empty))
                Handler().postDelayed({
                    findViewById<EditText>(R.id.answer_editText)
                            .setHintTextColor(resources.getColor(R.color.abc_hint_foreground_material_light))
                }, 900)
            }
        }
    }

    fun uploadQuestionToFirebase(question: String, answer: String, name: String) {
        val database = FirebaseDatabase.getInstance()
        val calendar = Calendar.getInstance()
        // Date.toString gives text in the device's default time zone, and it is stored as a plain
        // string rather than a timestamp.
        val date = calendar.time.toString()

        val userQuestion = UserQuestion(question, answer, name, date)
        val ref = database.getReference("user_requests")

        // push() creates a child with a new generated unique key, so every submission becomes a
        // separate record instead of overwriting an earlier one.
        ref.push().setValue(userQuestion)
    }

    /**
     * Finish activity when Back button is pressed
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        // Keys other than Back fall through to the default handling.
        return super.onKeyDown(keyCode, event)
    }
}
