/*
 * Extension functions that give order, action and sync entities their display helpers, list
 * bookkeeping and network calls. In an ArrayList<MobileOrder>, parentPosition holds the index of
 * an order's parent, with -1 for a top-level order, so removeComplements and groupSimilar remove
 * entries only through removeSafely, which keeps those indexes right. The network helpers check
 * Device.checkSettings, build a message with the application token, call makeDeliverable and queue
 * an AsyncTask on the serial executor, so queued requests run one after another. Fetch and
 * delivery helpers also increment SyncVars.neededRuns per queued task, and sends from a screen
 * first start a ProgressDialogAsyncTask on the thread pool and hand it to the sending task.
 */
package com.belberen.xdorders.entities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.belberen.xdorders.GetLocalDataAsyncTask
import com.belberen.xdorders.OfflineDataProvider
import com.belberen.xdorders.PostActionsAsyncTask
import com.belberen.xdorders.R
import com.belberen.xdorders.use_cases.user_message.UserMessageDialog
import com.belberen.xdorders.utils.Application
import com.belberen.xdorders.utils.Device
import pt.xd.xdmapi.DismissibleActivity
import pt.xd.xdmapi.ProgressDialogAsyncTask
import pt.xd.xdmapi.SendDataFromAsyncTaskToActivity
import pt.xd.xdmapi.entities.InboxBE
import pt.xd.xdmapi.entities.ItemAttribute
import pt.xd.xdmapi.entities.ItemAttributeBarcodeMask
import pt.xd.xdmapi.entities.MobileAction
import pt.xd.xdmapi.entities.MobileBoard
import pt.xd.xdmapi.entities.MobileBoardStatus
import pt.xd.xdmapi.entities.MobileItem
import pt.xd.xdmapi.entities.MobileItemFamily
import pt.xd.xdmapi.entities.MobileOrder
import pt.xd.xdmapi.entities.OnlineOrderConfirmationInfo
import pt.xd.xdmapi.networkmessages.GetBoardInfoMessage
import pt.xd.xdmapi.networkmessages.GetDataListMessage
import pt.xd.xdmapi.networkmessages.GetInboxMessage
import pt.xd.xdmapi.networkmessages.GetOnlineOrderConfirmationsMessage
import pt.xd.xdmapi.networkmessages.PostActionMessage
import pt.xd.xdmapi.networkmessages.PostInboxMessage
import pt.xd.xdmapi.networkmessages.PostMobileBoardMessage
import pt.xd.xdmapi.networkmessages.PostOnlineOrderConfirmations
import pt.xd.xdmapi.networkmessages.SyncVars
import pt.xd.xdmapi.socket_tasks.SendToXDorGCAsyncTask

/**
 * Status 1 gives the warning icon and status 2 or 3 the upload icon. Any other status gives the
 * done icon, or the warning icon again when error is set.
 */
fun MobileAction.getImage(): Int {
    var imageResource: Int

    if (status == 1.toShort()){
        imageResource = R.drawable.ic_warning_black_48dp

    } else if ((status == 2.toShort()) or (status == 3.toShort())) {
        imageResource = R.drawable.ic_file_upload_black_48dp

    } else {
        if (error == null){
            imageResource = R.drawable.ic_done_all_black_48dp
        } else {
            imageResource = R.drawable.ic_warning_black_48dp
        }
    }

    return imageResource
}


/**
 * Walks from the end, so removing index i never shifts an index still to be visited, and
 * removeSafely renumbers later parentPosition values.
 */
fun ArrayList<MobileOrder>.removeComplements(){

    for (i in (size -1) downTo 0) {
        val obj = this[i]

        if (MobileItem.isComplement(obj.itemType)){
            removeSafely(i)
        }
    }

}

/**
 * Sets each id to its index, so three orders get ids 0, 1 and 2. groupSimilar relies on distinct
 * ids like these to skip comparing an order with itself.
 */
fun ArrayList<MobileOrder>.assignIds(){

    for (i in 0..size -1) {
        this[i].id = i
    }

}

/**
 * After removal, later entries whose parent index was at or beyond the removed position drop by
 * one. For example, removing index 0 from [A, B, C(parent 1)] leaves C at index 1 with parent 0,
 * still B. Entries with -1 stay top-level.
 */
fun ArrayList<MobileOrder>.removeSafely(position: Int){
    removeAt(position)

    // Parent references after the removed position move back by one
    for (r in position until size){
        if (this[r].parentPosition!= -1){

           if (this[r].parentPosition >= position) {
               this[r].parentPosition -= 1
           }

        }
    }
}

/**
 * The mirror of removeSafely: later entries whose parent index was at or beyond position rise by
 * one. Inserting at 1 into [A, B, C(parent 1)] puts C at index 3 with parent 2, still B. The loop
 * starts at position+1, so the inserted item's own parentPosition is left as given.
 */
fun ArrayList<MobileOrder>.addSafely(item: MobileOrder, position: Int){
    add(position, item)


    for (r in position+1 until size) {

        if (this[r].parentPosition!= -1){

            if (this[r].parentPosition >= position) {
                this[r].parentPosition += 1
            }

        }
    }

}

// Merges equal top-level orders into the earlier one, unless the later one has complements
fun ArrayList<MobileOrder>.groupSimilar(){

    // Runs backwards over top-level orders. An order is skipped if any entry from index i onward
    // names it as parent. Otherwise every later top-level order with the same price and the same
    // non-null itemId, a different id and no children of its own is folded into it. For example,
    // with ids 0 to 2 in [X qty1 total2, Y, X qty2 total4], reaching i=0 merges index 2 into index
    // 0, giving [X qty3 total6, Y].
    for (i in (size -1) downTo 0){

        val order = this[i]

        if (order.parentPosition == -1){

            var skip = false

            // Once skip is true the loop keeps running but changes nothing more.
            for (j in i until size){
                if (!skip && this[j].parentPosition == i){
                    skip = true
                }
            }

            if (!skip){

                var j = i

                while (j < size){

                        val order2 = this[j]

                        val orderId = order.itemId

                        if (order2.parentPosition == -1 && order.id != order2.id && order.price == order2.price
                                && orderId != null && orderId == order2.itemId) {

                            var hasChildren = false

                            var k = j
                            while (k < size && !hasChildren){
                                if (this[k].parentPosition == j){
                                    hasChildren = true
                                }
                                k++
                            }

                            if (!hasChildren){

                                order.quantity += order2.quantity
                                order.total += order2.total

                                removeSafely(j)

                                // Removal moved the next entry into index j, so stepping back lets
                                // the j++ below land on it.
                                j--
                            }
                        }

                        j++
                }
            }

        }

    }

}

/**
 * Text set on the error wins when it is not null. Otherwise status 1, 3 and 4 map to pending,
 * sending and confirmed, and every other status, 2 included, gives an empty string.
 */
fun MobileAction.getString(cxt: Context): String{

    var statusTextResource = ""

    if (error != null){

        var text = error!!.get(cxt)
        text.objectContext = this
        text.context = cxt

        // toString(cxt) is called twice, once to test for null and once to return the text.
        if (text.toString(cxt) != null){
            return text.toString(cxt)!!
        }
    }

    when(status) {
        1.toShort() -> statusTextResource = cxt.getString(R.string.actionpending)
        3.toShort() -> statusTextResource = cxt.getString(R.string.actionsending)
        4.toShort() -> statusTextResource = cxt.getString(R.string.actionconfirmed)

        else -> statusTextResource = ""
    }

    return statusTextResource
}






/**
 * Does nothing unless settings pass and the application is not holding its queue. Each fetched
 * action gets the current app version and a cleared error, then is marked status 3, which
 * getString reports as sending, before its PostActionsAsyncTask is queued, and an
 * "ActionBeingSent" broadcast goes out. If any action was queued, a board refresh is queued behind
 * them on the same serial executor.
 */
fun MobileAction.Companion.tryToDeliverAll(context: Context){

    if (Device.checkSettings(context)){
        val application = Application.get(context)

        if (application.isHoldingQueue){
            return
        }

        val provider = OfflineDataProvider(context)
        var tryToSend = false


        provider.getActions(true, 1, 0, 0)
                .forEach {
                    it.appVersion = application.version
                    it.error = null

                    val action = it
                    val message = PostActionMessage(action, application.token).makeDeliverable()

                    provider.updateActionStatus(it.id, 3)
                    application.sendBroadcast(Intent("ActionBeingSent"))

                    SyncVars.neededRuns += 1

                    val task = PostActionsAsyncTask(application, action, message.prepMessage, 1)

                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)

                    tryToSend = true
                }

        if (tryToSend){
            MobileBoard.tryToUpdate(context)
        }
    }


}

/**
 * Depth-first and pre-order: each child id is appended before its own children. A parent with
 * children 2 and 3, where 2 has child 5, appends [2, 5, 3]. The caller's list collects results
 * across all recursive calls.
 */
fun MobileItemFamily.Companion.getAllChildren(dataProvider: OfflineDataProvider, parentFamily: Int, objReference: ArrayList<Int>, orderBy: Int) {

    for (family in dataProvider.getItemsFamiliesFromParent(parentFamily, orderBy)){
        objReference.add(family.id)

        MobileItemFamily.getAllChildren(dataProvider, family.id, objReference, orderBy)
    }
}

/**
 * objectContext must hold a MobileAction, or the cast throws ClassCastException.
 */
fun pt.xd.xdmapi.entities.MobileException.get(cxt: Context): MobileException{
    return MobileException(code, objectContext as MobileAction, description, cxt)
}








/**
 * Returns at once when the server setting is_demo equals "true". Otherwise it queues a
 * MobileBoardStatus list fetch. The application context must be the Application class, or the cast
 * throws.
 */
fun MobileBoard.Companion.tryToUpdate(cxt: Context){

    val dataProvider = OfflineDataProvider(cxt)

    if (dataProvider.getServerSetting("is_demo") == "true"){
        return
    }

    if (Device.checkSettings(cxt)) {

        val application = cxt.applicationContext as Application

        val message = GetDataListMessage(MobileBoardStatus::class.java, application.token).makeDeliverable()

        SyncVars.neededRuns += 1

        GetLocalDataAsyncTask(cxt, false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }
}










/**
 * Unlike tryToUpdate, no Device.checkSettings test is made. The reply goes to interfac, and userId
 * defaults to Application.employee.
 */
fun MobileBoard.Companion.tryToGetInfo(cxt: Context, interfac: SendDataFromAsyncTaskToActivity, boardId: Long, type: Int, userId: Int = Application.employee) {

    val dataProvider = OfflineDataProvider(cxt)

    if (dataProvider.getServerSetting("is_demo") == "true"){
        return
    }

    val application = cxt.applicationContext as Application

    val message = GetBoardInfoMessage(boardId, type, userId, application.token).makeDeliverable()

    SyncVars.neededRuns += 1

    GetLocalDataAsyncTask(cxt, interfac).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage)
}

/**
 * The progress dialog runs on the thread pool, so it is not held behind the serial queue. The post
 * then runs with that dialog and the updated-successfully text, and neededRuns is left unchanged.
 */
fun MobileBoard.changeName(act: Activity){

    val cxt = act as Context

    if (Device.checkSettings(cxt)) {

        val progress = ProgressDialogAsyncTask(act)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val application = Application.get(cxt)

        val message = PostMobileBoardMessage(this, Application.employee, application.token).makeDeliverable()

        val succesString = act.getString(R.string.updatedsuccesfully)
        val task = SendToXDorGCAsyncTask(cxt, progress, succesString, 1)

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }
}







/**
 * Queues an inbox fetch for Application.employee, with no callback interface, in the same way as
 * the board refresh.
 */
fun InboxBE.Companion.tryToUpdate(cxt: Context) {

    if (Device.checkSettings(cxt)) {

        val application = Application.get(cxt)

        val message = GetInboxMessage(Application.employee, application.token).makeDeliverable()

        SyncVars.neededRuns += 1

        GetLocalDataAsyncTask(cxt, false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }
}



/**
 * Queues a fetch of online order confirmations for Application.employee, and the reply goes to
 * interfac.
 */
fun OnlineOrderConfirmationInfo.Companion.tryToGet(cxt: Context, interfac: SendDataFromAsyncTaskToActivity) {

    if (Device.checkSettings(cxt)) {

        val application = Application.get(cxt)

        val message = GetOnlineOrderConfirmationsMessage(Application.employee, application.token).makeDeliverable()

        SyncVars.neededRuns += 1

        GetLocalDataAsyncTask(cxt, interfac).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")

    }
}



/**
 * Returns unless the server setting usemessagesystem is "1". The single message is wrapped in a
 * list because PostInboxMessage takes a list, and no success text is passed.
 */
fun InboxBE.send(act: Activity){

    val cxt = act as Context

    val dataProvider = OfflineDataProvider(cxt)

    if (dataProvider.getServerSetting("usemessagesystem") != "1"){
        return
    }

    if (Device.checkSettings(cxt)) {

        val list = ArrayList<InboxBE>()
        list.add(this)

        val progress = ProgressDialogAsyncTask(act)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val application = Application.get(cxt)

        val message = PostInboxMessage(list, application.token).makeDeliverable()

        val task = SendToXDorGCAsyncTask(cxt, progress, null, 1)

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")

    }
}


/**
 * Returns unless the setting customerorderondigitalmenuconfirmation is "1". The task gets a fixed
 * success text and an extra true flag.
 */
fun OnlineOrderConfirmationInfo.send(act: Activity){

    val context = act as Context
    val dataProvider = OfflineDataProvider(context)

    if (dataProvider.getServerSetting("customerorderondigitalmenuconfirmation") != "1"){
        return
    }

    if (Device.checkSettings(context)){

        val list = ArrayList<OnlineOrderConfirmationInfo>()
        list.add(this)

        val progress = ProgressDialogAsyncTask(act)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val application = Application.get(context)

        val message = PostOnlineOrderConfirmations(list, application.token).makeDeliverable()

        val task = SendToXDorGCAsyncTask(act, progress, "Atualizado com sucesso", 1, true)

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }
}

/**
 * The dialog is cast to both Activity and DismissibleActivity, so it must be both, or the cast
 * throws. It also shows the sent-successfully text.
 */
fun InboxBE.send(act: UserMessageDialog){

    val cxt = act as Context

    val dataProvider = OfflineDataProvider(cxt)

    if (dataProvider.getServerSetting("usemessagesystem") != "1"){
        return
    }

    if (Device.checkSettings(cxt)) {

        val list = ArrayList<InboxBE>()
        list.add(this)

        val progress = ProgressDialogAsyncTask(act as Activity, act as DismissibleActivity)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        val application = Application.get(cxt)

        val message = PostInboxMessage(list, application.token).makeDeliverable()

        val succesString = act.getString(R.string.sentsuccesfully)
        val task = SendToXDorGCAsyncTask(cxt, progress, succesString, 1)

        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")

    }
}

/**
 * Adds the prefix length, skipped when the prefix is null or a single space, plus variableLength,
 * one check digit if used and each attribute's barcodeDigits. Prefix "21", variableLength 5, a
 * check digit and attributes of 3 and 4 digits give 2+5+1+3+4 = 15.
 */
fun ItemAttributeBarcodeMask.getTotalLength(dataProvider: OfflineDataProvider): Int{

    var totalLength = 0

    if (prefix != null){
        if (prefix != " "){
            totalLength += prefix!!.length
        }
    }

    totalLength += variableLength

    if (useCheckDigit()){
        totalLength++
    }

    val attributes = getItemAttributes(dataProvider)
    attributes?.forEach { totalLength += it.barcodeDigits }

    return totalLength
}

/**
 * Returns null when idAttributes is null, and getTotalLength then adds nothing for attributes.
 */
fun ItemAttributeBarcodeMask.getItemAttributes(dataProvider: OfflineDataProvider): ArrayList<ItemAttribute>?{
    return if (idAttributes != null) dataProvider.getItemAttributesFromList(idAttributes!!) else null

}
