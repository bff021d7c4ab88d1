package pt.xd.xdmapi.networkmessages

import pt.xd.xdmapi.entities.MobileException

object SyncVars {

    //region Needed Vars
    var countRuns: Int = 0
    /**
     * Shared mutable state with no synchronization; concurrent syncs see and overwrite each
     * other's counters.
     */
    var neededRuns: Int = 0
    var error: MobileException? = null
    //endregion

    //region Util Methods
    fun shouldAbort(): Boolean {
        // The null check and the !! read the property twice, so another thread clearing error in
        // between would throw.
        return error != null && MobileException.isCritical(error!!)
    }
    //endregion
}
