/*
 * Android sync service for mobile printing. It announces this device over UDP right away and then
 * every 30 seconds. It also turns incoming direct print-job messages into a local
 * PRINT_COMMAND_ACTION broadcast. Incoming text is first checked for the OPERATION prefix, then
 * parsed as a SyncMessage and checked for the MobilePrintJob type. The job is then deserialized
 * with Gson and matched against this device's stored credentials and device id. The timer lives in
 * the inherited broadcastTimer field.
 */
package com.belberen.xdorders.presentation.service

import android.content.Intent
import android.util.Log

import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.belberen.xdorders.data.udpclient.AddMeMobilePrinterBroadcast
import com.belberen.xdorders.data.udpclient.AddMeMobilePrinterMessage
import com.belberen.xdorders.domain.utils.Application

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import pt.xd.xdmapi.entities.MobilePrintJob
import pt.xd.xdmapi.entities.MobileServerIdentifier
import pt.xd.xdmapi.networkmessages.SyncMessage
import pt.xd.xdmapi.service.SyncService
import pt.xd.xdmapi.utils.Enumerator

class MobilePrinterSyncService : SyncService() {

    companion object {
        const val PRINT_COMMAND_ACTION = "PRINT_COMMAND_ACTION"
        const val PRINT_CONTENT_EXTRA = "PRINT_CONTENT_EXTRA"
        const val CHECK_PRINTING_CONFIRMATION_EXTRA = "CHECK_PRINTING_CONFIRMATION_EXTRA"
        const val DEFAULT_CONNECTION_TIMEOUT = 10000
        const val RESPONSE_TIMEOUT = 5000
    }

    init {
        // Set at construction so onBind returns a binder whose service is typed as this subclass.
        mBinder = LocalBinder()
    }

    override fun onCreateInjectionPoint() {
        val intervalSeconds = 30

        // One send at once; the timer then waits 1000L * 30 = 30000 ms before its first run and
        // repeats at that period on its own thread.
        sendBroadcastAddMePrinterMessage()

        broadcastTimer = Timer()
        broadcastTimer!!.schedule(object : TimerTask() {
            override fun run() = sendBroadcastAddMePrinterMessage()
        }, 1000L * intervalSeconds, 1000L * intervalSeconds)
    }

    fun sendBroadcastAddMePrinterMessage() {
        val mobileUniqueId = MobileServerIdentifier.get(applicationContext)
        val mobilePrinterMessage = AddMeMobilePrinterMessage(mobileUniqueId)
        // Sends one message to each of ports 8988, 8989 and 8990. The first exception ends the
        // loop, so later ports are skipped in that round.
        for (port in 8988..8990) {
            try {
                AddMeMobilePrinterBroadcast(applicationContext, port, mobilePrinterMessage).send(mobilePrinterMessage)
                Log.d("MobilePrinterMessage", "Mensagem enviada")
            } catch (ex: Exception) {
                ex.printStackTrace()
                break
            }
        }
    }

    override fun handleBroadcastMessage(message: String) {
        super.handleBroadcastMessage(message)
    }

    override fun handleDirectMessage(message: String) {
        super.handleDirectMessage(message)

        // Everything else is handled only by the base class.
        if(!message.startsWith("OPERATION")) return

        val syncMessage = SyncMessage.parse(message)

        if(syncMessage.getObjectType() != MobilePrintJob::class.java.name) return

        val mobilePrintJob = Gson().fromJson(syncMessage.`object`, MobilePrintJob::class.java)

        // Jobs addressed to other credentials or devices, or with empty content, are dropped
        // silently.
        if(!isPrintingValid(mobilePrintJob)) return
        Log.d("MobilePrinterMessage", "Mensagem de impressão recebida")

        var checkPrintingConfirmation = false
        val jsonString = syncMessage.`object`!!

        // The key-presence check keeps a job whose JSON has no document type from matching INVOICE
        // through the field's default value. Confirmation is requested only for an explicit
        // INVOICE type.
        if(doesJsonContainsDocumentTypeData(jsonString) &&
            mobilePrintJob.documentType == Enumerator.PrintingJobDocumentType.INVOICE.ordinal)
            checkPrintingConfirmation = true

        val printIntent = Intent(PRINT_COMMAND_ACTION)
        printIntent.putExtra(PRINT_CONTENT_EXTRA, mobilePrintJob.content)
        printIntent.putExtra(CHECK_PRINTING_CONFIRMATION_EXTRA, checkPrintingConfirmation)
        Application.instance.sendBroadcast(printIntent)
    }

    /**
     * Uppercases the first letter of "documentType" to look up the top-level key "DocumentType".
     * Parsing throws if the JSON is not an object.
     */
    private fun doesJsonContainsDocumentTypeData(json: String): Boolean {
        var documentTypeKey = "documentType"

        if(documentTypeKey.isNotEmpty()) {
            documentTypeKey = documentTypeKey[0].uppercase(Locale.ROOT)+"ocumentType"
        }

        return JsonParser.parseString(json).asJsonObject.has(documentTypeKey)
    }

    private fun isPrintingValid(mobilePrintJob: MobilePrintJob): Boolean {
        val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A missing preference reads as an empty string, so with nothing stored only jobs whose
        // ids equal "" pass.
        val credentialsId = settings.getString("pref_key_credentialsId", "")
        val deviceId = settings.getString("pref_key_deviceid", "")
        if(mobilePrintJob.credentialsId != credentialsId) return false
        if(mobilePrintJob.deviceId != deviceId) return false
        if(mobilePrintJob.content.isEmpty()) return false
        return true
    }

    override fun onBind(intent: Intent) = mBinder

    inner class LocalBinder : SyncService.LocalBinder() {
        /**
         * Returns the outer service, so bound clients reach MobilePrinterSyncService members
         * without a cast.
         */
        override val service: MobilePrinterSyncService get() = this@MobilePrinterSyncService
    }
}
