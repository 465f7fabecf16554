/*
 * Logs a Firebase Analytics SELECT_CONTENT event with the given string as its content type; each
 * call fetches the instance for the context and stores it in mFirebaseAnalytics before logging.
 */
package es.pelvifen.hotpotato.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    fun sendEvent(context: Context, event: String) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event)
        mFirebaseAnalytics!!.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }
}
