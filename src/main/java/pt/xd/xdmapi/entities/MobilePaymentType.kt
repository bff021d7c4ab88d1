/*
 * Maps a payment type to and from a SQLite row. The create query defines the table, getValues
 * builds ContentValues keyed by the same column names, and fromCursor reads a row back. The
 * exchange flag is stored as an INTEGER defaulting to 0 and read back as true only when greater
 * than zero.
 */
package pt.xd.xdmapi.entities

import android.content.ContentValues
import android.database.Cursor
import java.io.Serializable

data class MobilePaymentType(
  var id: Int,
  var name: String?,
  var paymentMechanism: String?,
  var requiresExchange: Boolean
) : Serializable {

	object Database {
		const val TABLE_NAME = "payment_types"
		const val COLUMN_ID = "_id"
		const val COLUMN_NAME = "name"
		const val COLUMN_PAYMENT_MECHANISM = "paymentmechanism"
		const val COLUMN_REQUIRES_EXCHANGE = "requiresexchange"
	}

	companion object {
		const val SQL_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS ${Database.TABLE_NAME}(" +
		  "${Database.COLUMN_ID} INTEGER PRIMARY KEY," +
		  "${Database.COLUMN_NAME} TEXT," +
		  "${Database.COLUMN_PAYMENT_MECHANISM} TEXT," +
		  "${Database.COLUMN_REQUIRES_EXCHANGE} INTEGER DEFAULT 0)"

		fun getValues(obj: MobilePaymentType): ContentValues {
			val values = ContentValues()
			values.put(Database.COLUMN_ID, obj.id)
			values.put(Database.COLUMN_NAME, obj.name)
			values.put(Database.COLUMN_PAYMENT_MECHANISM, obj.paymentMechanism)
			values.put(Database.COLUMN_REQUIRES_EXCHANGE, obj.requiresExchange)
			return values
		}

		/**
		 * Reads only the cursor's current row, so the caller must position the cursor first.
		 * Columns are looked up by name, so their order in the query doesn't matter.
		 */
		fun fromCursor(c: Cursor) = MobilePaymentType(
		  c.getInt(c.getColumnIndex(Database.COLUMN_ID)),
		  c.getString(c.getColumnIndex(Database.COLUMN_NAME)),
		  c.getString(c.getColumnIndex(Database.COLUMN_PAYMENT_MECHANISM)),
		  c.getInt(c.getColumnIndex(Database.COLUMN_REQUIRES_EXCHANGE)) > 0
		)
	}

}
