/*
 * Groups static helpers for a device: an online and Wi‑Fi check, Bluetooth checks and permissions,
 * a notification channel, the soft keyboard, file copy or move, zip extraction, a broadcast
 * address and the model name. `Device`'s companion holds stateless helpers that each take the
 * `Context` or paths they need. The nested `Bluetooth` companion keeps shared static state: the
 * adapter, the socket, the device, the `connecting` and `printing` flags and a text buffer.
 * `print` and `run` read and change that state on worker threads, under a lock on
 * `Bluetooth.Companion`.
 */
package pt.xd.xdmapi.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.preference.PreferenceManager
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pt.xd.xdmapi.R

open class Device {
    /**
     * Action codes for the move helpers: `Copy` leaves the source in place, while `Move` deletes
     * each source file after it has been written.
     */
    object Action {
        const val Copy = 1
        const val Move = 2
    }

    companion object {
        const val ChannelId = "my_channel_01"
        /**
         * Used as an Android vibration pattern of alternating off and on times in milliseconds: no
         * delay, 500 on, 200 off, 500 on.
         */
        private val VibratePattern = longArrayOf(0, 500, 200, 500)

        fun getVibratePattern(): LongArray {
            return VibratePattern
        }


        /**
         * Returns false after telling the user the first failing check, in this order: an empty
         * token, Wi‑Fi switched off, then no connected active network. The Wi‑Fi and network
         * checks are skipped once `pref_key_disablewificheck` is true. Showing an `AlertDialog`
         * can throw when `cxt` cannot host a window, so each dialog falls back to a `Toast`.
         */
        fun checkSettings(cxt: Context): Boolean {
            try{
                if (Application.get(cxt).token.length==0) {
                    try {
                        AlertDialog.Builder(cxt)
                            .setIcon(R.drawable.ic_network_wifi).setTitle(R.string.smartconnect).setMessage(R.string.noconnection)
                            .setPositiveButton(android.R.string.ok, null).setCancelable(true).show()
                    } catch (ex: Exception) {
                        Toast.makeText(cxt, R.string.noconnection, Toast.LENGTH_LONG).show()
                        ex.printStackTrace()
                    }
                    return false
                }
                val prefs = PreferenceManager.getDefaultSharedPreferences(cxt)
                // Answering no in the Wi‑Fi dialog below stores true under this key, so later
                // calls skip both the Wi‑Fi and the network checks.
                if (!prefs.getBoolean("pref_key_disablewificheck", false)) {
                    val wifi = cxt.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                    if (!wifi!!.isWifiEnabled) {
                        try {
                            AlertDialog.Builder(cxt)
                                .setIcon(R.drawable.ic_network_wifi).setTitle(R.string.wifioff)
                                .setMessage(R.string.wifioff2)
                                .setNegativeButton(android.R.string.no) { _, _ -> prefs.edit().putBoolean("pref_key_disablewificheck", true).apply() }
                                .setPositiveButton(R.string.turnon) { _, _ ->
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // From Android Q on, apps cannot switch Wi‑Fi themselves,
                                        // so the user is sent to the Wi‑Fi settings screen
                                        // instead.
                                        cxt.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                                    } else {
                                        // Below Q the radio is turned on directly, and
                                        // `checkSettings` has already returned false, so the
                                        // caller must check again later.
                                        wifi.isWifiEnabled = true
                                    }
                                }.show()
                        } catch (ex: Exception) {
                            Toast.makeText(cxt, R.string.wifioff2, Toast.LENGTH_SHORT).show()
                            ex.printStackTrace()
                        }
                        return false
                    }

                    val connManager = cxt.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connManager.activeNetworkInfo
                    // A missing active network and any state other than CONNECTED, such as
                    // CONNECTING, are both treated as offline.
                    if (networkInfo == null || networkInfo.state != NetworkInfo.State.CONNECTED) {
                        try {
                            AlertDialog.Builder(cxt)
                                .setIcon(R.drawable.ic_network_wifi).setTitle(R.string.wifi).setMessage(R.string.notconnected)
                                .setPositiveButton(android.R.string.ok, null).setCancelable(true).show()
                        } catch (ex: Exception) {
                            Toast.makeText(cxt, R.string.notconnected, Toast.LENGTH_SHORT).show()
                            ex.printStackTrace()
                        }
                        return false
                    }
                }
            }catch(ex:Exception){}
            // Also reached when any exception escapes the checks above, because the outer catch is
            // empty, so such a failure counts as passing.
            return true
        }

        fun checkBluetooth(cxt: Context): Boolean {
            // From API 18 the adapter comes from `BluetoothManager`, and on older releases from
            // the static default adapter.
            val bluetoothAdapter: BluetoothAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val bluetoothManager = cxt.getSystemService<BluetoothManager>(BluetoothManager::class.java)
                bluetoothManager.adapter
            } else {
                BluetoothAdapter.getDefaultAdapter()
            }
            if (!bluetoothAdapter.isEnabled) {
                // The toast is posted to the main dispatcher, so this check may be called from a
                // background thread.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(cxt, R.string.bluetoothnotenabled, Toast.LENGTH_SHORT).show()
                }
                return false
            }
            return true
        }

        /**
         * Built again on each read: below Android S only BLUETOOTH is needed, while S and later
         * also need the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN.
         */
        private val neededBluetoothPermissions: Array<String>
            get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) arrayOf(
                Manifest.permission.BLUETOOTH
            ) else arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
            )

        /**
         * Returns true only when every permission in the list for the running API level has been
         * granted.
         */
        fun checkBluetoothPermissions(context: Context): Boolean {
            for (p in neededBluetoothPermissions) {
                if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        fun requestRuntimePermission(activity: Activity, context: Context) {
            for (p in neededBluetoothPermissions) {
                // If any permission needs a rationale, the user is pointed to the app's settings
                // page instead of being asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    buildSettingsIntentDialog(context)
                    return
                }
            }
            // Results arrive in the activity's `onRequestPermissionsResult` with request code
            // 1299, so the activity has to match that code.
            ActivityCompat.requestPermissions(activity, neededBluetoothPermissions, 1299)
        }

        private fun buildSettingsIntentDialog(context: Context) {
            AlertDialog.Builder(context)
                .setMessage(R.string.nearbydevicespermission)
                .setTitle(R.string.permission)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.settings) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A URI with the package scheme and this app's package name makes the details
                    // intent open this app's own settings page.
                    val uri = Uri.fromParts("package", context.packageName, null)
                    intent.data = uri
                    context.startActivity(intent)
                }
                .create()
                .show()
        }

        fun dismissNotification(cxt: Context, id: Int) {
            val manager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.cancel(id)
        }

        fun notificationIcon(): Int {
            return R.drawable.xd_white
        }


        /**
         * Registers the high‑importance channel `ChannelId` with lights and the vibration pattern,
         * and it must exist before notifications are posted to that id.
         */
        fun createNotificationChannel(cxt: Context) {
            val notificationManager = cxt.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val importance = NotificationManager.IMPORTANCE_HIGH

            val channelName = cxt.getString(R.string.channel_name)
            val channel = NotificationChannel(ChannelId, channelName, importance)
            channel.description = cxt.getString(R.string.channel_description)
            // Configure the notification channel.
            channel.enableLights(true)
            channel.lightColor = Color.WHITE
            channel.enableVibration(true)
            channel.vibrationPattern = getVibratePattern()
            notificationManager.createNotificationChannel(channel)
        }

        fun callKeyboard(context: Context, view: View?, inputMethod: Int = InputMethodManager.SHOW_FORCED) {
            // A null view returns at once, with no focus change and no keyboard shown.
            if (view == null) return
            // The input method shows the keyboard only for the focused view, so focus is requested
            // first.
            view.requestFocus()
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputMethodManager?.showSoftInput(view, inputMethod)
        }

        fun hideKeyboard(cxt: Context, view: View?) {
            if (view == null) return
            val imm = cxt.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden through the view's window token, so any view in the same
            // window works.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun renameFile(original: File, renamed: File): Boolean {
            try {
                // A failed renameTo, a missing source or an exception returns false.
                return original.exists() && original.renameTo(renamed)
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Splits the path into its parent folder and file name and delegates, after throwing when
         * the source does not exist.
         */
        @Throws(Exception::class)
        fun moveFile(inputFilePath: String, outputPath: String, action: Int): Boolean {
            val from = File(inputFilePath)
            if (!from.exists()) {
                throw Exception("Ficheiro não encontrado.")
            }
            return moveFile(from.parent!!, outputPath, from.name, action)
        }

        fun moveFile(inputPath: String, outputPath: String, fileName: String, action: Int): Boolean {
            var `in`: InputStream? = null
            try {
                `in` = FileInputStream(inputPath + "/" + fileName)
                // The stream overload accepts only Copy, so a move is done here as a copy followed
                // by deleting the source. Because that overload closes the stream, `in` is not
                // closed again here.
                moveFile(`in`, outputPath, fileName, Action.Copy)
                if (action == Action.Move) {
                    val inputFile = File(inputPath + "/" + fileName)
                    inputFile.delete()
                }
                // Any exception from opening or copying is printed and turned into false, and in
                // that case the source is left in place.
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }


        @Throws(IOException::class)
        fun moveFile(inputStream: InputStream, outputPath: String, fileName: String, action: Int) {
            // Any action other than Copy fails at once, before the output file is created.
            if (action != Action.Copy) throw IllegalArgumentException("Action invalid.")
            val newFile = File("$outputPath/$fileName")
            // Missing folders on the way to the output path are created, so the output path need
            // not exist yet.
            newFile.parentFile.mkdirs()
            val out = FileOutputStream(newFile.absoluteFile)
            inputStream.copyTo(out)
            // The caller's stream is closed here, so it cannot be used again after this call.
            inputStream.close()
            out.flush()
            out.close()
        }

        /**
         * Returns false if the input folder is missing, a subfolder copy fails or anything throws.
         * Files already copied before a failure stay in the output.
         */
        fun moveFolder(inputPath: String, outputPath: String, fileName: String?, action: Int): Boolean {
            try {
                val inputDir = File(inputPath)
                if (!inputDir.exists()) return false
                val outputDir = File(outputPath)
                if (!outputDir.exists()) outputDir.mkdirs()
                // With no file name every entry in the folder is copied, a subfolder into a
                // subfolder of the same name; otherwise only that one file is handled.
                if (fileName == null || fileName.isEmpty()) {
                    val files = inputDir.listFiles()
                    for (file in files) {
                        val name = file.name
                        if (file.isDirectory) {
                            // Subfolders are handled depth first with the same action, and the
                            // first failure stops the whole copy.
                            if (!moveFolder(file.path, File(outputDir, name).path, null, action)) return false
                            continue
                        }
                        val `in` = FileInputStream(File(inputDir, name))
                        val out = FileOutputStream(File(outputDir, name))
                        // Copies in 1024‑byte chunks, overwriting any file of the same name in the
                        // output folder.
                        `in`.copyTo(out, 1024)
                        `in`.close()
                        out.flush()
                        out.close()
                        if (action == Action.Move) File(inputDir, name).delete()
                    }
                } else moveFile(inputPath, outputPath, fileName, action)
                // `File.delete` removes only an empty folder. After a full Move every file and
                // subfolder has been removed, so the folder itself can go: moving `a` with `x.txt`
                // and `sub/y.txt` deletes `y.txt`, then `sub`, then `x.txt`, then `a`.
                if (action == Action.Move) inputDir.delete()
                return true
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Extracts a zip stream into `outputPath`, and both streams are closed when all entries
         * have been read.
         */
        @Throws(IOException::class)
        fun unZipFile(inputStream: InputStream, outputPath: String) {
            val zi = ZipInputStream(BufferedInputStream(inputStream))
            val targetDir = File(outputPath)
            targetDir.mkdirs()
            // Files already at the top level of the target are deleted first, and subfolders that
            // are not empty survive because `delete` fails on them.
            for (file in targetDir.listFiles()) file.delete()
            while (true) {
                val ze = zi.nextEntry ?: break
                // Directory entries are skipped, and only file entries are written.
                if (ze.isDirectory) continue
                val fileName = ze.name
                val outFile = File(outputPath, fileName)
                // Skip entries whose name would place them outside the output folder
                if (!outFile.canonicalPath.startsWith(targetDir.canonicalPath + File.separator)) {
                    zi.closeEntry()
                    continue
                }
                // Each file entry is copied until `ZipInputStream` reports the end of that entry.
                val baos = FileOutputStream(outFile)
                zi.copyTo(baos)
                baos.close()
                zi.closeEntry()
            }
            zi.close()
            inputStream.close()
        }

        @Throws(IOException::class)
        fun getBroadcastAddress(wifi: WifiManager): InetAddress {
            // DHCP stores the address and mask as ints with the first octet in the lowest byte.
            val dhcp = wifi.dhcpInfo
            val broadcast = dhcp.ipAddress and dhcp.netmask or dhcp.netmask.inv()
            val quads = ByteArray(4)
            // Shift k*8 takes byte k, lowest first, so quads[0] receives the first octet and the
            // address comes out in normal order.
            for (k in 0..3) quads[k] = (broadcast shr k * 8 and 0xFF).toByte()
            return InetAddress.getByAddress(quads)
        }

        /**
         * Takes `Build.MODEL`, or `Build.PRODUCT` if that is null, with every underscore removed:
         * `SM_T295` becomes `SMT295`. Returns null only when both are null.
         */
        val model: String?
            get() {
                var device: String? = Build.MODEL
                if (device == null) {
                    device = Build.PRODUCT
                }
                if (device != null) {
                    return device.replace("_", "")
                }
                return null
            }
    }

    /**
     * Holds one printer link for the whole process in static fields. `connect` and `print` can be
     * called from any thread, and they hand work to new threads that share those fields.
     */
    open class Bluetooth {
        companion object {
            var bluetoothAdapter: BluetoothAdapter? = null
            var bluetoothSocket: BluetoothSocket? = null
            var bluetoothDevice: BluetoothDevice? = null

            private const val DeviceId = "00001101-0000-1000-8000-00805F9B34FB"
            /**
             * `connecting`, `printing` and `textBuffer` are read and written inside
             * `synchronized(Bluetooth.Companion)`, which is how `print` and `run` pass pending
             * text between threads.
             */
            var connecting = false
            var printing = false
            var textBuffer: String? = null
            var bluetoothConnectProgressDialog: ProgressDialog? = null


            private fun getDeviceUUID(): UUID {
                return UUID.fromString(DeviceId)
            }

            fun connect(act: Activity, deviceAddress: String, showDialog: Boolean = false) {
                // The flag is set before the socket exists, so any `print` call made meanwhile
                // adds its text to `textBuffer` and does not write.
                connecting = true
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter == null) return
                bluetoothDevice = bluetoothAdapter!!.getRemoteDevice(deviceAddress)
                if (showDialog) {
                    bluetoothConnectProgressDialog = ProgressDialog.show(
                        act, "A conectar...", bluetoothDevice!!.name + " : " + bluetoothDevice!!.address, true, false
                    )
                }
                // The blocking RFCOMM connect runs on a new thread, and `connect` returns at once.
                val mBlueThread = Thread { run(act) }
                mBlueThread.start()

                // The address is stored as the default printer preference when the attempt starts,
                // whether or not it later succeeds.
                PreferenceManager.getDefaultSharedPreferences(act).edit().putString("pref_key_defaultprinter", deviceAddress).apply()
            }

            fun run(act: Activity) {
                try {
                    if (bluetoothDevice == null) return
                    // Builds an RFCOMM socket to the selected device for the fixed service UUID.
                    bluetoothSocket = bluetoothDevice!!.createRfcommSocketToServiceRecord(getDeviceUUID())

                    // Discovery is cancelled before the blocking connect, because a running scan
                    // slows down the connection.
                    bluetoothAdapter?.cancelDiscovery()
                    bluetoothSocket?.connect()
                    bluetoothConnectProgressDialog?.dismiss()
                    // When `connect` was called from `print`, this lock waits until that print
                    // thread leaves its block, so the text it buffered is in place before the
                    // flush. Calling `print` with an empty string then sends only the buffer.
                    synchronized(Bluetooth.Companion) {
                        connecting = false
                        if (textBuffer != null) {
                            print(act, "")
                        }
                    }
                } catch (eConnectException: IOException) {
                    // On failure the socket is closed and the dialog dismissed, and `connecting`
                    // and `textBuffer` keep their values.
                    Log.d("TAG","CouldNotConnectToSocket", eConnectException)
                    if (bluetoothSocket != null) {
                        closeSocket(bluetoothSocket!!)
                    }
                    bluetoothConnectProgressDialog?.dismiss()
                    return
                }
            }

            fun closeSocket(nOpenSocket: BluetoothSocket) {
                try {
                    nOpenSocket.close()
                    Log.d("TAG", "SocketClosed")
                } catch (ex: IOException) {
                    Log.d("TAG", "CouldNotCloseSocket")
                }
            }

            fun print(act: Activity, text: String) {
                // Each call starts its own thread, and the whole choice of what to do is made
                // under the shared lock.
                object : Thread() {
                    override fun run() {
                        synchronized(Bluetooth.Companion) {
                        try {
                            // While a connection is in progress the text is only added to the
                            // buffer, and `run` flushes it once the socket connects.
                            if (connecting) {
                                textBuffer = (textBuffer ?: "") + text
                                Log.d("lll", "here1"+textBuffer)
                                return
                            } else if (bluetoothSocket == null && Application.get(act).defaultPrinter != null) {
                                connecting = true
                                textBuffer = text
                                // Gives this worker thread a `Looper` before `connect` runs on it.
                                Looper.prepare()
                                connect(act, Application.get(act).defaultPrinter!!)
                                Log.d("lll", "here2"+textBuffer)
                                return
                            } else if (printing) {
                                textBuffer = (textBuffer ?: "") + text
                                Log.d("lll", "here3"+textBuffer)
                            } else {
                                printing = true
                                // The new text goes first, then any buffered text: with `B`
                                // buffered, `print("A")` sends `AB`.
                                val text = text + (textBuffer ?: "")
                                Log.d("lll", "here4"+textBuffer)
                                textBuffer = null
                                Log.d("lll", "here5")
                                // The output stream is obtained from the open socket.
                                val os = bluetoothSocket!!.outputStream
                                // Printer setup commands sent before the text
                                os.write(0x1b)
                                os.write(0x40)
                                os.write(0x1d); os.write(0x68); os.write(0xA2)
                                os.write(0x1d); os.write(0x77); os.write(0x02)

                                val clearString = Utils.getClearString(text)
                                os.write(clearString.toByteArray())


                                // If no text remains after the write, the stream and socket are
                                // closed and the socket is cleared, so the next `print` connects
                                // again to the default printer.
                                printing = false
                                if (textBuffer != null) {
                                    print(act, "")
                                } else {
                                    os.close()
                                    closeSocket(bluetoothSocket!!)
                                    bluetoothSocket = null
                                }
                            }
                        } catch (ex: Exception) {
                            // On any error the socket is closed and cleared, and `printing` is
                            // reset so later calls are not treated as still printing.
                            Log.e("Printing", ex.toString())
                            printing = false
                            bluetoothSocket?.let { closeSocket(it) }
                            bluetoothSocket = null
                        }
                        }
                    }
                }.start()
            }
        }
    }
}
