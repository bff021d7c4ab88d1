/*
 * Extension functions that add list upkeep, status display, server requests and barcode sizing to
 * order, action, board, inbox and barcode-mask entities. In an order list, each MobileOrder's
 * parentPosition holds the index of its parent row, or -1 for a top-level row; removeSafely and
 * addSafely keep those indices valid, and groupSimilar relies on removeSafely while it merges
 * rows. Most network helpers pass a Device.checkSettings check, build a message with the
 * application token, call makeDeliverable, raise SyncVars.neededRuns, then start an AsyncTask on
 * the serial executor. Queuing an action stores it offline first, then tryToDeliverAll posts the
 * stored actions and asks for a board refresh.
 */
package com.belberen.xdorders.domain.entities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import com.belberen.xdorders.R
import com.belberen.xdorders.data.local.database.OfflineDataProvider
import com.belberen.xdorders.data.network_client.GetLocalDataAsyncTask
import com.belberen.xdorders.data.network_client.PostActionsAsyncTask
import com.belberen.xdorders.di.component.DaggerContextComponent
import com.belberen.xdorders.di.component.DaggerOfflineDataProviderComponent
import com.belberen.xdorders.domain.utils.Application
import com.belberen.xdorders.domain.utils.Device
import com.belberen.xdorders.ui.user_message.UserMessageDialog

import java.util.ArrayList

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
import pt.xd.xdmapi.networkmessages.DeliverableMessage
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
import pt.xd.xdmapi.utils.Enumerator

/**
 * Status is checked before error, so a status 1 action shows the warning icon and a status 2 or 3
 * action shows the upload icon even when error is set; for example, status 4 with an error shows
 * the warning icon, and status 4 without one shows done.
 */
val MobileAction.image: Int
    get() =                 if(status == 1) R.drawable.ic_warning_black_48dp else if (status == 2 || status == 3) R.drawable.ic_file_upload_black_48dp else if (error != null) R.drawable.ic_warning_black_48dp else R.drawable.ic_done_all_black_48dp

/**
 * Walks from the last index down, so removing a row never shifts a row that is still to be
 * visited.
 */
fun ArrayList<MobileOrder>.removeComplements(){
    for (i in indices.reversed())
        if (MobileItem.isComplement(this[i].itemType))
            removeSafely(i)
}

/**
 * groupSimilar tells rows apart by id, so the index-based ids set here let it skip only the row it
 * is merging into.
 */
fun ArrayList<MobileOrder>.assignIds() {
    forEachIndexed { index, mobileOrder -> mobileOrder.id = index }
}

/**
 * Only rows from position onward are scanned, and each parentPosition at or above position drops
 * by one. Example: removing row 2 moves a child at index 4 with parent 3 to index 3 with parent 2.
 */
fun ArrayList<MobileOrder>.removeSafely(position: Int) {

    removeAt(position)

    for (i in position until count())
        if (this[i].parentPosition != -1 && this[i].parentPosition >= position)
            this[i].parentPosition--

}

/**
 * Rows after the inserted item whose parentPosition is at or above position go up by one, so
 * inserting at 1 turns a parent reference of 1 into 2; the inserted item's own parentPosition is
 * left as given.
 */
fun ArrayList<MobileOrder>.addSafely(item: MobileOrder, position: Int) {

    add(position, item)

    for (i in position+1 until count())
        if (this[i].parentPosition != -1 && this[i].parentPosition >= position)
            this[i].parentPosition++

}

/**
 * Walks the rows from last to first and merges matching top-level rows that have no children into
 * the earlier row, adding quantity and total. Example: rows 0 and 2 with the same itemId and price
 * 1.5 and quantities 1 and 2 become one row 0 with quantity 3, and row 2 is removed.
 */
fun ArrayList<MobileOrder>.groupSimilar(){
    var i = this.lastIndex
    while(i >=0){
        val order = this[i]
        if(order.parentPosition == -1){
            var hasChild = false
            var j = i
            while(j < this.size && !hasChild)
            {
                // Children are searched for only at indices from i onward.
                if(this[j].parentPosition == i)
                    hasChild = true
                j++
            }

            if (!hasChild){


                var k = i
                //find similar
                while(k < this.size) {
                    val interOrder = this[k]
                    // Because k starts at i, the id check skips the row itself; a null itemId
                    // never merges.
                    if(interOrder.parentPosition == -1 && order.id != interOrder.id && order.price == interOrder.price && order.itemId != null && order.itemId == interOrder.itemId){

                        hasChild = false
                        var l = k
                        while(l < this.size && !hasChild)
                        {
                            if(this[l].parentPosition == k)
                                hasChild = true
                            l++
                        }

                        if(!hasChild) {
                            order.quantity += interOrder.quantity
                            order.total += interOrder.total
                            this.removeSafely(k)
                            // Stepping back after removeSafely keeps k on the row that slid into
                            // the removed slot once k++ runs.
                            k--
                        }
                    }
                    k++
                }

            }


        }
        i--
    }

}


/**
 * An error takes priority: it is converted to the domain exception and given this action and the
 * context before its text is read. Without an error text, status 1, 3 and 4 map to string
 * resources, and status 2 or any other value gives an empty string.
 */
fun MobileAction.getString(cxt: Context): String {

        if(error != null){
            val exception = error!!.get(cxt)
            exception.objectContext = this
            exception.setContext(cxt)

            if(exception.toString(cxt) != null)
                return exception.toString(cxt)!!
        }

        var returnString = ""
        if(status == 1){
            returnString = cxt.getString(R.string.actionpending)
        }
        else if(status == 3){
            returnString = cxt.getString(R.string.actionsending)
        }
        else if (status == 4){
            returnString = cxt.getString(R.string.actionconfirmed)
        }

        return returnString

    }

/**
 * The action is queued and its table marked used before delivery is tried, so the delivery pass
 * works from the stored queue with the application context from the Dagger component.
 */
fun MobileAction.Companion.deliverActionRequestToServer(mobileAction: MobileAction) {

    Log.d("Extensions", "deliverActionRequestToServer")

    val dataProvider  = DaggerOfflineDataProviderComponent.create().offlineDataProvider
    dataProvider.sendToQueue(mobileAction)
    dataProvider.usedBoard(mobileAction.table)

    val appContext  = DaggerContextComponent.create().provideContext()

    MobileAction.tryToDeliverAll(appContext)

}
/**
 * Nothing is sent when the settings check fails or the application is holding the queue.
 */
fun MobileAction.Companion.tryToDeliverAll(context: Context) {
    if(Device.checkSettings(context)){

        val application  = Application[context]
        if(application.isHoldingQueue) return
        val dataProvider  = DaggerOfflineDataProviderComponent.create().offlineDataProvider
        var updateBoard = false

        for(action in dataProvider.getActions(true, 1, 0,0)){

            action.appVersion = application.version
            action.error = null
            // Each action gets the current app version and a cleared error before the message is
            // built, so a retry does not carry an old error.
            val message = PostActionMessage(action, application.token).makeDeliverable()

            // The status becomes 3, shown as sending, and a broadcast is sent before the post task
            // starts; the serial executor runs the posts one at a time in loop order.
            dataProvider.updateActionStatus(action.id, 3 )

            application.sendBroadcast(Intent("ActionBeingSent"))

            SyncVars.neededRuns++
            PostActionsAsyncTask(application, action, message.prepMessage, 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)

            updateBoard = true

        }

        // The board status is refreshed once after the loop, and only if at least one action was
        // posted.
        if(updateBoard) MobileBoard.tryToUpdate(context)

    }

}

/**
 * Depth-first recursion appends each child id followed by all of its descendants to objReference;
 * parentFamily itself is not added.
 */
fun MobileItemFamily.Companion.getAllChildren(dataProvider: OfflineDataProvider, parentFamily: Int, objReference: ArrayList<Int>, orderBy: Int){

    for(itemHierarchy in dataProvider.getItemsFamiliesFromParent(parentFamily, orderBy)) {
        objReference.add(itemHierarchy.id)
        MobileItemFamily.getAllChildren(dataProvider, itemHierarchy.id, objReference, orderBy)
    }

}

/**
 * objectContext must hold a MobileAction, or the cast throws.
 */
fun pt.xd.xdmapi.entities.MobileException.get(cxt: Context): com.belberen.xdorders.domain.entities.MobileException {
    return com.belberen.xdorders.domain.entities.MobileException(code, this.objectContext as MobileAction, description, cxt)
}

fun MobileBoard.Companion.tryToUpdate(cxt: Context){
    // Demo mode skips the request entirely.
    if(Application.getMobileSettings(cxt).isDemo) return

    if(Device.checkSettings(cxt)) {
        val message = GetDataListMessage(MobileBoardStatus::class.java, (cxt.applicationContext as Application).token).makeDeliverable()
        SyncVars.neededRuns++
        GetLocalDataAsyncTask(cxt, false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }

}

/**
 * Unlike the other requests, this one runs without the settings check; userId defaults to
 * Application.employee, read at call time.
 */
fun MobileBoard.Companion.tryToGetInfo(cxt: Context, toActivity: SendDataFromAsyncTaskToActivity, boardId: Long, type: Int, userId: Int = Application.employee){
    if(Application.getMobileSettings(cxt).isDemo) return

    val message = GetBoardInfoMessage(boardId, type, userId, (cxt.applicationContext as Application).token).makeDeliverable()
    SyncVars.neededRuns++
    GetLocalDataAsyncTask(cxt, toActivity).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage)
}


fun MobileBoard.changeName(act: Activity){

    if(Device.checkSettings(act)){
        // The progress dialog runs on the thread pool, so it runs alongside the serial send task
        // that is given it.
        val progress = ProgressDialogAsyncTask(act, Enumerator.ProgressDialogType.SIMPLE)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val message = PostMobileBoardMessage(this, Application.employee, Application[act].token).makeDeliverable()
        SendToXDorGCAsyncTask(act, progress, act.getString(pt.xd.xdmapi.R.string.updatedsuccesfully), 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }

}

fun InboxBE.Companion.tryToUpdate(cxt: Context){
    if(Device.checkSettings(cxt)) {
        val message = GetInboxMessage(Application.employee, Application[cxt].token).makeDeliverable()
        SyncVars.neededRuns++
        GetLocalDataAsyncTask(cxt, false).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }

}

fun OnlineOrderConfirmationInfo.Companion.tryToGet(cxt: Context, toActivity: SendDataFromAsyncTaskToActivity){
    if(Device.checkSettings(cxt)) {
        val message = GetOnlineOrderConfirmationsMessage(Application.employee, Application[cxt].token).makeDeliverable()
        SyncVars.neededRuns++
        GetLocalDataAsyncTask(cxt, toActivity).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }

}

fun InboxBE.send(act: Activity){
    // The server setting must be exactly "1", and it is checked before the device settings.
    if(OfflineDataProvider(act).getServerSetting("usemessagesystem") != "1") return

    if(Device.checkSettings(act)){
        // The single message is wrapped in a list because PostInboxMessage takes a list; no
        // success text is passed.
        val messages = ArrayList<InboxBE>()
        messages.add(this)
        val progress = ProgressDialogAsyncTask(act, Enumerator.ProgressDialogType.SIMPLE)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val message = PostInboxMessage(messages, Application[act].token).makeDeliverable()
        SendToXDorGCAsyncTask(act, progress, null, 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")

    }
}

fun OnlineOrderConfirmationInfo.send(act: Activity){
    // Sending is gated on this server setting being "1", the same way the inbox send is gated.
    if(OfflineDataProvider(act).getServerSetting("customerorderondigitalmenuconfirmation") != "1") return

    if(Device.checkSettings(act)){
        val confirmations = ArrayList<OnlineOrderConfirmationInfo>()
        confirmations.add(this)
        val progress = ProgressDialogAsyncTask(act, Enumerator.ProgressDialogType.SIMPLE)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val message = PostOnlineOrderConfirmations(confirmations, Application[act].token).makeDeliverable()
        SendToXDorGCAsyncTask(act, progress, "Atualizado com sucesso", 1, true).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")

    }
}

/**
 * Overload for the message dialog: the dialog serves as both the context and the listener of the
 * progress task.
 */
fun InboxBE.send(act: UserMessageDialog){
    if(OfflineDataProvider(act).getServerSetting("usemessagesystem") != "1") return

    if(Device.checkSettings(act)){
        val messages = ArrayList<InboxBE>()
        messages.add(this)
        val progress = ProgressDialogAsyncTask(act, act)
        progress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val message = PostInboxMessage(messages, Application[act].token).makeDeliverable()
        SendToXDorGCAsyncTask(act, progress, act.getString(R.string.sentsuccesfully), 1).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message.prepMessage, "")
    }
}

fun ItemAttributeBarcodeMask.getTotalLength(dataProvider: OfflineDataProvider): Int{
    // A prefix that is null or a single space counts as 0. Example: prefix "21", variableLength 5,
    // a check digit and attributes with 3 and 2 digits give 2 + 5 + 1 + 5 = 13.
    var total = (if(prefix == null || prefix ==" ") 0 else prefix!!.length) + variableLength

    if (useCheckDigit())
        total++

    val attributes = getItemAttributes(dataProvider)
    if(attributes != null)
        for(attribute in attributes){
            total += attribute.barcodeDigits
        }

    return total
}

fun ItemAttributeBarcodeMask.getItemAttributes(dataProvider: OfflineDataProvider): ArrayList<ItemAttribute>? {

    // Returns null when idAttributes is null; getTotalLength then adds no attribute digits.
    return if(idAttributes == null) null else dataProvider.getItemAttributesFromList(idAttributes!!)

}
