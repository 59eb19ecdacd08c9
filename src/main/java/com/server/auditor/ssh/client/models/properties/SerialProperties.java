/*
 * Holds the line settings of a USB serial connection, all fixed at construction. The integers are
 * kept exactly as given, with no range checks, so the code that reads them decides what they mean
 * and whether they are valid.
 */
package com.server.auditor.ssh.client.models.properties;

import android.hardware.usb.UsbDevice;

/**
 * Settings of a serial connection over a USB device: the device and its line settings.
 */
public class SerialProperties {

    private final UsbDevice device;
    private final int baudRate;
    private final int dataBits;
    private final int parity;
    private final int stopBits;
    private final int flowControl;

    /**
     * Any device reference is accepted as given; nothing here opens the device or checks it.
     */
    public SerialProperties(UsbDevice device, int baudRate, int dataBits, int parity, int stopBits, int flowControl) {
        this.device = device;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
    }

    public UsbDevice getDevice() {
        return device;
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
