/*
 * Formats raw keyboard input into a masked day/month/year string with slashes, and checks finished
 * strings against the injected SimpleDateFormat. dateMaskWatcher reduces both the new text and its
 * own previous output to digits. It pads short input with the tail of dateMaskFormat, or clamps
 * month, year and day once eight digits exist. It then reinserts slashes and stores the result in
 * currentString. The cursor it returns accounts for the slashes it added. parseDate and
 * isDateValid are independent of the watcher and only use the formatter.
 */
package pt.xd.xdmapi.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtils(private val dateMaskFormat: String, private val simpleDateFormat: SimpleDateFormat) {
    /**
     * The last text produced by dateMaskWatcher, so that a later call with exactly this text
     * returns null instead of formatting it again.
     */
    private var currentString: String = ""
    /**
     * Only formatDateFields uses this Calendar, and it is shared across calls to that method.
     */
    private val cal: Calendar = Calendar.getInstance()

    /**
     * Returns the formatted text and the cursor index to place after it.
     */
    fun dateMaskWatcher(sequence: CharSequence): Pair<String, Int>? {
        if (sequence.toString() != currentString) {
            val cleanSequence = cleanSequenceSlashes(sequence.toString())
            val cleanCurrentString = cleanSequenceSlashes(currentString)
            val cursorPosition = calculateCursorPosition(cleanSequence.length, cleanSequence, cleanCurrentString)
            // Fewer than eight digits are padded with the mask, while eight or more are clamped to
            // a real date.
            val dateString = if (cleanSequence.length < 8) {
                addDateMaskToString(cleanSequence)
            } else {
                formatDateFields(cleanSequence)
            }
            currentString = formatSlashes(dateString)
            return Pair(currentString, cursorPosition)
        }
        return null
    }

    private fun addDateMaskToString(cleanSequence: String): String {
        // The result keeps the digits and takes the rest from the mask, so formatSlashes needs
        // dateMaskFormat to be at least eight characters long.
        val dateMask = dateMaskFormat.substring(cleanSequence.length)
        return cleanSequence + dateMask
    }

    private fun formatSlashes(cleanSequence: String): String {
        val day = cleanSequence.substring(0, 2)
        val mon = cleanSequence.substring(2, 4)
        val year = cleanSequence.substring(4, 8)
        return String.format("%s/%s/%s", day, mon, year)
    }

    private fun cleanSequenceSlashes(sequenceString: String): String {
        // Removes every character that is not a digit, including dots, so "12/0a3" becomes "1203".
        return sequenceString.replace("[^\\d.]|\\.".toRegex(), "")
    }

    /**
     * Adds one position for each slash the digits pass, up to two: five digits give 5+2=7, which
     * sits just after "12/03/4".
     */
    private fun calculateCursorPosition(sequenceLength: Int, cleanSequence: String, cleanCurrentString: String): Int {
        var sequencePosition = sequenceLength
        var i = 2
        while (i <= sequenceLength && i < 6) {
            sequencePosition++
            i += 2
        }
        // When the digits match those of the previous output, for example because only a slash was
        // deleted, the cursor steps back one.
        if (cleanSequence == cleanCurrentString) {
            sequencePosition--
        }
        return if (sequencePosition < 0) 0 else sequencePosition
    }


    private fun formatDateFields(cleanSequence: String): String {
        try {
            // Only the first eight digits are read, and any beyond that are dropped.
            var day = Integer.parseInt(cleanSequence.substring(0, 2))
            var mon = Integer.parseInt(cleanSequence.substring(2, 4))
            var year = Integer.parseInt(cleanSequence.substring(4, 8))
            mon = when {
                mon < 1 -> 1
                mon > 12 -> 12
                else -> mon
            }
            // Setting the day to 1 before the month keeps a day such as 31 from rolling the
            // calendar into the next month, so getActualMaximum reports the chosen month.
            cal[Calendar.DAY_OF_MONTH] = 1
            cal[Calendar.MONTH] = mon - 1
            year = when {
                year < 1900 -> 1900
                year > 2100 -> 2100
                else -> year
            }
            cal[Calendar.YEAR] = year
            // Days above the month's length are lowered to it, so "31022023" becomes "28022023".
            day = if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) cal.getActualMaximum(
                    Calendar.DAY_OF_MONTH)
            else day
            return String.format("%02d%02d%02d", day, mon, year)
        } catch (e: Exception) {
            // If parsing fails, the digits are returned unchanged.
            return cleanSequence
        }
    }

    fun parseDate(date: String): Date? {
        simpleDateFormat.isLenient = false
        return if (isDateValid(date)) {
            try {
                val passedDate =  simpleDateFormat.parse(date)
                val currentDate = simpleDateFormat.format(passedDate)
                // A strict parse followed by reformatting rejects text that parses but is not
                // written exactly as the pattern prints it, such as text missing leading zeros.
                if(currentDate.toString() == date) {
                    simpleDateFormat.parse(date)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    private fun isDateValid(date: String): Boolean {
        // Logs the parse error and returns false on failure, and returns true whenever the parse
        // succeeds.
        simpleDateFormat.isLenient = false
        return try {
            val passedDate = simpleDateFormat.parse(date)
            val currentDate = simpleDateFormat.format(passedDate)
            currentDate.equals(date)
            true
        } catch (e: Exception) {
            e.localizedMessage?.let { Log.e("MyDateException", it) }
            false
        }
    }



}
