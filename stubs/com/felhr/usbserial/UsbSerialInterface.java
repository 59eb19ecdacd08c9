// Stand-in for felHR85's UsbSerial library (com.github.felHR85:UsbSerial, served only by JitPack):
// the part of UsbSerialInterface that SerialSessionTransport uses.
package com.felhr.usbserial;

public interface UsbSerialInterface {

    /** Receives the bytes read from the device. */
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
