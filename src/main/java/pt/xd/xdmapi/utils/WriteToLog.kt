/*
 * Appends timestamped entries to the error log file held by Application and echoes each one to
 * logcat at the assert level. mobileException and exception print the stack trace to stderr, turn
 * their input into text and pass it to text, which reopens the file on each call.
 */
package pt.xd.xdmapi.utils

import android.content.Context
import android.util.Log
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import pt.xd.xdmapi.entities.MobileException

object WriteToLog {

    fun text(cxt: Context, text: String) {
        try {
            val errorLogFile = Application.get(cxt).errorLogFile
            if (!errorLogFile.exists()) {
                try {
                    errorLogFile.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // Opening with append set to true keeps earlier entries; each entry is a timestamp
            // line ending in a colon, then the text, then a blank line separating it from the
            // next.
            val buf = BufferedWriter(FileWriter(errorLogFile, true))
            buf.append(SimpleDateFormat("HH:mm dd-MM-yyyy").format(Date(System.currentTimeMillis())) + ":")
            buf.newLine()
            buf.append(text)
            buf.newLine()
            buf.newLine()
            buf.close()

            Log.wtf("WriteToLog_Text", text)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun mobileException(cxt: Context, ex: MobileException) {
        ex.printStackTrace()

        text(cxt, "[" + ex.code + "] " + ex.toString(cxt))
    }

    fun exception(cxt: Context, ex: Exception) {
        ex.printStackTrace()

        val errors = StringWriter()
        ex.printStackTrace(PrintWriter(errors))
        val stackTrace = errors.toString()

        text(cxt, stackTrace)
    }

}
