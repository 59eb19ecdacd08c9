package com.server.auditor.ssh.client.fragments.serial;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * The line settings of a serial connection (baud rate, data bits, parity, stop bits, flow
 * control), opened from the Terminals screen. While it shows, an attached USB device is left to
 * it.
 */
public class SerialConnectParameters extends Fragment {

    public SerialConnectParameters() {
        super(R.layout.simple_screen);
    }
}
