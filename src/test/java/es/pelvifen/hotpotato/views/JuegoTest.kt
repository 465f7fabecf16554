/*
 * Plays the game screen by advancing the main looper clock by hand. start waits for the countdown;
 * the tests then load question 1, step the answer digits and check the hint, the sounds, the
 * explosion, the vibration, the pause dialog and the return to the menu. setUp's Device.prepare
 * links the data folder and collects the sounds the game plays. Settings changes are committed to
 * the same preferences the game reads.
 */
package es.pelvifen.hotpotato.views

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import es.pelvifen.hotpotato.Device
import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.LocalDataBaseHelper
import es.pelvifen.hotpotato.utils.Preferences
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class JuegoTest {
    private lateinit var played: MutableList<DataSource>
    private val settings = RuntimeEnvironment.getApplication().getSharedPreferences(Preferences.PREFERENCES, 0)

    @Before
    fun setUp() {
        played = Device.prepare()
    }

    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun idleUntil(done: () -> Boolean) {
        // Polls up to 2000 times in 100 ms steps, so it waits at most 200 s of looper time before
        // the final assert fails.
        repeat(2000) { if (!done()) idle(100) }
        assertTrue(done())
    }

    /** Starts a game and waits for its 3-2-1 countdown. */
    private fun start(): Juego = Robolectric.buildActivity(Juego::class.java).setup().get().also { game ->
        idleUntil { game.tiempoempezado }
    }

    private fun Juego.vibration() = shadowOf(getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).pattern

    private fun Juego.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Juego.click(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick() }
    private fun Juego.back() = Device.back(this)
    private fun Juego.started() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun aRoundAsksChecksAndMovesOn() {
        val game = start()
        val asked = game.text(R.id.pregunta)
        // The first question may be any shipped one, so it only has to start with one of the 12
        // pregunta_EN texts.
        val texts = (1..12).map { LocalDataBaseHelper.readEntry(it, "Questions", Device.columns, game)[4]!! }
        assertTrue(asked, texts.any { asked.startsWith(it) })

        // Question 1's metric answer is 330, and the digits start at 0000.
        game.leerBD(1)
        assertEquals("How tall is the Eiffel Tower?\n(metres)", game.text(R.id.pregunta))
        assertEquals("Marie", game.text(R.id.user_name))
        // Stepping the thousands digit down from 0 wraps to 9. That gives 9000, which is above
        // 330, so the hint says lower.
        game.click(R.id.abajomillares)
        assertEquals("9", game.text(R.id.millares))
        assertEquals(game.getString(R.string.menor), game.text(R.id.mayoromenor))
        // Up on the thousands wraps 9 back to 0, and the other steps build 0310, which is below
        // 330, so the hint says higher. Two more tens steps reach 0330, which is correct.
        game.click(R.id.arribamillares, R.id.arribacentenas, R.id.arribacentenas, R.id.arribacentenas, R.id.arribadecenas)
        assertEquals("0310", listOf(R.id.millares, R.id.centenas, R.id.decenas, R.id.unidades).joinToString("") { game.text(it) })
        assertEquals(game.getString(R.string.mayor), game.text(R.id.mayoromenor))
        game.click(R.id.arribadecenas, R.id.arribadecenas)
        assertEquals(game.getString(R.string.correcto), game.text(R.id.mayoromenor))
        // The correct-answer sound was requested from the media player.
        assertTrue(played.contains(Device.sound(R.raw.acierto)))

        // About a second later the hint resets and a next question is shown.
        idle(1100)
        assertEquals(game.getString(R.string.mayormenor), game.text(R.id.mayoromenor))
        assertTrue(game.text(R.id.pregunta).isNotEmpty())
    }

    @Test
    fun theUnitSettingChoosesTheAnswer() {
        val game = start()
        // With longitudSI false, the same question uses the imperial answer and unit: 1083 feet.
        settings.edit().putBoolean("longitudSI", false).commit()
        game.leerBD(1)
        assertEquals("How tall is the Eiffel Tower?\n(feet)", game.text(R.id.pregunta))
        assertEquals(1083, game.respuesta)
    }

    @Test
    fun theEndExplodesVibratesAndGoesBackToTheMenu() {
        val game = start()
        // Runs the looper until the time is up.
        idleUntil { game.explotado }
        // The potato now shows a drawable whose resource name starts with boom.
        val boom = shadowOf(game.findViewById<ImageView>(R.id.patata).drawable).createdFromResId
        assertTrue(game.resources.getResourceEntryName(boom).startsWith("boom"))
        // The pattern is no delay, then one second of vibration.
        assertArrayEquals(longArrayOf(0, 1000), game.vibration())
        // After 1.5 s the end text is shown but the end image is still hidden. It appears within
        // 2.5 s more, and tapping it opens the menu.
        idle(1500)
        assertEquals(game.getString(R.string.finaltiempo), game.text(R.id.pregunta))
        assertEquals(View.INVISIBLE, game.findViewById<View>(R.id.end_game_image).visibility)
        idle(2500)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.end_game_image).visibility)
        game.click(R.id.end_game_image)
        assertEquals(InicioActivity::class.java.name, game.started())

        // mostrarpub goes 1, 2 and then 0 over three calls to finaltiempo, so it counts up in a
        // cycle of three.
        assertEquals(1, settings.getInt("mostrarpub", -1))
        game.finaltiempo()
        assertEquals(2, settings.getInt("mostrarpub", -1))
        game.finaltiempo()
        assertEquals(0, settings.getInt("mostrarpub", -1))
    }

    @Test
    fun noVibrationWhenItIsOff() {
        settings.edit().putBoolean("vibracion", false).commit()
        val game = start()
        game.finaltiempo()
        // With vibration off, no pattern is ever set.
        assertNull(game.vibration())
    }

    @Test
    fun pauseContinuesAndExits() {
        val game = start()
        idle(1000)
        // Back during play opens the pause dialog. While the dialog shows, the remaining time
        // stays frozen for 5 s.
        game.back()
        val pausa = ShadowDialog.getLatestDialog()
        assertTrue(pausa.isShowing)
        val left = game.restante
        idle(5000)
        assertEquals(left, game.restante)
        // After continuing, one second of looper time takes about 1000 ms off the clock; 800 to
        // 1200 is allowed.
        pausa.findViewById<View>(R.id.continuar).performClick()
        assertFalse(pausa.isShowing)
        idle(1000)
        assertTrue(game.restante in left - 1200..left - 800)

        // A second back and then salir leave for the menu and finish the game.
        game.back()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.salir).performClick()
        assertEquals(InicioActivity::class.java.name, game.started())
        assertTrue(game.isFinishing)
    }

    @Test
    fun backBeforeTheCountdownEndsGoesToTheMenu() {
        // Without setup's later steps and with no idling, the countdown has not ended, so back
        // goes straight to the menu and opens no pause dialog.
        val game = Robolectric.buildActivity(Juego::class.java).create().start().resume().get()
        game.back()
        assertEquals(InicioActivity::class.java.name, game.started())
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
