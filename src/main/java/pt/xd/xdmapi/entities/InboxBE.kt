/*
 * Models one inbox message and maps it to and from rows of the inbox SQLite table. getValues turns
 * an instance into ContentValues, and fromCursor builds one from the current cursor row, with the
 * creation date kept as epoch milliseconds. The message text may end with a parenthesized list of
 * key:value pairs, which cleanMessage, tableId and title parse lazily. The first parse rewrites
 * message in place, so later reads and later getValues calls see only the text before the
 * parentheses.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import java.text.SimpleDateFormat
import java.util.Date

class InboxBE {

    var id: Int
    var sender: Int
    var userId: Int
    var receiver: String?
    var creationDate: Date?
    var priority: Int
    var messageStatus: Int
    var messageType: Int

    var message: String?


    constructor() {

        this.id = 0
        this.sender = 0
        this.userId = 0
        this.receiver = null
        this.creationDate = Date()
        this.priority = 0
        this.messageStatus = InboxMessageStatus.Unread
        this.messageType = 0
        this.message = null
    }

    constructor(id: Int, sender: Int, userId: Int, receiver: String, creationDate: Date, priority: Int, messageStatus: Int, messageType: Int, message: String) {

        this.id = id
        this.sender = sender
        this.userId = userId
        this.receiver = receiver
        this.creationDate = creationDate
        this.priority = priority
        this.messageStatus = messageStatus
        this.messageType = messageType
        this.message = message
    }

    object Database {

        const val TABLE_NAME = "inbox"

        const val COLUMN_ID = "_id"
        const val COLUMN_SENDER = "sender"
        const val COLUMN_USER_ID = "userid"
        const val COLUMN_RECEIVER = "receiver"
        const val COLUMN_CREATION_DATE = "creationdate"
        const val COLUMN_PRIORITY = "priority"
        const val COLUMN_MESSAGE_STATUS = "messagestatus"
        const val COLUMN_MESSAGE_TYPE = "messagetype"
        const val COLUMN_MESSAGE = "message"
    }

    object InboxMessageStatus {

        const val Unread = 0
        const val Read = 1
    }

    object InboxMessageType {
        const val Terminal = 0
        const val User = 1
        const val Client = 2
        const val User_Mobile = 3
        const val System_Mobile = 4
    }

    object InboxMessagePriority {

        const val Critical = 1
        const val Warning = 2
        const val Info = 3
    }

    val timeString: String
        get() {

            // Gives hour and minute first, then day-month-year, in the default locale and time
            // zone.
            val simpleDateFormat = SimpleDateFormat("HH:mm dd-MM-yyyy")

            return simpleDateFormat.format(this.creationDate)
        }

    /**
     * Parses first, so the result is message with any trailing parameter block removed; text
     * without a matched pair of parentheses comes back unchanged.
     */
    val cleanMessage: String?
        get() {
            this.parseParameters()
            return this.message
        }

    /**
     * Zero doubles as "not yet found", so while no Table key has been seen each read parses again;
     * after the first parse, message holds no parentheses and later parses return at once.
     */
    var tableId: Long = 0
        get() {

            if (field != 0L) {
                return field
            }

            this.parseParameters()

            return field
        }
        private set

    var title: String? = null
        get() {

            if (field != null) {
                return field
            }

            this.parseParameters()

            return field
        }
        private set

    /**
     * Takes the last '(' and the last ')' in the text, keeps everything before the '(' as message
     * and splits the part between them on ';' and then ':'. Example: "Stock low
     * (Table:12;Title:Alert)" leaves message "Stock low " with its trailing space, tableId 12 and
     * title "Alert".
     */
    private fun parseParameters() {
        val msg: String = this.message ?: return

        var left: Int = -1
        var right: Int = -1
        for (index in msg.indices) {
            if (msg[index] == '(') {
                left = index
            } else if (msg[index] == ')') {
                right = index
            }
        }
        // Nothing changes when a bracket is absent or the last ')' comes before the last '(', as
        // in "a) b(".
        if (left == -1 || right == -1 || right < left) {
            return
        }

        this.message = msg.substring(0, left)
        val values = msg.substring(left + 1, right)
        for (s in values.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val finalValue = s.replace(";", "")
            val keyAndValue = finalValue.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Pairs that do not split into exactly two parts, such as "Title:a:b" or a bare
            // "Table", are skipped, and keys other than Table and Title are ignored.
            if (keyAndValue.size != 2) {
                continue
            }
            if (keyAndValue[0] == "Table") {
                // A non-numeric value makes parseLong throw NumberFormatException out of whichever
                // getter started the parse.
                this.tableId = java.lang.Long.parseLong(keyAndValue[1])
            } else if (keyAndValue[0] == "Title") {
                this.title = keyAndValue[1]
            }
        }
    }

    companion object {

        const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(${Database.COLUMN_ID} INTEGER PRIMARY KEY,${Database.COLUMN_SENDER} INTEGER DEFAULT 0,${Database.COLUMN_USER_ID} INTEGER DEFAULT 0,${Database.COLUMN_RECEIVER} TEXT,${Database.COLUMN_CREATION_DATE} LONG DEFAULT 0,${Database.COLUMN_PRIORITY} INTEGER DEFAULT 0,${Database.COLUMN_MESSAGE_STATUS} INTEGER DEFAULT 0,${Database.COLUMN_MESSAGE_TYPE} INTEGER DEFAULT 0,${Database.COLUMN_MESSAGE} TEXT)"

        fun getValues(obj: InboxBE): ContentValues {

            val values = ContentValues()

            values.put(Database.COLUMN_ID, obj.id)
            values.put(Database.COLUMN_SENDER, obj.sender)
            values.put(Database.COLUMN_USER_ID, obj.userId)
            values.put(Database.COLUMN_RECEIVER, obj.receiver)
            // Throws NullPointerException when creationDate is null.
            values.put(Database.COLUMN_CREATION_DATE, obj.creationDate!!.time)
            values.put(Database.COLUMN_PRIORITY, obj.priority)
            values.put(Database.COLUMN_MESSAGE_STATUS, obj.messageStatus)
            values.put(Database.COLUMN_MESSAGE_TYPE, obj.messageType)
            values.put(Database.COLUMN_MESSAGE, obj.message)

            return values
        }

        fun fromCursor(c: Cursor): InboxBE {

            val id = c.getInt(c.getColumnIndex(Database.COLUMN_ID))
            val sender = c.getInt(c.getColumnIndex(Database.COLUMN_SENDER))
            val userId = c.getInt(c.getColumnIndex(Database.COLUMN_USER_ID))
            val receiver = c.getString(c.getColumnIndex(Database.COLUMN_RECEIVER))
            val creationDate = Date(c.getLong(c.getColumnIndex(Database.COLUMN_CREATION_DATE)))
            val priority = c.getInt(c.getColumnIndex(Database.COLUMN_PRIORITY))
            val messageStatus = c.getInt(c.getColumnIndex(Database.COLUMN_MESSAGE_STATUS))
            val messageType = c.getInt(c.getColumnIndex(Database.COLUMN_MESSAGE_TYPE))
            val message = c.getString(c.getColumnIndex(Database.COLUMN_MESSAGE))

            // The constructor takes only non-null strings, so "" stands in for a null just to get
            // through it, and the also block then puts the cursor's possibly null values back.
            return InboxBE(id, sender, userId, receiver ?: "", creationDate, priority, messageStatus, messageType, message ?: "").also {
                it.receiver = receiver
                it.message = message
            }
        }
    }
}
