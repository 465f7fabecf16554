package es.pelvifen.hotpotato.views

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import es.pelvifen.hotpotato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SendQuestionActivityTest {
    /**
     * The node the screen writes requests under.
     */
    private val requests = FirebaseDatabase.getInstance().getReference("user_requests")

    /**
     * The shared tree keeps data between tests, so the node is emptied first.
     */
    @Before
    fun setUp() = requests.setValue(null)

    private fun sent(): Map<*, *>? {
        var value: Any? = null
        requests.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { value = dataSnapshot.value }
            override fun onCancelled(databaseError: DatabaseError) {}
        })
        // Null when nothing was sent, because a removed node reads as null.
        return value as Map<*, *>?
    }

    private fun SendQuestionActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun aQuestionIsSentAndThanked() {
        val screen = Robolectric.buildActivity(SendQuestionActivity::class.java).setup().get()
        screen.type(R.id.question_editText, "How many steps has the Eiffel Tower?")
        screen.type(R.id.answer_editText, "1665")
        screen.findViewById<View>(R.id.send_question_button).performClick()

        // single() also proves that exactly one request was pushed.
        val request = sent()!!.values.single() as Map<*, *>
        assertEquals("How many steps has the Eiffel Tower?", request["user_question"])
        assertEquals("1665", request["user_answer"])
        // The name box was left blank, so it is sent as an empty string.
        assertEquals("", request["user_name"])
        assertTrue((request["date"] as String).isNotEmpty())
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.boxes_layout).visibility)
        assertEquals(screen.getString(R.string.send_question_thanks), screen.findViewById<TextView>(R.id.send_text).text.toString())
    }

    @Test
    fun anEmptyQuestionFlashesItsHintAndSendsNothing() {
        val screen = Robolectric.buildActivity(SendQuestionActivity::class.java).setup().get()
        screen.type(R.id.answer_editText, "1665")
        screen.findViewById<View>(R.id.send_question_button).performClick()

        assertNull(sent())
        val question = screen.findViewById<EditText>(R.id.question_editText)
        assertEquals(screen.resources.getColor(R.color.edit_text_empty), question.currentHintTextColor)
        // After 900 ms the hint is back to the usual colour.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS)
        assertEquals(screen.resources.getColor(R.color.abc_hint_foreground_material_light), question.currentHintTextColor)
    }
}
