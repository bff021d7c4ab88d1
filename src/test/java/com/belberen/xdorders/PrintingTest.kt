/*
 * Runs a print job end to end under Robolectric and checks what reaches a bonded Bluetooth
 * printer. setUp grants the Bluetooth permissions, enables the shadow adapter and stores
 * PRINTER_MAC under "selectedPrinter"; each test then sets the bonded devices and hands a job to
 * PrinterBroadcastReceiver, directly or through a POS push. Success cases collect the written
 * bytes from the shadow socket with readPrintedBytes and find sequences in them with indexOf;
 * failure cases read the latest toast. Where bytes are read, the socket is created before the job
 * is sent, so the test holds the socket the app writes to.
 */
package com.belberen.xdorders

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.belberen.xdorders.domain.use_cases.printer_receiver.PrinterBroadcastReceiver
import com.belberen.xdorders.presentation.service.MobilePrinterSyncService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import pt.xd.xdmapi.utils.Application
import java.io.ByteArrayOutputStream
import java.util.UUID

/**
 * A pushed print job goes through PrinterBroadcastReceiver -> MobilePrinterController ->
 * PrintingTaskRunner -> EscPosPrinter (the stand-in in stubs/java) to a Robolectric-shadowed
 * Bluetooth printer; the test reads the ESC/POS bytes off the shadow socket.
 */
@RunWith(RobolectricTestRunner::class)
class PrintingTest {

    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter

    @Before
    fun setUp() {
        // Granted before any test body runs, so the app's Bluetooth calls are not refused for
        // missing permissions.
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
        )
        shadowOf(adapter).setEnabled(true)
        // commit() writes synchronously, so the printer address is stored before the job is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("selectedPrinter", PRINTER_MAC)
            .commit()
    }

    @Test
    fun pushedJobReachesThePairedPrinterAsEscPos() {
        val printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // Robolectric hands out one socket for every createRfcommSocketToServiceRecord call.
        val socket = printer.createRfcommSocketToServiceRecord(SPP_UUID)

        // The centring and bold tags come before the title, so the checks below expect the
        // centring and bold commands to precede its bytes.
        sendPrintJob("[C]<b>XD ORDERS</b>\n[L]Mesa 5\n[L]Total[R]12.50\n")

        // Blocks until the socket closes or ten seconds pass, so a slow IO coroutine still gets
        // its bytes counted.
        val bytes = readPrintedBytes(socket)
        val init = byteArrayOf(0x1B, 0x40)
        val center = byteArrayOf(0x1B, 0x61, 0x01)
        val boldOn = byteArrayOf(0x1B, 0x45, 0x01)
        val title = "XD ORDERS".toByteArray(Charsets.US_ASCII)
        // Compared at offsets 0 and 1 rather than searched, because the init sequence must open
        // the stream.
        assertTrue("job must start with ESC @", bytes.size >= 2 && bytes[0] == init[0] && bytes[1] == init[1])
        val centerAt = indexOf(bytes, center)
        val boldAt = indexOf(bytes, boldOn)
        val titleAt = indexOf(bytes, title)
        assertTrue("ESC a 1 missing", centerAt >= 0)
        // The chain centerAt < boldAt < titleAt < "Mesa 5" fixes the order; a missing sequence
        // gives -1 and fails its comparison.
        assertTrue("ESC E 1 after the centring", boldAt > centerAt)
        assertTrue("title after bold on", titleAt > boldAt)
        assertTrue("Mesa 5 missing", indexOf(bytes, "Mesa 5".toByteArray(Charsets.US_ASCII)) > titleAt)
    }

    /**
     * MobilePrinterSyncService announces the paired device (MOBILEPRINTERADDME); a job the POS
     * pushes to it reaches PrinterBroadcastReceiver and the printer. The service is started here:
     * the app binds it only with a licence, and the stand-in hands out none.
     */
    @Test
    fun aJobPushedByThePosToTheAnnouncedDeviceIsPrinted() {
        val printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val socket = printer.createRfcommSocketToServiceRecord(SPP_UUID)
        StandIn.start().use { pos ->
            StandIn.pair()
            pos.startPrinterListener(8989)
            // Only onCreate runs here; the finally block destroys the service so it does not
            // outlive the test.
            val service = Robolectric.buildService(MobilePrinterSyncService::class.java).create()
            try {
                val token = Application[app].token
                // The job can only be addressed once the POS lists a printer carrying this
                // device's token.
                StandIn.await("the announcement") { pos.knownPrinters().any { it["Token"].asString == token } }
                assertTrue(pos.printTo(token, "[L]Mesa 5[R]12.50\n", 1))
                // Runs the work posted to the main thread so the push is handled before the bytes
                // are read.
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(indexOf(readPrintedBytes(socket), "Mesa 5".toByteArray(Charsets.US_ASCII)) > 0)
            } finally {
                service.destroy()
            }
        }
    }

    @Test
    fun noPairedPrinterShowsTheUnableToFindPrinterToast() {
        shadowOf(adapter).setBondedDevices(emptySet())

        sendPrintJob("[C]<b>XD ORDERS</b>\n")
        // The toast is posted to the main thread; idling runs it before ShadowToast is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            app.getString(pt.xd.xdmapi.R.string.unabletofindprinter),
            ShadowToast.getTextOfLatestToast()
        )
    }

    @Test
    fun aJobThePrinterCannotReadShowsTheFailure() {
        val printer = ShadowBluetoothDevice.newInstance(PRINTER_MAC)
        shadowOf(adapter).setBondedDevices(setOf(printer))
        // The socket is created but not read; the test only checks the failure toast.
        printer.createRfcommSocketToServiceRecord(SPP_UUID)

        // a barcode with a wrong check digit: the printer refuses the job
        sendPrintJob("[C]<barcode type='ean13'>5601234567890</barcode>\n")

        // The failure toast comes from background work, so its arrival is awaited before the text
        // is checked.
        StandIn.await("the failure") { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Task failed: "))
    }

    private fun sendPrintJob(content: String) {
        // Calls onReceive directly, so no receiver registration is needed; the action and extra
        // names must match what the receiver reads.
        PrinterBroadcastReceiver().onReceive(
            app,
            Intent("PRINT_COMMAND_ACTION").putExtra("PRINT_CONTENT_EXTRA", content)
        )
    }

    /**
     * The job is written from an IO coroutine: collect until the printer closes the socket or
     * ten seconds pass.
     */
    private fun readPrintedBytes(socket: BluetoothSocket): ByteArray {
        val sink = shadowOf(socket).outputStreamSink
        val received = ByteArrayOutputStream()
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms: read whatever is available, otherwise stop once the socket is closed.
        while (System.currentTimeMillis() < deadline) {
            val available = sink.available()
            if (available > 0) {
                val buffer = ByteArray(available)
                // Writes the count read() returned, which can be less than requested.
                received.write(buffer, 0, sink.read(buffer, 0, available))
            } else if (!socket.isConnected) {
                // Closed after the last write: take what is still buffered and stop.
                while (sink.available() > 0) {
                    val buffer = ByteArray(sink.available())
                    received.write(buffer, 0, sink.read(buffer, 0, buffer.size))
                }
                break
            } else {
                Thread.sleep(10)
            }
        }
        return received.toByteArray()
    }

    private fun indexOf(haystack: ByteArray, needle: ByteArray): Int {
        // Naive search over every start where the needle fits: haystack 5 and needle 2 checks i =
        // 0..3. A longer needle leaves the range empty and gives -1; an empty needle matches at 0.
        outer@ for (i in 0..haystack.size - needle.size) {
            for (j in needle.indices) {
                if (haystack[i + j] != needle[j]) continue@outer
            }
            return i
        }
        return -1
    }

    private companion object {
        const val PRINTER_MAC = "00:11:22:AA:BB:CC"
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
