/*
 * Drives the settings screen through Robolectric and reads the saved choices straight from the
 * shared preferences file. launch seeds the first-time settings and then builds the screen, so a
 * test starts from the defaults and a second launch shows what the first one saved. The tests
 * cover the default checks, how the unit groups and the preset buttons follow each other, and the
 * sound and vibration switches.
 */
package es.pelvifen.hotpotato.views

import android.widget.CompoundButton
import es.pelvifen.hotpotato.Device
import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AjustesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val ajustes get() = context.getSharedPreferences(Preferences.PREFERENCES, 0)

    private fun launch(): Ajustes {
        Preferences.setFirstTimeSettings(context) // as the start screen does; keeps saved choices
        return Robolectric.buildActivity(Ajustes::class.java).setup().get()
    }

    private fun Ajustes.box(id: Int) = findViewById<CompoundButton>(id)

    @Test
    fun defaultsAreCheckedAndBackFinishes() {
        val screen = launch()
        for (id in listOf(R.id.radio0, R.id.radio10, R.id.radio20, R.id.radio30, R.id.radio40, R.id.sonido, R.id.vibracion)) {
            assertTrue(screen.resources.getResourceEntryName(id), screen.box(id).isChecked)
        }
        Device.back(screen)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unitChoicesAreSavedAndShownAgain() {
        // Clicking radio11 must save longitudSI as false and unidades as personalizada.
        launch().box(R.id.radio11).performClick()
        assertFalse(ajustes.getBoolean("longitudSI", true))
        assertEquals("personalizada", ajustes.getString("unidades", null))
        val screen = launch()
        // A new screen shows the saved state with both radio1 and radio11 checked.
        assertTrue(screen.box(R.id.radio1).isChecked && screen.box(R.id.radio11).isChecked)
        // Going back to radio10 sets unidades to internacional again and checks the radio0 preset.
        screen.box(R.id.radio10).performClick()
        assertEquals("internacional", ajustes.getString("unidades", null))
        assertTrue(screen.box(R.id.radio0).isChecked)
        // Two more changes in other groups leave the radio1 preset checked.
        screen.box(R.id.radio21).performClick()
        screen.box(R.id.radio31).performClick()
        assertTrue(screen.box(R.id.radio1).isChecked)
        // Clicking radio0 must set all four SI flags back to true.
        screen.box(R.id.radio0).performClick()
        for (key in listOf("longitudSI", "pesoSI", "volumenSI", "temperaturaSI")) {
            assertTrue(key, ajustes.getBoolean(key, false))
        }
    }

    @Test
    fun soundAndVibrationCanBeTurnedOff() {
        val screen = launch()
        screen.box(R.id.sonido).performClick()
        screen.box(R.id.vibracion).performClick()
        assertFalse(ajustes.getBoolean("sonido", true) || ajustes.getBoolean("vibracion", true))
        val again = launch()
        assertFalse(again.box(R.id.sonido).isChecked || again.box(R.id.vibracion).isChecked)
    }
}
