package es.pelvifen.hotpotato.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.Analytics
import es.pelvifen.hotpotato.utils.CheckNewQuestions
import es.pelvifen.hotpotato.utils.CheckUpdatesResult
import es.pelvifen.hotpotato.utils.Preferences

import io.fabric.sdk.android.Fabric

class InicioActivity : Activity(), CheckUpdatesResult {
    var firstTime: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_inicio)

        // cargar anuncio
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)

        //Cargar preferencias por defecto la primera vez
        Preferences.setFirstTimeSettings(this)


        // Establecer listeners
        findViewById<ImageView>(R.id.boom).setOnClickListener { lanzarNuevaPartida() }
        findViewById<ImageView>(R.id.empezar).setOnClickListener { lanzarNuevaPartida() }
        findViewById<ImageView>(R.id.ajustes).setOnClickListener { lanzarOpciones() }
        findViewById<ImageView>(R.id.comojugar).setOnClickListener { lanzarInstrucciones() }
        findViewById<ImageView>(R.id.rate_app).setOnClickListener { lanzarRateApp() }
        findViewById<ImageView>(R.id.send_question).setOnClickListener { lanzarSendQuestion() }

        checkDateToUpdate()
    }

    fun lanzarNuevaPartida() {
        Analytics.sendEvent(this, "launch_new_game")
        val intent = Intent(this, Juego::class.java)
        startActivity(intent)
        // Only this launcher calls finish(), so the menu leaves the back stack when a game starts.
        // Settings and the other screens return to it.
        finish()
    }

    fun lanzarOpciones() {
        Analytics.sendEvent(this, "launch_settings")
        val intent = Intent(this, Ajustes::class.java)
        startActivity(intent)
    }

    fun lanzarInstrucciones() {
        Analytics.sendEvent(this, "launch_how_to_play")
        val intent = Intent(this, ComoJugar::class.java)
        startActivity(intent)
    }

    fun lanzarRateApp() {
        Analytics.sendEvent(this, "launch_rate_app")
        val intent = Intent(this, RateActivity::class.java)
        startActivity(intent)
    }

    fun lanzarSendQuestion() {
        Analytics.sendEvent(this, "launch_send_question")
        val intent = Intent(this, SendQuestionActivity::class.java)
        startActivity(intent)
    }

    /**
     * Check if needed to update from internet and update questions
     */
    fun checkDateToUpdate() {
        val lastCheckDate = Preferences.getCheckDate(this)
        // firstTime is true only when no check date has been stored yet (0L). It then hides the
        // toasts from the first sync.
        firstTime = lastCheckDate == 0L

        val now = System.currentTimeMillis()

        // threeDays to millisecs = 3 days * 24 hours by day * 60 mins by hour * 60 secs by min * 1000 millisecs by sec = 259200000
        val threeDays: Long = 259200000

        // With lastCheckDate 0, any current time beats 259200000, so the first launch always
        // checks. After a check at time T, the next one runs only once now > T + 259200000.
        if (now > lastCheckDate + threeDays) {
            checkNewQuestions()
        }
    }

    /**
     * Check if new questions in Firebase
     */
    fun checkNewQuestions() {
        // The activity is both the context and the CheckUpdatesResult that receives the outcome.
        val checker = CheckNewQuestions(this)
        checker.checkForNewQuestions(this)
    }

    /**
     * If new questions were added, show notification (unless it is the first time) and save last Check Date.
     */
    override fun newQuestionsAdded(questionIndex: Int) {
        if (!firstTime) {
            Toast.makeText(this, getString(R.string.new_questions_added), Toast.LENGTH_SHORT).show()
        }
        Analytics.sendEvent(this, "new_questions_added")
        // The count is part of the event name, so each different number is sent as its own event.
        Analytics.sendEvent(this, "questions_after_update = $questionIndex")
        // Saved even on the first sync, which starts the three-day wait.
        Preferences.setCheckDate(this)
    }

    /**
     * If Needed an app newer version, show notification and save last Check Date to prevent show again after minimum 3 days.
     */
    override fun needAppUpdate() {
        if (!firstTime) {
            Toast.makeText(this, getString(R.string.app_update_needed), Toast.LENGTH_SHORT).show()
        }
        Analytics.sendEvent(this, "app_update_needed")
        Preferences.setCheckDate(this)
    }

    /**
     * If no needed update to new questions or update the app. Simply save last Check date to prevent show again after minimum 3 days.
     */
    override fun noNeedUpdate(lastIndex: Int) {
        // The check date is stored only from these three callbacks. Until one of them runs, every
        // launch checks again.
        Preferences.setCheckDate(this)
    }

    /**
     * Finish app if pressed back button on home menu
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the menu. Every key returns true, so none reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return true
    }
}
