package es.pelvifen.hotpotato

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Does the device's part for tests that use the question database: on a phone the app's data folder is
 * /data/data/es.pelvifen.hotpotato, where LocalDataBaseHelper copies the database, while Robolectric gives
 * each test a new folder. Tests run as root, one at a time. Also gives every sound a short length, and
 * returns the list of the sounds played; presses back; names the columns that the game reads.
 */
object Device {
    val columns = arrayOf("resp_si", "unit_si", "resp_imp", "unit_imp", "pregunta_EN", "user_name")

    fun back(activity: Activity) =
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    fun prepare(): MutableList<DataSource> {
        val context: Context = RuntimeEnvironment.getApplication()
        val link = Paths.get("/data/data/es.pelvifen.hotpotato")
        Files.createDirectories(link.parent)
        Files.deleteIfExists(link)
        Files.createSymbolicLink(link, context.dataDir.toPath())
        val played = mutableListOf<DataSource>()
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(300, 0) }
        return played
    }

    fun sound(resource: Int): DataSource = DataSource.toDataSource("android.resource://es.pelvifen.hotpotato/$resource")
}
