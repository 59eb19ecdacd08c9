package com.server.auditor.ssh.client.models.properties;

import android.hardware.usb.UsbDevice;

/**
 * Settings of a USB serial connection: the device and its line settings (baud rate, data bits,
 * parity, stop bits, flow control).
 */
public class SerialProperties {

    private final UsbDevice usbDevice;
    private final int baudRate;
    private final int dataBits;
    private final int parity;
    private final int stopBits;
    private final int flowControl;

    public SerialProperties(UsbDevice usbDevice, int baudRate, int dataBits, int parity, int stopBits,
                            int flowControl) {
        this.usbDevice = usbDevice;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParity() {
        return parity;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getFlowControl() {
        return flowControl;
    }
}
