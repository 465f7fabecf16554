/*
 * Activity that shows the how-to-play layout without a title bar and closes itself when the back
 * key is pressed.
 */
package es.pelvifen.hotpotato.views

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window

import es.pelvifen.hotpotato.R

class ComoJugar : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.comojugar)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true for back marks the event as consumed, so no further back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
