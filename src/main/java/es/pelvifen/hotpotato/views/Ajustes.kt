/*
 * Shows and edits the unit, sound and vibration settings in the file named by
 * Preferences.PREFERENCES. onCreate first marks the radio buttons and checkboxes from the stored
 * values, then attaches listeners that write each change back with apply(). Group 0 picks between
 * "internacional", where all four SI flags are true, and "personalizada"; groups 1 to 4 each hold
 * one flag. Picking a non-SI unit switches group 0 to custom, and checkSI switches it back to
 * international once all four flags are true again.
 */
package es.pelvifen.hotpotato.views

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.widget.CheckBox
import android.widget.RadioGroup

import es.pelvifen.hotpotato.R
import es.pelvifen.hotpotato.utils.Preferences
import es.pelvifen.hotpotato.utils.ViewsFont.KomikaCheckText
import es.pelvifen.hotpotato.utils.ViewsFont.KomikaRadioButtonText

class Ajustes : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // requestWindowFeature has to run before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ajustes)

        val ajustes = getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE)

        // A missing "unidades" key counts as international here, so the screen then shows the
        // all-SI selection.
        if (ajustes.getString("unidades", "internacional") == "internacional") {
            findViewById<KomikaRadioButtonText>(R.id.radio0).isChecked = true
            findViewById<KomikaRadioButtonText>(R.id.radio10).isChecked = true
            findViewById<KomikaRadioButtonText>(R.id.radio20).isChecked = true
            findViewById<KomikaRadioButtonText>(R.id.radio30).isChecked = true
            findViewById<KomikaRadioButtonText>(R.id.radio40).isChecked = true
        } else {
            // In custom mode, each flag that is missing from the file defaults to true and so
            // selects its SI button.
            findViewById<KomikaRadioButtonText>(R.id.radio1).isChecked = true
            if (ajustes.getBoolean("longitudSI", true))
                findViewById<KomikaRadioButtonText>(R.id.radio10).isChecked = true
            else
                findViewById<KomikaRadioButtonText>(R.id.radio11).isChecked = true
            if (ajustes.getBoolean("pesoSI", true))
                findViewById<KomikaRadioButtonText>(R.id.radio20).isChecked = true
            else
                findViewById<KomikaRadioButtonText>(R.id.radio21).isChecked = true
            if (ajustes.getBoolean("volumenSI", true))
                findViewById<KomikaRadioButtonText>(R.id.radio30).isChecked = true
            else
                findViewById<KomikaRadioButtonText>(R.id.radio31).isChecked = true
            if (ajustes.getBoolean("temperaturaSI", true))
                findViewById<KomikaRadioButtonText>(R.id.radio40).isChecked = true
            else
                findViewById<KomikaRadioButtonText>(R.id.radio41).isChecked = true
        }

        // The listeners are attached only after the initial marks above, so loading the screen
        // fires none of them and writes nothing.
        findViewById<RadioGroup>(R.id.radioGroup0).setOnCheckedChangeListener { group, id0 ->
            when (id0) {
                R.id.radio0 -> {
                    // All four flags are reset to true before the SI buttons are marked. Each mark
                    // that changes a group fires that group's listener, which only rewrites the
                    // same true flag and calls checkSI.
                    val editor = ajustes.edit()
                    editor.putString("unidades", "internacional")
                    editor.putBoolean("longitudSI", true)
                    editor.putBoolean("pesoSI", true)
                    editor.putBoolean("volumenSI", true)
                    editor.putBoolean("temperaturaSI", true)
                    editor.apply()
                    findViewById<KomikaRadioButtonText>(R.id.radio10).isChecked = true
                    findViewById<KomikaRadioButtonText>(R.id.radio20).isChecked = true
                    findViewById<KomikaRadioButtonText>(R.id.radio30).isChecked = true
                    findViewById<KomikaRadioButtonText>(R.id.radio40).isChecked = true
                }
                R.id.radio1 -> {
                    // Choosing custom while all four flags are still true is undone at once:
                    // checkSI writes "internacional" back and rechecks radio0. Custom only sticks
                    // after a non-SI unit has been picked.
                    val editor = ajustes.edit()
                    editor.putString("unidades", "personalizada")
                    editor.apply()
                    checkSI()
                }
            }
        }

        findViewById<RadioGroup>(R.id.radioGroup1).setOnCheckedChangeListener { group, id1 ->
            when (id1) {
                R.id.radio10 -> {
                    val editor = ajustes.edit()
                    editor.putBoolean("longitudSI", true)
                    editor.apply()
                    // Returning length to SI may leave all four flags true; in that case checkSI
                    // switches group 0 back to international.
                    checkSI()
                }
                R.id.radio11 -> {
                    // Example: picking radio11 sets longitudSI to false and unidades to
                    // "personalizada". Checking radio1 then fires group 0's listener, which writes
                    // "personalizada" again and calls checkSI. checkSI leaves everything as it is,
                    // because one flag is false.
                    val editor = ajustes.edit()
                    editor.putBoolean("longitudSI", false)
                    editor.putString("unidades", "personalizada")
                    editor.apply()
                    findViewById<KomikaRadioButtonText>(R.id.radio1).isChecked = true
                }
            }

        }

        findViewById<RadioGroup>(R.id.radioGroup2).setOnCheckedChangeListener { group, id2 ->
            when (id2) {
                R.id.radio20 -> {
                    val editor = ajustes.edit()
                    editor.putBoolean("pesoSI", true)
                    editor.apply()
                    checkSI()
                }
                R.id.radio21 -> {
                    // Same pattern as the length group, applied to the weight flag.
                    val editor = ajustes.edit()
                    editor.putBoolean("pesoSI", false)
                    editor.putString("unidades", "personalizada")
                    editor.apply()
                    findViewById<KomikaRadioButtonText>(R.id.radio1).isChecked = true
                }
            }
        }

        findViewById<RadioGroup>(R.id.radioGroup3).setOnCheckedChangeListener { group, id3 ->
            when (id3) {
                R.id.radio30 -> {
                    val editor = ajustes.edit()
                    editor.putBoolean("volumenSI", true)
                    editor.apply()
                    checkSI()
                }
                R.id.radio31 -> {
                    val editor = ajustes.edit()
                    // Same pattern as the length group, applied to the volume flag.
                    editor.putBoolean("volumenSI", false)
                    editor.putString("unidades", "personalizada")
                    editor.apply()
                    findViewById<KomikaRadioButtonText>(R.id.radio1).isChecked = true
                }
            }
        }

        findViewById<RadioGroup>(R.id.radioGroup4).setOnCheckedChangeListener { group, id4 ->
            when (id4) {
                R.id.radio40 -> {
                    val editor = ajustes.edit()
                    editor.putBoolean("temperaturaSI", true)
                    editor.apply()
                    checkSI()
                }
                R.id.radio41 -> {
                    val editor = ajustes.edit()
                    // Same pattern as the length group, applied to the temperature flag.
                    editor.putBoolean("temperaturaSI", false)
                    editor.putString("unidades", "personalizada")
                    editor.apply()
                    findViewById<KomikaRadioButtonText>(R.id.radio1).isChecked = true
                }
            }
        }

        // Sound and vibration default to on when their keys are missing.
        if (ajustes.getBoolean("sonido", true))
            findViewById<KomikaCheckText>(R.id.sonido).isChecked = true
        else
            findViewById<KomikaCheckText>(R.id.sonido).isChecked = false
        findViewById<KomikaCheckText>(R.id.sonido).setOnClickListener { v ->
            if ((v as CheckBox).isChecked) {
                val editor = ajustes.edit()
                editor.putBoolean("sonido", true)
                findViewById<KomikaCheckText>(R.id.sonido).isChecked = true
                editor.apply()
            } else {
                val editor = ajustes.edit()
                editor.putBoolean("sonido", false)
                findViewById<KomikaCheckText>(R.id.sonido).isChecked = false
                editor.apply()
            }
        }

        // Vibration mirrors the sound checkbox: it is stored under "vibracion" and written on
        // every click.
        if (ajustes.getBoolean("vibracion", true))
            findViewById<KomikaCheckText>(R.id.vibracion).isChecked = true
        else
            findViewById<KomikaCheckText>(R.id.vibracion).isChecked = false
        findViewById<KomikaCheckText>(R.id.vibracion).setOnClickListener { v ->
            if ((v as CheckBox).isChecked) {
                val editor = ajustes.edit()
                editor.putBoolean("vibracion", true)
                findViewById<KomikaCheckText>(R.id.vibracion).isChecked = true
                editor.apply()
            } else {
                val editor = ajustes.edit()
                editor.putBoolean("vibracion", false)
                findViewById<KomikaCheckText>(R.id.vibracion).isChecked = false
                editor.apply()
            }
        }
    }

    /**
     * This only promotes to international. When all four SI flags read true, it stores
     * "internacional" and checks radio0, which fires group 0's listener and rewrites the same
     * values. Otherwise it changes nothing, since switching to custom is left to the non-SI
     * branches.
     */
    fun checkSI() {
        // This is the same file that onCreate uses, and apply() updates the in-memory copy at
        // once, so the flag written just before the call is already visible here.
        val ajustes = getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE)
        if (ajustes.getBoolean("longitudSI", true) && ajustes.getBoolean("pesoSI", true)
                && ajustes.getBoolean("volumenSI", true) && ajustes.getBoolean("temperaturaSI", true)) {
            val editor = ajustes.edit()
            editor.putString("unidades", "internacional")
            editor.apply()
            findViewById<KomikaRadioButtonText>(R.id.radio0).isChecked = true
        }
    }

    /**
     * Back finishes this activity and reports the key as handled; every other key gets the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
