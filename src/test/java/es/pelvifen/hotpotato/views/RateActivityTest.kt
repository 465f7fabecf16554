/*
 * Checks the rate screen. Its store button opens a market link for the app's package, or shows a
 * toast when no activity can take the link. Back finishes the screen.
 */
package es.pelvifen.hotpotato.views

import android.content.Intent
import android.widget.ImageView
import es.pelvifen.hotpotato.Device
import es.pelvifen.hotpotato.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateActivityTest {

    private fun launch(): RateActivity = Robolectric.buildActivity(RateActivity::class.java).setup().get()

    @Test
    fun storeButtonOpensTheStoreOrToastsAndBackFinishes() {
        val screen = launch()
        screen.findViewById<ImageView>(R.id.go_to_store_button).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=es.pelvifen.hotpotato", started.data.toString())
        val noStore = launch()
        // With checkActivities(true), Robolectric fails to start an intent that no registered
        // activity handles, as on a device without a store.
        shadowOf(noStore.application).checkActivities(true)
        noStore.findViewById<ImageView>(R.id.go_to_store_button).performClick()
        // Nothing was started; the failure ended in the cant_open_store toast instead.
        assertNull(shadowOf(noStore).nextStartedActivity)
        assertEquals(noStore.getString(R.string.cant_open_store), ShadowToast.getTextOfLatestToast())
        Device.back(screen)
        assertTrue(screen.isFinishing)
    }
}
