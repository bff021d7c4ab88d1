/*
 * Mutable holder for one service order record, with its number, series, status, dates, user and
 * equipment ids, and report texts. It can be built empty and filled field by field, or filled at
 * once by the full constructor, which copies each argument into the matching field.
 */
package pt.xd.xdmapi.entities

class MobileServiceOrder {
    var guid: String? = null
    var number: Int = 0
    var serieId: Int = 0
    var designation: String? = null
    var status: String? = null
    var creationDate: Long = 0
    var userId: Int = 0
    var entityKeyId: String? = null
    var equipmentId: Int = 0
    var equipmentDescription: String? = null
    var isFormatEquipment: Boolean = false
    var isBackupEquipment: Boolean = false
    var userResponsibleId: Int = 0
    var priority: String? = null
    var deliveryForecast: Long = 0
    var breakdownDescription: String? = null
    var technicalReport: String? = null
    var additionalObs: String? = null
    var assistanceType: String? = null
    var isDeleted: Boolean = false

    /**
     * Leaves every String field null, every numeric field 0 and every flag false until the caller
     * sets them.
     */
    constructor()

    /**
     * Takes only non-null Strings, so an order built here starts with no null text field. The
     * Boolean arguments formatEquipment, backupEquipment and deleted go to the is-prefixed
     * properties.
     */
    constructor(guid: String, number: Int, serieId: Int,
            designation: String, status: String, creationDate: Long,
            userId: Int, entityKeyId: String, equipmentId: Int,
            equipmentDescription: String, formatEquipment: Boolean,
            backupEquipment: Boolean, userResponsibleId: Int,
            priority: String, deliveryForecast: Long,
            breakdownDescription: String, technicalReport: String,
            additionalObs: String, assistanceType: String,
            deleted: Boolean) {
        this.guid = guid
        this.number = number
        this.serieId = serieId
        this.designation = designation
        this.status = status
        this.creationDate = creationDate
        this.userId = userId
        this.entityKeyId = entityKeyId
        this.equipmentId = equipmentId
        this.equipmentDescription = equipmentDescription
        this.isFormatEquipment = formatEquipment
        this.isBackupEquipment = backupEquipment
        this.userResponsibleId = userResponsibleId
        this.priority = priority
        this.deliveryForecast = deliveryForecast
        this.breakdownDescription = breakdownDescription
        this.technicalReport = technicalReport
        this.additionalObs = additionalObs
        this.assistanceType = assistanceType
        this.isDeleted = deleted
    }
}
