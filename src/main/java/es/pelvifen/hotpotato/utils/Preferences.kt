/*
 * Reads and writes app-wide values in one private SharedPreferences file: the time of the last
 * check, whether an old database was removed, and first-launch defaults for units, sound and
 * vibration. Each method opens the file by name on every call and writes with apply().
 */
package es.pelvifen.hotpotato.utils

import android.content.Context

/**
 * Wrapper around the "ajustes" shared preferences file, opened in private mode.
 */
object Preferences {
    val PREFERENCES = "ajustes"

    fun getCheckDate(context: Context): Long{
        // Returns 0 when no check date has ever been stored.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong("last_date", 0)
    }

    fun setCheckDate(context: Context){
        val editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        // Stores the current wall-clock time in milliseconds, not a value passed in by the caller.
        editor.putLong("last_date", System.currentTimeMillis())
        editor.apply()
    }

    fun getOldDataBaseDeleted(context: Context): Boolean{
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("old_database_deleted", false)
    }

    fun setOldDataBaseDeleted(context: Context, deleted: Boolean){
        val editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        editor.putBoolean("old_database_deleted", deleted)
        editor.apply()
    }

    fun setFirstTimeSettings(context: Context) {
        val ajustes = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Defaults are written only when "unidades" is absent and so reads as "ninguno"; settings
        // already saved are not overwritten here.
        if(ajustes.getString("unidades", "ninguno") == "ninguno"){
            val editor = ajustes.edit()
            editor.putString("unidades", "internacional")
            editor.putBoolean("longitudSI",  true)
            editor.putBoolean("pesoSI",  true)
            editor.putBoolean("volumenSI",  true)
            editor.putBoolean("temperaturaSI",  true)
            editor.putBoolean("sonido",  true)
            editor.putBoolean("vibracion",  true)
            editor.apply()
        }
    }
}
