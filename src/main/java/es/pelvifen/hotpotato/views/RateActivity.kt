/*
 * Shows a rate screen whose single button sends a view intent for this app's Play Store listing.
 * An analytics event is logged only when the intent starts; if no app can handle it, a toast
 * appears instead.
 */
package es.pelvifen.hotpotato.views

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.widget.ImageView
import android.widget.Toast

import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.Analytics

class RateActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.rate_activity)

        val goToStore = findViewById<ImageView>(R.id.go_to_store_button)
        goToStore.setOnClickListener { lanzarGotoStore() }
    }

    /**
     * Open google play to rate app
     */
    fun lanzarGotoStore() {
        val uri = "market://details?id=es.pelvifen.hotpotato"
        // Check that Google Play is available
        try {
            val goToMarket = Intent(Intent.ACTION_VIEW)
            goToMarket.data = Uri.parse(uri)
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // market scheme, so the event below is sent only when a handler was found.
            startActivity(goToMarket)
            Analytics.sendEvent(this, "button_go_to_store_clicked")
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.cant_open_store), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Finish activity when Back button is pressed
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        // Keys other than Back get the default Activity handling.
        return super.onKeyDown(keyCode, event)
    }

}
