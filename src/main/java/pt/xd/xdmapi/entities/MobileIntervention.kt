/*
 * Holds one intervention record as mutable properties and builds it from a row of the
 * interventions table. The Database object supplies the table, column and index names. fromCursor
 * looks up each of its 22 columns by name on the cursor's current row and reads it with the getter
 * that matches the property's type. It turns the four integer flag columns into Booleans and
 * passes everything by position to the full constructor. The cursor must already sit on a row,
 * because fromCursor never moves it.
 */
package pt.xd.xdmapi.entities

import android.database.Cursor

class MobileIntervention {
    var id: Int = 0
    var guid: String? = null
    var serviceOrderGuid: String? = null
    var serviceOrderNumber: Int = 0
    var serviceOrderSerie: Int = 0
    var type: String? = null
    var description: String? = null
    var status: String? = null
    var userId: Int = 0
    var equipmentId: Int = 0
    var entityKeyId: String? = null
    var estimatedConclusion: Long = 0
    var openingTime: Long = 0
    var closureTime: Long = 0
    var discountTime: Double = 0.0 // No Tempo descontado ao cliente.
    var commuteTime: Double = 0.0 // Tempo de deslocação.
    var problem: String? = null
    var solution: String? = null
    /**
     * Stored as an integer column; fromCursor counts any value above zero as true, so both 0 and
     * negative values give false.
     */
    var isConcluded: Boolean = false
    var isUrgent: Boolean = false
    var isExternal: Boolean = false
    /**
     * Read the same way as the other three flags, but the comparison with zero happens in the
     * constructor call rather than where the column is read.
     */
    var isChanged: Boolean = false

    /**
     * fromCursor finds columns only through these names, so each constant must match a column of
     * the stored table for its property to be filled.
     */
    object Database {
        const val TABLE_NAME: String = "interventions"
        const val COLUMN_ID: String = "_id"
        const val COLUMN_GUID: String = "guid"
        const val COLUMN_SERVICE_ORDER_GUID: String = "serviceorderguid"
        const val COLUMN_SERVICE_ORDER_NUMBER: String = "serviceordernumber"
        const val COLUMN_SERVICE_ORDER_SERIE: String = "serviceorderserie"
        const val COLUMN_TYPE: String = "type"
        const val COLUMN_DESCRIPTION: String = "description"
        const val COLUMN_STATUS: String = "status"
        const val COLUMN_USER_ID: String = "userid"
        const val COLUMN_EQUIPMENT_ID: String = "equipmentid"
        const val COLUMN_ENTITY_KEY_ID: String = "entitykeyid"
        const val COLUMN_ESTIMATED_CONCLUSION: String = "estimatedconclusion"
        const val COLUMN_OPENING_TIME: String = "openingtime"
        const val COLUMN_CLOSURE_TIME: String = "closuretime"
        const val COLUMN_DISCOUNT_TIME: String = "discounttime"
        const val COLUMN_COMMUTE_TIME: String = "commutetime"
        const val COLUMN_PROBLEM: String = "problem"
        const val COLUMN_SOLUTION: String = "solution"
        const val COLUMN_CONCLUDED: String = "concluded"
        const val COLUMN_URGENT: String = "urgent"
        const val COLUMN_EXTERNAL: String = "external"
        const val COLUMN_CHANGED: String = "changed"
        /**
         * Only the index's name is kept here; nothing in this class creates or queries the index.
         */
        const val ESTIMATED_CONCLUSION_INDEX_NAME: String = "interventions_estimatedconclusion"
    }

    /**
     * Leaves every property at its declared default of 0, 0.0, false or null.
     */
    constructor()
    /**
     * Takes nullable Strings, matching the properties, so a NULL text column read by fromCursor
     * goes through this constructor and is kept as null.
     */
    constructor(id: Int, guid: String?, serviceOrderGuid: String?, serviceOrderNumber: Int, serviceOrderSerie: Int, type: String?,
                             description: String?, status: String?, userId: Int, equipmentId: Int, entityKeyId: String?, estimatedConclusion: Long,
                             openingTime: Long, closureTime: Long, discountTime: Double, commuteTime: Double, problem: String?,
                             solution: String?, concluded: Boolean, urgent: Boolean, external: Boolean, changed: Boolean) {
        this.id = id
        this.guid = guid
        this.serviceOrderGuid = serviceOrderGuid
        this.serviceOrderNumber = serviceOrderNumber
        this.serviceOrderSerie = serviceOrderSerie
        this.type = type
        this.description = description
        this.status = status
        this.userId = userId
        this.equipmentId = equipmentId
        this.entityKeyId = entityKeyId
        this.estimatedConclusion = estimatedConclusion
        this.openingTime = openingTime
        this.closureTime = closureTime
        this.discountTime = discountTime
        this.commuteTime = commuteTime
        this.problem = problem
        this.solution = solution
        // The Boolean parameters are bound by position, as are userId and equipmentId, so swapping
        // two arguments of the same type still compiles but fills the wrong properties.
        this.isConcluded = concluded
        this.isUrgent = urgent
        this.isExternal = external
        this.isChanged = changed
    }


    companion object {

        /**
         * Each getColumnIndex call resolves a name to a position again, so reading many rows
         * repeats all 22 lookups per row.
         */
        fun fromCursor(c: Cursor): MobileIntervention {
            val id = c.getInt(c.getColumnIndex(Database.COLUMN_ID))
            val guid = c.getString(c.getColumnIndex(Database.COLUMN_GUID))
            val serviceOrderGuid = c.getString(c.getColumnIndex(Database.COLUMN_SERVICE_ORDER_GUID))
            val serviceOrderNumber = c.getInt(c.getColumnIndex(Database.COLUMN_SERVICE_ORDER_NUMBER))
            val serviceOrderSerie = c.getInt(c.getColumnIndex(Database.COLUMN_SERVICE_ORDER_SERIE))
            val type = c.getString(c.getColumnIndex(Database.COLUMN_TYPE))
            val description = c.getString(c.getColumnIndex(Database.COLUMN_DESCRIPTION))
            val status = c.getString(c.getColumnIndex(Database.COLUMN_STATUS))
            val userId = c.getInt(c.getColumnIndex(Database.COLUMN_USER_ID))
            val equipmentId = c.getInt(c.getColumnIndex(Database.COLUMN_EQUIPMENT_ID))
            val entityKeyId = c.getString(c.getColumnIndex(Database.COLUMN_ENTITY_KEY_ID))
            val estimatedConclusion = c.getLong(c.getColumnIndex(Database.COLUMN_ESTIMATED_CONCLUSION))
            val openingTime = c.getLong(c.getColumnIndex(Database.COLUMN_OPENING_TIME))
            val closureTime = c.getLong(c.getColumnIndex(Database.COLUMN_CLOSURE_TIME))
            val discountTime = c.getDouble(c.getColumnIndex(Database.COLUMN_DISCOUNT_TIME))
            val commuteTime = c.getDouble(c.getColumnIndex(Database.COLUMN_COMMUTE_TIME))
            val problem = c.getString(c.getColumnIndex(Database.COLUMN_PROBLEM))
            val solution = c.getString(c.getColumnIndex(Database.COLUMN_SOLUTION))
            // For example, a stored 1 gives true, while 0 and -1 both give false because the test
            // is strictly greater than zero.
            val concluded = c.getInt(c.getColumnIndex(Database.COLUMN_CONCLUDED)) > 0
            val urgent = c.getInt(c.getColumnIndex(Database.COLUMN_URGENT)) > 0
            val external = c.getInt(c.getColumnIndex(Database.COLUMN_EXTERNAL)) > 0
            // Kept as an Int here and turned into a Boolean by the > 0 test in the return
            // statement.
            val changed = c.getInt(c.getColumnIndex(Database.COLUMN_CHANGED))

            return MobileIntervention(id, guid, serviceOrderGuid, serviceOrderNumber, serviceOrderSerie,
                    type, description, status, userId, equipmentId, entityKeyId, estimatedConclusion, openingTime, closureTime,
                    discountTime, commuteTime, problem, solution, concluded, urgent, external, changed > 0)
        }

    }


}
