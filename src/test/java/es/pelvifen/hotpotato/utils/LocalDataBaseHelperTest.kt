/*
 * Checks the first use of the question store. An empty old database named Preguntas is made first.
 * Counting the questions must then remove it, record the deletion in the preferences and copy in
 * the 12 shipped questions, which readEntry reads back by index.
 */
package es.pelvifen.hotpotato.utils

import android.database.sqlite.SQLiteDatabase
import es.pelvifen.hotpotato.Device
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataBaseHelperTest {

    @Test
    fun firstUseDeletesTheOldDatabaseAndCopiesTheQuestions() {
        Device.prepare()
        val context = RuntimeEnvironment.getApplication()
        val old = context.getDatabasePath("Preguntas")
        old.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(old, null).close()

        assertEquals(12, LocalDataBaseHelper.getEntriesCount("Questions", context))
        assertFalse(old.exists())
        assertTrue(Preferences.getOldDataBaseDeleted(context))
        assertEquals("330", LocalDataBaseHelper.readEntry(1, "Questions", Device.columns, context)[0])
        // An index past the 12 rows gives one null for each of the six asked columns.
        assertArrayEquals(arrayOfNulls<String>(6), LocalDataBaseHelper.readEntry(99, "Questions", Device.columns, context))
    }
}
