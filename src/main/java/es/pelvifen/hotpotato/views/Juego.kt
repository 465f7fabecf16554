/*
 * Runs one round of a number-guessing game against a hidden, random time limit. `onCreate` loads
 * an interstitial ad, opens the question database and starts a 3-2-1 fade countdown. The
 * countdown's last animation enables input, loads the first question and starts
 * `MiCountDownTimer`. Each tick grows and tints the potato image; when time runs out,
 * `finaltiempo` shows the explosion and schedules the end message, the ad and the exit button.
 * Lifecycle and back-key handlers cancel the timer and rebuild it from `restante`, so a pause
 * keeps the remaining time.
 */
package es.pelvifen.hotpotato.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.Analytics
import es.pelvifen.hotpotato.utils.LocalDataBaseHelper
import es.pelvifen.hotpotato.utils.Preferences
import es.pelvifen.hotpotato.utils.ViewsFont.KomikaBoldTextView
import es.pelvifen.hotpotato.utils.ViewsFont.KomikaTextView

import java.io.IOException
import java.util.Calendar
import java.util.Locale

/**
 * Acts as the click listener for the eight digit arrows and the exit image, and as the listener
 * for every fade animation it starts; `onAnimationEnd` tells them apart by identity.
 */
class Juego : Activity(), View.OnClickListener, Animation.AnimationListener {

	/**
	 * Input gate: digit taps are ignored while false, which is during the opening countdown, the
	 * `acierto` animation and after the explosion.
	 */
	internal var tocar = true
	/**
	 * Milliseconds left at the last tick; `onResume` and the pause dialog rebuild the timer from
	 * it.
	 */
	internal var restante: Long = 0
	private var acierto: Animation? = null
	private var desvanecer3: Animation? = null
	private var desvanecer2: Animation? = null
	private var desvanecer1: Animation? = null
	internal var respuesta: Int = 0
	private var countDownTimer: MiCountDownTimer? = null

	/**
	 * `tiempoempezado` is true only while the timer runs; `tiempoacabado` is set once time is up
	 * and is never cleared.
	 */
	internal var tiempoacabado = false
	internal var tiempoempezado = false
	/**
	 * Starting ARGB tint for the potato; `onTick` moves each channel towards its limit once the
	 * image is taller than 200 px.
	 */
	internal var colorAlpha = 50.0
	internal var colorR = 255.0
	internal var colorG = 220.0
	internal var colorB = 143.0
	internal var altura = 50.0
	private var basedatos: LocalDataBaseHelper? = null
	/**
	 * Set by `lanzarinicio` so that `onStop` does not launch the start screen a second time.
	 */
	internal var salirconbotones = false
	/**
	 * Set when an interstitial is scheduled, so that the `onStop` caused by the ad does not end
	 * the activity.
	 */
	internal var mostrarAnuncio = false
	/**
	 * Set by `finaltiempo`; a second call skips the explosion visuals and sound.
	 */
	internal var explotado = false
	internal var tiempo4: Long = 0
	internal var tiempo5: Long = 0
	internal var tiempo1: Long = 0
	internal var tiempo2: Long = 0
	internal var tiempo3: Long = 0
	private var questionsCount = 0
	/**
	 * Four-digit number the player has entered, 0..9999; it is not reset between questions.
	 */
	internal var valor: Int = 0
	/**
	 * Counts failed reads over the whole game and is never reset.
	 */
	internal var errorsCount = 0
	internal var totaltime: Long = 0
	/**
	 * True while the pause dialog is showing, so `onResume` does not restart the timer behind it.
	 */
	internal var dialogabierto = false

	private var interstitial: InterstitialAd? = null

	/** Called when the activity is first created.  */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.juego)

		interstitial = InterstitialAd(this)
		interstitial!!.adUnitId = "YOUR_AD_UNIT_ID"
		val adRequest = AdRequest.Builder().build()
		interstitial!!.loadAd(adRequest)

		// `tocar` still has its initial true value here, so the listeners are always registered.
		if (tocar) {
			findViewById<ImageView>(R.id.arribamillares).setOnClickListener(this)
			findViewById<ImageView>(R.id.abajomillares).setOnClickListener(this)
			findViewById<ImageView>(R.id.arribacentenas).setOnClickListener(this)
			findViewById<ImageView>(R.id.abajocentenas).setOnClickListener(this)
			findViewById<ImageView>(R.id.arribadecenas).setOnClickListener(this)
			findViewById<ImageView>(R.id.abajodecenas).setOnClickListener(this)
			findViewById<ImageView>(R.id.arribaunidades).setOnClickListener(this)
			findViewById<ImageView>(R.id.abajounidades).setOnClickListener(this)
		}

		// If opening fails, `lanzarinicio` only queues the start screen and `onCreate` keeps
		// running, so the countdown and timer are still set up.
		basedatos = LocalDataBaseHelper(this)
		try {
			basedatos?.createDataBase()
			basedatos?.openDataBase()
			questionsCount = LocalDataBaseHelper.getEntriesCount("Questions", this)
		} catch (e: IOException) {
			e.printStackTrace()
			Toast.makeText(this, getText(R.string.error_open_database), Toast.LENGTH_SHORT).show()
			Analytics.sendEvent(this, "error_open_database_at_game_init")
			lanzarinicio()
		}
		// Input stays off until desvanecer1 ends.
		tocar = false

		// Primer paso de la cuenta atrás
		desvanecer3 = AlphaAnimation(1.0f, 0.5f)
		// The first step lasts 1.5 s; the later ones last 1 s each.
		desvanecer3!!.duration = 1500
		desvanecer3!!.setAnimationListener(this)
		val texto = this
				.findViewById<KomikaBoldTextView>(R.id.mayoromenor)
		texto.startAnimation(desvanecer3)

		// Duración total aleatoria, suma de cinco intervalos en segundos
		tiempo1 = (Math.random() * MAX_INTER + MIN_INTER).toLong() * 1000
		tiempo2 = (Math.random() * MAX_INTER + MIN_INTER).toLong() * 1000
		tiempo3 = (Math.random() * MAX_INTER + MIN_INTER).toLong() * 1000
		tiempo4 = (Math.random() * MAX_INTER + MIN_INTER).toLong() * 1000
		tiempo5 = (Math.random() * MAX_INTER + MIN_INTER).toLong() * 1000
		// Each interval is a whole number of seconds from 7 to 38, because `Math.random()` is
		// below 1, so 0.99*32+7 = 38.68 truncates to 38. The total is therefore between 35 s and
		// 190 s.
		totaltime = tiempo1 + tiempo2 + tiempo3 + tiempo4 + tiempo5
		// Created here but only started when `desvanecer1` ends.
		countDownTimer = MiCountDownTimer(totaltime, interval)
	}

	fun nuevapregunta() {
		// Picks a row id from 1 to `questionsCount`, for example 0.5*40+1 = 21. A count of 0
		// always gives 1.
		val randomNumber = (Math.random() * questionsCount + 1).toInt()
		leerBD(randomNumber)
	}

	private fun showNewQuestion() {
		val preferences = getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE)
		val stringunits: String

		// Columns 0 and 1 hold the SI answer and unit, and columns 2 and 3 the imperial ones. The
		// `longitudSI`, `pesoSI` and `temperaturaSI` preferences (default SI) choose between them
		// for length, weight and temperature. Every other unit always uses the SI columns.
		if (registro[1] == "m" || registro[1] == "km") {
			if (preferences.getBoolean("longitudSI", true)) {
				respuesta = Integer.parseInt(registro[0]!!)
				stringunits = registro[4] + stringunidades(registro[1]!!)
			} else {
				respuesta = Integer.parseInt(registro[2]!!)
				stringunits = registro[4] + stringunidades(registro[3]!!)
			}
		} else if (registro[1] == "kg") {
			if (preferences.getBoolean("pesoSI", true)) {
				respuesta = Integer.parseInt(registro[0]!!)
				stringunits = registro[4] + stringunidades(registro[1]!!)
			} else {
				respuesta = Integer.parseInt(registro[2]!!)
				stringunits = registro[4] + stringunidades(registro[3]!!)
			}
		} else if (registro[1] == "cent") {
			if (preferences.getBoolean("temperaturaSI", true)) {
				respuesta = Integer.parseInt(registro[0]!!)
				stringunits = registro[4] + stringunidades(registro[1]!!)
			} else {
				respuesta = Integer.parseInt(registro[2]!!)
				stringunits = registro[4] + stringunidades(registro[3]!!)
			}
		} else if (registro[1] == "take_hour") {
			val calendar = Calendar.getInstance()
			// The answer is the current local time as HHMM, so 14:05 gives 1405; only the imperial
			// unit label is used.
			respuesta = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE)
			stringunits = registro[4] + stringunidades(registro[3]!!)
		} else {
			respuesta = Integer.parseInt(registro[0]!!)
			stringunits = registro[4] + stringunidades(registro[1]!!)
		}

		val pregunta = this
				.findViewById<KomikaTextView>(R.id.pregunta)
		pregunta.text = stringunits

		var userName = ""
		// The `user_name` column may be null, which leaves the label empty.
		if (registro[5] != null) {
			userName = registro[5]!!
		}
		val username = this
				.findViewById<KomikaTextView>(R.id.user_name)
		username.text = userName
	}

	/**
	 * Turns a unit code into a new line plus the localized unit name in brackets. An unknown code
	 * gives an empty string, so the question is shown without a unit.
	 */
	fun stringunidades(unidad: String): String {

		var stringunits = ""

		if (unidad == "m") { stringunits = "\n(" + getString(R.string.umetros) + ")" }
		if (unidad == "km") { stringunits = "\n(" + getString(R.string.ukilometros) + ")" }
		if (unidad == "ft") { stringunits = "\n(" + getString(R.string.ufeets) + ")" }
		if (unidad == "ftx10") { stringunits = "\n(" + getString(R.string.ufeetsx10) + ")" }
		if (unidad == "miles") { stringunits = "\n(" + getString(R.string.umiles) + ")" }
		if (unidad == "kg") { stringunits = "\n(" + getString(R.string.ukilogramos) + ")" }
		if (unidad == "lb") { stringunits = "\n(" + getString(R.string.ulibras) + ")" }
		if (unidad == "mil") { stringunits = "\n(" + getString(R.string.umil) + ")" }
		if (unidad == "millones") { stringunits = "\n(" + getString(R.string.umillones) + ")" }
		if (unidad == "segundos") { stringunits = "\n(" + getString(R.string.usegundos) + ")" }
		if (unidad == "ddmm") { stringunits = "\n(" + getString(R.string.uddmm) + ")" }
		if (unidad == "cent") { stringunits = "\n(" + getString(R.string.ucentigrados) + ")" }
		if (unidad == "faren") { stringunits = "\n(" + getString(R.string.ufarenheit) + ")" }
		if (unidad == "minutos") { stringunits = "\n(" + getString(R.string.uminutos) + ")" }

		return stringunits
	}

	override fun onClick(v: View) {
		// Rellena el decimal que corresponde
		var unidades = valor % 10
		var decenas = valor / 10 % 10
		var centenas = valor / 100 % 10
		var millares = valor / 1000 % 10
		// The clicked digit steps up or down and wraps within 0..9 without carrying into the next
		// digit. For example, `valor` 1099 with the tens arrow up becomes 1009.
		if (tocar) {
			when (v.id) {
				R.id.arribaunidades -> unidades = if (unidades == 9) 0 else unidades + 1
				R.id.arribadecenas -> decenas = if (decenas == 9) 0 else decenas + 1
				R.id.arribacentenas -> centenas = if (centenas == 9) 0 else centenas + 1
				R.id.arribamillares -> millares = if (millares == 9) 0 else millares + 1
				R.id.abajounidades -> unidades = if (unidades == 0) 9 else unidades - 1
				R.id.abajodecenas -> decenas = if (decenas == 0) 9 else decenas - 1
				R.id.abajocentenas -> centenas = if (centenas == 0) 9 else centenas - 1
				R.id.abajomillares -> millares = if (millares == 0) 9 else millares - 1
			}
			val inputmillares = this
					.findViewById<KomikaBoldTextView>(R.id.millares)
			inputmillares.text = "" + millares
			val inputcentenas = this
					.findViewById<KomikaBoldTextView>(R.id.centenas)
			inputcentenas.text = "" + centenas
			val inputdecenas = this
					.findViewById<KomikaBoldTextView>(R.id.decenas)
			inputdecenas.text = "" + decenas
			val inputunidades = this
					.findViewById<KomikaBoldTextView>(R.id.unidades)
			inputunidades.text = "" + unidades
			// The four digits are recombined, so `valor` always matches the displayed digits.
			valor = millares * 1000 + centenas * 100 + decenas * 10 + unidades
			// The hint tells the player to go higher (`mayor`) or lower (`menor`) than the current
			// entry.
			if (valor < respuesta) {
				findViewById<KomikaBoldTextView>(R.id.mayoromenor).text = getString(R.string.mayor)
			} else if (valor > respuesta) {
				findViewById<KomikaBoldTextView>(R.id.mayoromenor).text = getString(R.string.menor)
			} else if (valor == respuesta) {
				// Input is locked until `acierto` ends, which prevents further taps from changing
				// a correct entry.
				tocar = false
				val mayoromenor = this
						.findViewById<KomikaBoldTextView>(R.id.mayoromenor)
				mayoromenor.text = getString(R.string.correcto)
				acierto = AlphaAnimation(1.0f, 0.7f)
				acierto!!.duration = 1000
				acierto!!.setAnimationListener(this)
				val texto = this
						.findViewById<KomikaBoldTextView>(R.id.mayoromenor)
				texto.startAnimation(acierto)
				if (getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE).getBoolean("sonido", true)) {
					val snd = MediaPlayer.create(this, R.raw.acierto)
					snd.start()
					// Each sound creates its own player and frees it when playback completes.
					snd.setOnCompletionListener { mp -> mp.release() }
				}
			}
		}
		// The exit image only gets this listener from `finaltiempo`, four seconds after time runs
		// out.
		if (v.id == R.id.end_game_image) {
			lanzarinicio()
		}
	}

	/**
	 * Animations are compared by reference against the stored fields, so each branch only reacts
	 * to its own instance.
	 */
	override fun onAnimationEnd(animation: Animation) {
		// Esperar para mostrar el mensaje y volver a empezar
		if (animation === acierto) {
			// After a correct answer, input is enabled again and the next question is loaded. The
			// digits keep the last value.
			tocar = true
			nuevapregunta()
			val mayoromenor = this
					.findViewById<KomikaBoldTextView>(R.id.mayoromenor)
			mayoromenor.text = getString(R.string.mayormenor)
		}
		// Fin de la cuenta atrás 3: mostrar 2
		if (animation === desvanecer3) {
			val inputunidades = this
					.findViewById<KomikaBoldTextView>(R.id.unidades)
			inputunidades.text = "2"
			val inputdecenas = this
					.findViewById<KomikaBoldTextView>(R.id.decenas)
			inputdecenas.text = "2"
			val inputcentenas = this
					.findViewById<KomikaBoldTextView>(R.id.centenas)
			inputcentenas.text = "2"
			val inputmillares = this
					.findViewById<KomikaBoldTextView>(R.id.millares)
			inputmillares.text = "2"
			desvanecer2 = AlphaAnimation(1.0f, 0.5f)
			desvanecer2!!.duration = 1000
			desvanecer2!!.setAnimationListener(this)
			val texto = this
					.findViewById<KomikaBoldTextView>(R.id.mayoromenor)
			texto.startAnimation(desvanecer2)
		}
		// Fin de la cuenta atrás 2: mostrar 1
		if (animation === desvanecer2) {
			val inputunidades = this
					.findViewById<KomikaBoldTextView>(R.id.unidades)
			inputunidades.text = "1"
			val inputdecenas = this
					.findViewById<KomikaBoldTextView>(R.id.decenas)
			inputdecenas.text = "1"
			val inputcentenas = this
					.findViewById<KomikaBoldTextView>(R.id.centenas)
			inputcentenas.text = "1"
			val inputmillares = this
					.findViewById<KomikaBoldTextView>(R.id.millares)
			inputmillares.text = "1"
			desvanecer1 = AlphaAnimation(1.0f, 0.5f)
			desvanecer1!!.duration = 1000
			desvanecer1!!.setAnimationListener(this)
			val texto = this
					.findViewById<KomikaBoldTextView>(R.id.mayoromenor)
			texto.startAnimation(desvanecer1)
		}
		// Fin de la cuenta atrás 1: mostrar 0 y empezar el juego
		if (animation === desvanecer1) {
			// Last countdown step: the digits reset to 0, although `valor` is already 0 at this
			// point in a new game.
			tocar = true
			nuevapregunta()
			val inputunidades = this
					.findViewById<KomikaBoldTextView>(R.id.unidades)
			inputunidades.text = "0"
			val inputdecenas = this
					.findViewById<KomikaBoldTextView>(R.id.decenas)
			inputdecenas.text = "0"
			val inputcentenas = this
					.findViewById<KomikaBoldTextView>(R.id.centenas)
			inputcentenas.text = "0"
			val inputmillares = this
					.findViewById<KomikaBoldTextView>(R.id.millares)
			inputmillares.text = "0"
			// The time limit only starts counting from here, after the 3.5 s countdown.
			countDownTimer!!.start()
			tiempoempezado = true
			val fondo = this
					.findViewById<RelativeLayout>(R.id.RelativeLayout1)
			fondo.setBackgroundResource(R.drawable.fondoconllamas)
			if (getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE).getBoolean("sonido", true)) {
				val snd = MediaPlayer.create(this, R.raw.fuego)
				snd.start()
				snd.setOnCompletionListener { mp -> mp.release() }
			}
			Analytics.sendEvent(this, "game_start_with_" + questionsCount)
		}
	}

	/**
	 * Each tick grows the potato and changes its face and tint; `onFinish` ends the round. A new
	 * instance is created on every resume, with the remaining time as the start.
	 */
	inner class MiCountDownTimer(startTime: Long, interval: Long) : CountDownTimer(startTime, interval) {

		override fun onFinish() {
			val patata = this@Juego
					.findViewById<ImageView>(R.id.patata)
			patata.setColorFilter(Color.TRANSPARENT)
			finaltiempo()
		}

		override fun onTick(millisUntilFinished: Long) {
			// `restante` is saved on every tick so that a later resume can continue from it.
			restante = millisUntilFinished
			val altura = Resources.getSystem().displayMetrics.heightPixels
			// Growth is scaled by screen height: 1920 px gives 2.7, truncated to 2 px per tick;
			// 1280 px gives 1 px; under about 712 px the potato does not grow.
			val crecimientopatata = (1.8 * altura / 1280).toInt()
			val patata = this@Juego
					.findViewById<ImageView>(R.id.patata)
			patata.layoutParams.height = patata.layoutParams.height + crecimientopatata
			val caras = this@Juego
					.findViewById<ImageView>(R.id.caras)
			caras.layoutParams.height = caras.layoutParams.height + crecimientopatata
			// Elapsed time is measured against the original `totaltime`, so the face thresholds
			// stay correct after a timer is rebuilt from `restante`.
			if ((totaltime - restante) / 1000 > 80) {
				findViewById<ImageView>(R.id.caras).setImageResource(R.drawable.cara4)
			} else if ((totaltime - restante) / 1000 > 50) {
				findViewById<ImageView>(R.id.caras).setImageResource(R.drawable.cara3)
			} else if ((totaltime - restante) / 1000 > 20) {
				findViewById<ImageView>(R.id.caras).setImageResource(R.drawable.cara2)
			}
			// At each 200 ms tick, alpha rises by 1 up to 180, and red, green and blue fall
			// towards about 130, 3 and 5. The potato gets darker and more opaque as it grows.
			if (patata.layoutParams.height > 200) {
				if (colorAlpha < 180) { colorAlpha++ }
				if (colorR > 130) { colorR -= 0.4 }
				if (colorG > 3) { colorG -= 0.6 }
				if (colorB > 5) { colorB-- }
				patata.setColorFilter(Color.argb(colorAlpha.toInt(), colorR.toInt(), colorG.toInt(), colorB.toInt()))
			}
			// Needed so the changed layout heights take effect.
			patata.requestLayout()
		}
	}

	/**
	 * Loads the question row with id `indice` in the current locale's language, falling back to
	 * English, and shows it.
	 */
	fun leerBD(indice: Int) {
		val language = Locale.getDefault().language
		val columnaPregunta = when (language) {
			"es" -> "pregunta_ES"
			"de" -> "pregunta_DE"
			"fr" -> "pregunta_FR"
			"it" -> "pregunta_IT"
			"pt" -> "pregunta_PT"
			else -> "pregunta_EN"
		}
		val targetColumns = arrayOf("resp_si", "unit_si", "resp_imp", "unit_imp", columnaPregunta, "user_name")

		val registro = LocalDataBaseHelper.readEntry(indice, "Questions", targetColumns, this)

		// A null first column counts as a missing row, so another random id is tried.
		if (registro[0] != null) {
			this.registro = registro
			showNewQuestion()
		} else if (errorsCount > 20) {
			Toast.makeText(
					this, getText(R.string.error_open_database),
					Toast.LENGTH_SHORT)
					.show()
			Analytics.sendEvent(this, "error_reading_entry")
			countDownTimer!!.onFinish()
		} else {
			errorsCount++
			nuevapregunta()
		}
	}

	/**
	 * The current question row, in the order of `targetColumns`.
	 */
	internal var registro = arrayOfNulls<String>(6)

	fun finaltiempo() {
		// Disables input and stops the timer first, so a direct call from `leerBD` cannot be
		// followed by a later tick.
		tocar = false
		tiempoempezado = false
		tiempoacabado = true
		countDownTimer!!.cancel()
		val preferences = getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE)
		if (!explotado) {
			val pregunta = this
					.findViewById<KomikaTextView>(R.id.pregunta)
			pregunta.visibility = View.INVISIBLE
			findViewById<KomikaBoldTextView>(R.id.mayoromenor).visibility = View.INVISIBLE
			val userName = this
					.findViewById<KomikaTextView>(R.id.user_name)
			userName.visibility = View.INVISIBLE
			findViewById<LinearLayout>(R.id.controls_layout).visibility = View.INVISIBLE
			val volver = this
					.findViewById<ImageView>(R.id.end_game_image)
			volver.visibility = View.INVISIBLE
			val patata = this@Juego
					.findViewById<ImageView>(R.id.patata)
			patata.setColorFilter(Color.TRANSPARENT)
			val caras = this
					.findViewById<ImageView>(R.id.caras)
			caras.visibility = View.INVISIBLE
			// Draws a value from 1 to 8; values 2 to 6 choose their own image, while 1, 7 and 8
			// all use `boom1`, so `boom1` has a 3-in-8 chance.
			val numeroexplosion = (Math.random() * 8 + 1).toInt()
			if (numeroexplosion == 2) {
				findViewById<ImageView>(R.id.patata).setImageResource(R.drawable.boom2)
			} else if (numeroexplosion == 3) {
				findViewById<ImageView>(R.id.patata).setImageResource(R.drawable.boom3)
			} else if (numeroexplosion == 4) {
				findViewById<ImageView>(R.id.patata).setImageResource(R.drawable.boom4)
			} else if (numeroexplosion == 5) {
				findViewById<ImageView>(R.id.patata).setImageResource(R.drawable.boom5)
			} else if (numeroexplosion == 6) {
				findViewById<ImageView>(R.id.patata).setImageResource(R.drawable.boom6)
			} else {
				findViewById<ImageView>(R.id.patata).setImageResource(R.drawable.boom1)
			}
			val displayMetrics = DisplayMetrics()
			this.windowManager.defaultDisplay.getMetrics(displayMetrics)
			val width = displayMetrics.widthPixels
			val patatafinal = this@Juego
					.findViewById<ImageView>(R.id.patata)
			// The explosion is drawn as a square as wide as the screen.
			patatafinal.layoutParams.width = width
			patatafinal.layoutParams.height = width
			if (preferences.getBoolean("sonido", true)) {
				var snd = MediaPlayer.create(this, R.raw.explosion1)
				// For values 2 to 4 the preloaded `explosion1` player is released and replaced;
				// for 1 or 5 it is kept.
				val numeroexplosionsonido = (Math.random() * 5 + 1).toInt()
				if (numeroexplosionsonido in 2..4) { snd.release() }
				if (numeroexplosionsonido == 2) {
					snd = MediaPlayer.create(this, R.raw.explosion2)
				} else if (numeroexplosionsonido == 3) {
					snd = MediaPlayer.create(this, R.raw.explosion3)
				} else if (numeroexplosionsonido == 4) {
					snd = MediaPlayer.create(this, R.raw.explosion4)
				}
				snd.start()
				snd.setOnCompletionListener { mp -> mp.release() }
			}
			if (preferences.getBoolean("vibracion", true)) {
				val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
				// A single 1000 ms vibration with no delay; -1 means the pattern does not repeat.
				v.vibrate(longArrayOf(0, 1000), -1)
			}
			// Animación de explosión
			val anim = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
			anim.interpolator = LinearInterpolator()
			anim.duration = 200
			patatafinal.startAnimation(anim)
		}
		// Set even when the explosion was skipped; `onStop` and `onResume` read it.
		explotado = true
		// Mensaje
		Handler().postDelayed({
			val pregunta = this@Juego
					.findViewById<KomikaTextView>(R.id.pregunta)
			pregunta.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
			pregunta.text = getString(R.string.finaltiempo)
			pregunta.visibility = View.VISIBLE
		}, 1500)
		// The stored counter goes 0, 1, 2, and at 2 the ad is shown and the counter reset, so an
		// interstitial appears at most once every third finished round.
		val mostrarpub = preferences.getInt("mostrarpub", 0)
		if (mostrarpub > 1) {
			mostrarAnuncio = true
			Handler().postDelayed({ displayInterstitial() }, 3000)
			val editor = preferences.edit()
			editor.putInt("mostrarpub", 0)
			editor.commit()
		} else {
			val editor = preferences.edit()
			editor.putInt("mostrarpub", mostrarpub + 1)
			editor.commit()
		}
		// Delays the exit button to 4 s, after the 1.5 s message and the 3 s ad.
		Handler().postDelayed({
			val volver = this@Juego
					.findViewById<ImageView>(R.id.end_game_image)
			volver.visibility = View.VISIBLE
			findViewById<ImageView>(R.id.end_game_image).setOnClickListener(this)
		}, 4000)
	}

	/**
	 * Restarts this activity with the same intent, which gives a new round with new random
	 * intervals.
	 */
	fun lanzarreiniciar() {
		finish()
		startActivity(intent)
	}

	/**
	 * Cancels any timer, logs the end of the game and replaces this activity with the start
	 * screen.
	 */
	fun lanzarinicio() {
		countDownTimer?.cancel()
		// Must be set before `finish()` triggers `onStop`.
		salirconbotones = true
		Analytics.sendEvent(this, "game_finished")
		val intent = Intent(this, InicioActivity::class.java)
		startActivity(intent)
		finish()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The timer stops on every Back press, before it is decided whether to pause or exit.
			countDownTimer!!.cancel()
			// Pausing is only offered while the timer is running. During the opening countdown or
			// after the explosion, Back exits directly.
			if (tiempoempezado && !tiempoacabado && !explotado) {
				val pausa = Dialog(this)
				pausa.requestWindowFeature(Window.FEATURE_NO_TITLE)
				pausa.setContentView(R.layout.pausa)
				pausa.setCanceledOnTouchOutside(false)
				// Cannot be dismissed by touching outside or pressing Back, so the player must
				// choose one of the two buttons.
				pausa.setCancelable(false)
				dialogabierto = true
				pausa.show()
				val salir = pausa.findViewById<ImageView>(R.id.salir)
				salir.setOnClickListener {
					pausa.dismiss()
					dialogabierto = false
					lanzarinicio()
				}
				val continuar = pausa.findViewById<ImageView>(R.id.continuar)
				continuar.setOnClickListener {
					pausa.dismiss()
					dialogabierto = false
					if (tiempoempezado) {
						// The timer is recreated while the game runs, also during the acierto animation.
						countDownTimer = MiCountDownTimer(restante, interval)
						countDownTimer!!.start()
					}
				}
			} else {
				lanzarinicio()
			}
			return true
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun onPause() {
		super.onPause()
		// Only cancels; `onResume` starts a new timer from `restante`, so time spent in the
		// background does not count.
		countDownTimer!!.cancel()
	}

	override fun onStop() {
		super.onStop()
		countDownTimer!!.cancel()
		// Leaving the app after the explosion returns to the start screen, unless the exit came
		// from a button or from the ad.
		if (explotado && !salirconbotones && !mostrarAnuncio) {
			lanzarinicio()
		}
	}

	override fun onResume() {
		super.onResume()
		// Also called after `onCreate`, when `tiempoempezado` is still false, so the countdown
		// animations control the first start.
		if (tiempoempezado && !dialogabierto) {
			countDownTimer = MiCountDownTimer(restante, interval)
			countDownTimer!!.start()
		}
		// When returning from the ad, the end message and exit button are shown again.
		if (explotado && mostrarAnuncio) {
			val pregunta = this
					.findViewById<KomikaTextView>(R.id.pregunta)
			pregunta.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
			pregunta.text = getString(R.string.finaltiempo)
			pregunta.visibility = View.VISIBLE
			val volver = this
					.findViewById<ImageView>(R.id.end_game_image)
			volver.visibility = View.VISIBLE
		}
	}

	override fun onAnimationRepeat(animation: Animation) {
	}

	override fun onAnimationStart(animation: Animation) {
	}

	companion object {

		/**
		 * Bounds for each of the five random intervals, in seconds: 7 plus a value below 32.
		 */
		private val MIN_INTER: Long = 7
		private val MAX_INTER: Long = 32
		/**
		 * Tick period in milliseconds; growth and tint steps are per tick, so this sets their
		 * speed.
		 */
		private val interval: Long = 200
	}

	fun displayInterstitial() {
		// If the ad has not loaded yet, nothing is shown.
		if (interstitial!!.isLoaded) {
			interstitial!!.show()
		}
	}

}
