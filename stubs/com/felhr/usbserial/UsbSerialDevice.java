// Stand-in for felHR85's UsbSerial library (com.github.felHR85:UsbSerial, served only by JitPack):
// UsbSerialDevice with the members SerialSessionTransport calls. It has no chip drivers: it moves
// bytes over the device's first bulk endpoints through Android's UsbDeviceConnection and keeps the
// line settings it is given.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class UsbSerialDevice implements UsbSerialInterface {

    private static final int TIMEOUT_MS = 100;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private volatile boolean open;
    private volatile UsbReadCallback callback;
    private Thread reader;

    private int baudRate = 9600;
    private int dataBits = 8;
    private int stopBits = 1;
    private int parity;
    private int flowControl;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** Returns null when there is no open connection to the device, as the library does. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        return new UsbSerialDevice(device, connection);
    }

    /** Claims the first interface that has a bulk IN and a bulk OUT endpoint. */
    public boolean open() {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            if (in != null && out != null && connection.claimInterface(usbInterface, true)) {
                inEndpoint = in;
                outEndpoint = out;
                open = true;
                return true;
            }
        }
        return false;
    }

    public boolean isOpen() {
        return open;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    /** Starts a thread that hands every bulk IN read to the callback; 0 on success, -1 if closed. */
    public int read(UsbReadCallback callback) {
        if (!open) {
            return -1;
        }
        this.callback = callback;
        if (reader == null) {
            reader = new Thread(this::readLoop, "UsbSerialDevice-read");
            reader.setDaemon(true);
            reader.start();
        }
        return 0;
    }

    private void readLoop() {
        byte[] buffer = new byte[Math.max(64, inEndpoint.getMaxPacketSize())];
        while (open) {
            int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, TIMEOUT_MS);
            UsbReadCallback current = callback;
            if (n > 0 && current != null) {
                byte[] data = new byte[n];
                System.arraycopy(buffer, 0, data, 0, n);
                current.onReceivedData(data);
            } else if (n <= 0) {
                try {
                    Thread.sleep(TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void write(byte[] buffer) {
        if (open && buffer != null && buffer.length > 0) {
            connection.bulkTransfer(outEndpoint, buffer, buffer.length, TIMEOUT_MS);
        }
    }

    public void close() {
        open = false;
        reader = null;
        connection.close();
    }
}
