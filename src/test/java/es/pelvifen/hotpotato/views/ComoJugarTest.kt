/*
 * Opens the how-to-play screen and checks that its instructions text is shown somewhere under the
 * content view, and that back finishes the screen.
 */
package es.pelvifen.hotpotato.views

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import es.pelvifen.hotpotato.Device
import es.pelvifen.hotpotato.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComoJugarTest {

    /**
     * Walks the views depth first and collects the text of every TextView, including subclasses
     * such as buttons; leaf views of other kinds add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsTheInstructionsAndBackFinishes() {
        val screen = Robolectric.buildActivity(ComoJugar::class.java).setup().get()
        val content = screen.findViewById<View>(android.R.id.content)
        assertTrue(screen.getString(R.string.instrucciones) in texts(content))
        Device.back(screen)
        assertTrue(screen.isFinishing)
    }
}
