package pt.xd.xdmapi.networkmessages

import pt.xd.xdmapi.entities.MobileException

object SyncVars {

    //region Needed Vars
    var CountRuns: Int = 0
    /**
     * Shared mutable state with no synchronization; concurrent syncs see and overwrite each
     * other's counters.
     */
    var NeededRuns: Int = 0
    var Error: MobileException? = null
    //endregion

    //region Util Methods
    fun shouldAbort(): Boolean {
        // The null check and the !! read the property twice, so another thread clearing Error in
        // between would throw.
        return Error != null && MobileException.isCritical(Error!!)
    }
    //endregion
}
