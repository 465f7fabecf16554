/*
 * Manages the app's prebuilt SQLite question database. On first use it deletes a database file
 * kept under an older name, copies the bundled asset into place and opens it. The companion
 * functions are the entry points. Each builds its own helper: getEntriesCount runs the
 * create-and-open sequence before counting, while saveEntries and readEntry open through
 * SQLiteOpenHelper directly. onCreate and onUpgrade do nothing because the schema and rows come
 * from the asset file.
 */
package es.pelvifen.hotpotato.utils

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import es.pelvifen.hotpotato.model.QuestionData
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class LocalDataBaseHelper(private val myContext: Context) : SQLiteOpenHelper(myContext, DB_NAME, null, 1) {

    private var myDataBase: SQLiteDatabase? = null

    @Throws(IOException::class)
    fun createDataBase() {

        // The old-name cleanup repeats on each call until a delete succeeds or no old file is
        // found. A failed delete stores false, so the deletion is tried again next time.
        if (!Preferences.getOldDataBaseDeleted(myContext)){
            val old_db_exists = checkDataBase(DB_OLD_NAME)
            if (old_db_exists){
                val old_db_path = DB_PATH + DB_OLD_NAME
                val deleted = File(old_db_path).delete()
                Preferences.setOldDataBaseDeleted(myContext, deleted)
            }else{
                Preferences.setOldDataBaseDeleted(myContext, true)
            }
        }

        val dbExists = checkDataBase(DB_NAME)
        if (!dbExists) {
            // Asking SQLiteOpenHelper for a database creates an empty file at its path, which
            // copyDataBase then overwrites with the asset bytes.
            readableDatabase
            try {
                copyDataBase()
            } catch (e: IOException) {
                // The IOException is rethrown as an Error, so the IOException catch in
                // getEntriesCount does not intercept it.
                throw Error("Error copying database")
            }
        }
    }

    //Check if the database exists to avoid re-copying the file each time you open the application.
    private fun checkDataBase(DBName: String) : Boolean {

        var checkDB: SQLiteDatabase? = null

        try {
            val myPath = DB_PATH + DBName
            // Opening read-only serves as the existence test: a missing or unopenable file throws
            // SQLiteException and leaves checkDB null.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY)
        } catch(e: SQLiteException){
        }

        checkDB?.close()

        return checkDB != null
    }

    @Throws(IOException::class)
    private fun copyDataBase() {

        //Open your local db as the input stream
        val myInput = myContext.assets.open(DB_NAME)
        val outFileName = DB_PATH + DB_NAME
        //Open the empty db as the output stream
        val myOutput = FileOutputStream(outFileName)
        //transfer bytes from the inputfile to the outputfile
        val buffer = ByteArray(1024)
        var length: Int
        // The copy moves at most 1024 bytes per read and stops when read returns -1 at the end of
        // the asset stream.
        do {
            length = myInput.read(buffer)
            if (length > 0) {
                myOutput.write(buffer, 0, length)
            }
        } while (length > 0)
        //Close the streams
        myOutput.flush()
        myOutput.close()
        myInput.close()

    }

    @Throws(SQLException::class)
    fun openDataBase() {
        //Open the database
        val myPath = DB_PATH + DB_NAME
        // CREATE_IF_NECESSARY makes an empty file if none exists, and NO_LOCALIZED_COLLATORS opens
        // it without locale collation setup.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.CREATE_IF_NECESSARY or SQLiteDatabase.NO_LOCALIZED_COLLATORS)
    }

    @Synchronized
    override fun close() {
        // Both handles are closed: the one opened directly by openDataBase and the one managed by
        // SQLiteOpenHelper.
        myDataBase?.close()
        super.close()
    }

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}


    companion object {

        private val DB_PATH = "/data/data/es.pelvifen.hotpotato/databases/"

        private val DB_NAME = "Questions"

        private val DB_OLD_NAME = "Preguntas"

        fun getEntriesCount(tableName: String, context: Context) : Int {

            val entradas : Int

            val myDbHelper = LocalDataBaseHelper(context)

            try {
                myDbHelper.createDataBase()
                myDbHelper.openDataBase()
                myDbHelper.readableDatabase
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                // When createDataBase or openDataBase throws IOException, the count falls back to
                // 0, so callers treat the table as empty.
                return 0
            }

            // The count covers every row in the table and is read through the helper's own
            // database, not myDataBase.
            entradas = DatabaseUtils.queryNumEntries(myDbHelper.readableDatabase, tableName).toInt()
            myDbHelper.close()

            return entradas
        }

        fun saveEntries(tableName: String, list: ArrayList<QuestionData>, context: Context) : Boolean {

            // An empty list returns false without opening the database, and parseData relies on
            // that to skip its callback.
            if (list.size > 0) {
                val myDbHelper = LocalDataBaseHelper(context)
                val db = myDbHelper.writableDatabase

                for (question in list) {
                    val values = ContentValues()
                    values.put("indice", question.indice)
                    values.put("resp_si", question.resp_si)
                    values.put("unit_si", question.unit_si)
                    values.put("resp_imp", question.resp_imp)
                    values.put("unit_imp", question.unit_imp)
                    values.put("pregunta_EN", question.pregunta_EN)
                    values.put("pregunta_ES", question.pregunta_ES)
                    values.put("pregunta_FR", question.pregunta_FR)
                    values.put("pregunta_DE", question.pregunta_DE)
                    values.put("pregunta_IT", question.pregunta_IT)
                    values.put("pregunta_PT", question.pregunta_PT)
                    values.put("user_name", question.user_name)
                    values.put("user_country", question.user_country)
                    db.insert(tableName, null, values)
                }

                db.close()

                // True is returned whenever the list is non-empty, whatever each insert returned.
                return true
            } else {
                return false
            }
        }

        /**
         * Looks up the row whose indice matches and returns its first six requested columns in the
         * order given by campos. If no row matches, all six values are null.
         */
        fun readEntry(indice: Int, nombreTabla: String, campos: Array<String>, context: Context): Array<String?> {

            var respuestaSI: String? = null
            var unidadSI: String? = null
            var respuestaIMP: String? = null
            var unidadIMP: String? = null
            var localLan: String? = null
            var annotatedLan: String? = null

            val consulta = arrayOf("" + indice)

            val myDbHelper = LocalDataBaseHelper(context)
            val db = myDbHelper.readableDatabase

            // Each of the first six columns is read by position, so campos must name at least six
            // columns.
            val cursor = db.query(nombreTabla, campos, "indice=?", consulta, null, null, null, null)

            if (cursor.moveToFirst()) {
                respuestaSI = cursor.getString(0)
                unidadSI = cursor.getString(1)
                respuestaIMP = cursor.getString(2)
                unidadIMP = cursor.getString(3)
                localLan = cursor.getString(4)
                annotatedLan = cursor.getString(5)
            }

            db.close()
            cursor.close()

            return arrayOf(respuestaSI, unidadSI, respuestaIMP, unidadIMP, localLan, annotatedLan)
        }
    }
}
