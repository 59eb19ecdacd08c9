/*
 * Bridges a USB serial device to a terminal session. connect opens and configures the port, then
 * registers a read callback; bytes read from the device are copied into the terminal's output
 * stream, and write sends terminal input to the port. Blocking work runs on one single-thread
 * dispatcher, so those steps never run at the same time. The port and the output stream are shared
 * state, and the stream is guarded by the instance lock. A detach broadcast for this device,
 * registered at construction, ends the session through disconnect.
 */
package com.valmenex.terminal.transport.serial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.valmenex.terminal.transport.common.base.TransportBase
import com.valmenex.termius.libtermius.wrappers.ConnectionLogger
import com.server.auditor.ssh.client.app.TermiusApplication

import java.io.OutputStream
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface.UsbReadCallback

import x7.OSType
import x7.TerminalSessionType
import x7.TransportType

class SerialSessionTransport(
    private val usbDevice: UsbDevice,
    private val baudRate: Int?,
    private val dataBits: Int?,
    private val stopBits: Int?,
    private val flowControl: Int?,
    private val parity: Int?
) : TransportBase(TransportType.Serial) {

    /**
     * Having one thread keeps opening, port writes and stream writes off the main thread and stops
     * them overlapping each other.
     */
    private val ioDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Coroutines start on Main, so the notify calls in connect run on the main thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    private val logger = ConnectionLogger()

    private var port: UsbSerialDevice? = null
    private var outputStream: OutputStream? = null

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    val device = intent
                            .getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)

                    // Only the detach of this transport's own device ends the session. Events for
                    // other devices are ignored.
                    if (device != null && usbDevice == device) {
                        disconnect()
                    }
                }
            }
        }
    }

    private val usbManager: UsbManager = TermiusApplication
            .B()
            .getSystemService(Context.USB_SERVICE) as UsbManager

    // Data received from the device is forwarded to the terminal output stream.
    private val writeHandler = UsbReadCallback { writeAsync(it) }

    /**
     * Runs on the read callback's thread. The instance lock stops a stream write from interleaving
     * with disconnect closing and clearing the stream. While no stream is set, the bytes are
     * dropped.
     */
    private fun writeAsync(bytes: ByteArray) {
        scope.launch {
            withContext(ioDispatcher) {
                synchronized(this@SerialSessionTransport) {
                    outputStream?.write(bytes)
                    outputStream?.flush()
                }
            }
        }
    }

    init {
        val filter = IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
        TermiusApplication.B().registerReceiver(usbReceiver, filter)
    }

    override fun connect() {
        scope.launch {
            // If openDevice returns null, the port stays null, and the next step reports that as a
            // failure.
            port = withContext(ioDispatcher) {
                usbManager.openDevice(usbDevice)?.let {
                    UsbSerialDevice.createUsbSerialDevice(usbDevice, it)
                }
            }

            val opened = withContext(ioDispatcher) {
                port?.let {
                    // A port that fails to open returns false before any setting is applied.
                    if (!it.open()) return@let false

                    // A null setting leaves the device's existing value for that parameter
                    // unchanged.
                    baudRate?.let { v -> it.setBaudRate(v) }
                    dataBits?.let { v -> it.setDataBits(v) }
                    stopBits?.let { v -> it.setStopBits(v) }
                    flowControl?.let { v -> it.setFlowControl(v) }
                    parity?.let { v -> it.setParity(v) }

                    it.read(writeHandler)
                    true
                } == true
            }

            // The check uses "== true" so that a null port counts as not opened.
            if (opened) {
                notifyOnConnected()
                notifyOnMetadata()
            } else {
                notifyOnFail(FAIL_CONNECT, 0, "The USB serial device could not be opened")
            }
        }
    }

    override fun disconnect() {
        // After close the port reference stays non-null, so isConnected depends on isOpen.
        port?.close()
        synchronized(this) {
            outputStream?.close()
            outputStream = null
        }
        TermiusApplication.B().unregisterReceiver(usbReceiver)

        notifyOnDisconnected()
    }

    /**
     * Cancelling the scope drops pending work, and connect and write have no effect afterwards.
     * Clearing the port makes isConnected return false.
     */
    override fun dispose() {
        scope.cancel()
        ioDispatcher.close()
        port = null
    }

    override fun getHistoryCommands() = ArrayList<Any>()

    override fun getLogger() = logger

    override fun getOSType() = OSType.Unknown

    override fun getShellType() = ""

    /**
     * Returns true only when a port exists and reports that it is open.
     */
    override fun isConnected() = port?.isOpen() == true

    override fun onTerminalSessionTypeUpdate(sessionType: TerminalSessionType?) {}

    override fun resizeImpl(columns: Int, rows: Int, width: Int, height: Int) = false

    override fun setOutputStream(stream: OutputStream?) {
        outputStream = stream
    }

    override fun write(bytes: ByteArray?) {
        scope.launch {
            withContext(ioDispatcher) {
                // While the port is null, before connect finishes, after a failed connect or after
                // dispose, the bytes are dropped.
                port?.write(bytes)
            }
        }
    }
}
