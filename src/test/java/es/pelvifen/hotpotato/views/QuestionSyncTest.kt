package es.pelvifen.hotpotato.views

import com.google.firebase.database.FirebaseDatabase
import es.pelvifen.hotpotato.Device
import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.LocalDataBaseHelper
import es.pelvifen.hotpotato.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The start screen fetches new questions; 12 are shipped. */
@RunWith(RobolectricTestRunner::class)
class QuestionSyncTest {
    private val context = RuntimeEnvironment.getApplication()
    private val settings = context.getSharedPreferences(Preferences.PREFERENCES, 0)
    private val database = FirebaseDatabase.getInstance()

    @Before
    fun setUp() {
        Device.prepare()
        // The tree belongs to one shared instance that outlives a test, so both nodes are emptied
        // first.
        database.getReference("online_database_index").setValue(null)
        database.getReference("questions_to_add").setValue(null)
    }

    private fun index(first: Long, last: Long) =
        database.getReference("online_database_index").setValue(mapOf("first_index" to first, "last_index" to last))

    private fun question(indice: Long, answer: String? = "42", name: String? = "Ana", country: String? = "ES") = mapOf(
        "indice" to indice, "resp_si" to answer, "unit_si" to "kg", "resp_imp" to "93", "unit_imp" to "lb",
        "pregunta_EN" to "Question $indice", "pregunta_ES" to "Pregunta", "pregunta_FR" to "Question",
        "pregunta_DE" to "Frage", "pregunta_IT" to "Domanda", "pregunta_PT" to "Pergunta",
        "user_name" to name, "user_country" to country)

    /** Starts the menu with the given last check date (0: first run). */
    private fun launch(lastDate: Long) {
        settings.edit().putLong("last_date", lastDate).commit()
        // Clears earlier toasts, so the count and the latest text belong to this launch.
        ShadowToast.reset()
        Robolectric.buildActivity(InicioActivity::class.java).setup()
    }

    private fun count() = LocalDataBaseHelper.getEntriesCount("Questions", context)

    @Test
    fun newQuestionsAreStored() {
        // With index 1 to 14 and two questions online, both are added after the 12 shipped ones, a
        // toast says so and the check date moves on from 1.
        index(1, 14)
        database.getReference("questions_to_add").setValue(mapOf("question_13" to question(13), "question_14" to question(14)))
        launch(1)
        assertEquals(14, count())
        assertEquals("Question 14", LocalDataBaseHelper.readEntry(14, "Questions", Device.columns, context)[4])
        assertEquals(context.getString(R.string.new_questions_added), ShadowToast.getTextOfLatestToast())
        assertTrue(settings.getLong("last_date", 0) > 1)
    }

    @Test
    fun anEntryThatLacksAnAnswerIsSkippedButOneWithoutUserIsStored() {
        index(1, 14)
        // question_13 lacks resp_si, so it is skipped and row 13 reads as nulls. question_14 has
        // no user but is still stored. The count is 13, yet question 14 is read at index 14, so
        // rows are found by indice and not by position.
        database.getReference("questions_to_add").setValue(mapOf("question_13" to question(13, answer = null),
            "question_14" to question(14, name = null, country = null)))
        launch(1)
        assertEquals(13, count())
        assertNull(LocalDataBaseHelper.readEntry(13, "Questions", Device.columns, context)[0])
        val stored = LocalDataBaseHelper.readEntry(14, "Questions", Device.columns, context)
        assertEquals("Question 14", stored[4])
        assertNull(stored[5])
    }

    @Test
    fun aMissingRangeAsksForAnUpdateButNotOnTheFirstRun() {
        // An index starting at 14 leaves a gap after question 12. Nothing is stored and an update
        // toast shows, but the date is still saved.
        index(14, 20)
        launch(1)
        assertEquals(context.getString(R.string.app_update_needed), ShadowToast.getTextOfLatestToast())
        assertEquals(12, count())
        assertTrue(settings.getLong("last_date", 0) > 1)
        // With last date 0 the same gap shows no toast, yet a date is saved.
        launch(0)
        assertEquals(0, ShadowToast.shownToastCount())
        assertTrue(settings.getLong("last_date", 0) > 0)
    }

    @Test
    fun upToDateSavesTheDateOnly() {
        // An index ending at 12 means nothing is new: no toast and no rows, only the date.
        index(1, 12)
        launch(1)
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(12, count())
        assertTrue(settings.getLong("last_date", 0) > 1)
    }

    @Test
    fun noIndexOrARecentCheckChangesNothing() {
        // With no index at all, the date stays at 1.
        launch(1)
        assertEquals(1, settings.getLong("last_date", 0))
        index(14, 20)
        // 86400000 ms is one day. A check that recent skips the gap entirely and keeps its date.
        val recent = System.currentTimeMillis() - 86400000
        launch(recent)
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(recent, settings.getLong("last_date", 0))
    }
}
