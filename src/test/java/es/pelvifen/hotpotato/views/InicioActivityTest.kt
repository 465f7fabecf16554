/*
 * Starts the start screen as the launcher would and checks the defaults it writes, which screen
 * each button opens and that back closes it.
 */
package es.pelvifen.hotpotato.views

import android.content.Intent
import android.widget.ImageView
import es.pelvifen.hotpotato.Device
import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InicioActivityTest {

    private fun launch(): InicioActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return Robolectric.buildActivity(InicioActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstRunWritesTheDefaultSettings() {
        // A fresh run must leave unidades as internacional and every SI, sound and vibration flag
        // true.
        val ajustes = launch().getSharedPreferences(Preferences.PREFERENCES, 0)
        assertEquals("internacional", ajustes.getString("unidades", null))
        for (key in listOf("longitudSI", "pesoSI", "volumenSI", "temperaturaSI", "sonido", "vibracion")) {
            assertTrue(key, ajustes.getBoolean(key, false))
        }
    }

    @Test
    fun eachButtonStartsItsScreen() {
        val screens = mapOf(
            R.id.ajustes to Ajustes::class.java, R.id.comojugar to ComoJugar::class.java,
            R.id.rate_app to RateActivity::class.java, R.id.send_question to SendQuestionActivity::class.java)
        val menu = launch()
        for ((button, screen) in screens) {
            menu.findViewById<ImageView>(button).performClick()
            // nextStartedActivity takes the intent off the queue, so each button is checked
            // against its own intent only.
            assertEquals(screen.name, shadowOf(menu).nextStartedActivity.component!!.className)
        }
        // Opening these four screens leaves the menu running.
        assertTrue(!menu.isFinishing)
        // The two game buttons start Juego and also finish the menu, so each one needs a fresh
        // menu.
        for (button in listOf(R.id.boom, R.id.empezar)) {
            val game = launch()
            game.findViewById<ImageView>(button).performClick()
            assertEquals(Juego::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
            assertTrue(game.isFinishing)
        }
    }

    @Test
    fun backClosesTheMenu() {
        val menu = launch()
        Device.back(menu)
        assertTrue(menu.isFinishing)
    }
}
