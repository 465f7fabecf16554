/*
 * Sets up the device side of the tests. prepare makes the app's fixed data path a link to
 * Robolectric's data folder and records every source the media player opens. sound names the
 * source a raw resource plays from, and back presses the back key on an activity.
 */
package es.pelvifen.hotpotato

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.nio.file.Files
import java.nio.file.Paths

/** The phone's part: links the app's data folder as a phone has it (tests run as root), records the sounds. */
object Device {
    val columns = arrayOf("resp_si", "unit_si", "resp_imp", "unit_imp", "pregunta_EN", "user_name")

    fun back(activity: Activity) =
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    fun prepare(): MutableList<DataSource> {
        val context: Context = RuntimeEnvironment.getApplication()
        val link = Paths.get("/data/data/es.pelvifen.hotpotato")
        Files.createDirectories(link.parent)
        // createSymbolicLink fails if the path already exists, so a link left by an earlier test
        // is removed first.
        Files.deleteIfExists(link)
        Files.createSymbolicLink(link, context.dataDir.toPath())
        val played = mutableListOf<DataSource>()
        // Every source opened is added to the returned list and reported as 300 ms long.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(300, 0) }
        return played
    }

    fun sound(resource: Int): DataSource = DataSource.toDataSource("android.resource://es.pelvifen.hotpotato/$resource")
}
