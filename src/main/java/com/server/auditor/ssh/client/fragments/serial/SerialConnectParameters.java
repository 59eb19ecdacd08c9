/*
 * Fills a form from the stored last-used serial settings. On Connect it writes the form back to
 * the key-value store before it looks for a device, and startSession then reads the settings from
 * that store, not from the fields. So the store is the state shared between the form and the
 * session, and the write has to come first. When the chosen USB device lacks permission, a
 * one-shot broadcast receiver is registered for the answer before the request is sent. The
 * receiver is kept in a field, so a repeated Connect or the view's destruction can unregister it.
 */
package com.server.auditor.ssh.client.fragments.serial;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.valmenex.termius.libtermius.wrappers.TerminalConnectionManager;

import app.di.KeyValueRepository;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * The line settings of a serial connection (baud rate, data bits, parity, stop bits, flow
 * control), opened from the Terminals screen. While it shows, an attached USB device is left to
 * it: Connect stores the settings as the last used ones and opens the first USB device with them,
 * asking for the permission first when it is not granted yet.
 */
public class SerialConnectParameters extends Fragment {

    /**
     * The IntentFilter and the PendingIntent both use this string, which is how the permission
     * answer reaches the receiver.
     */
    private static final String PERMISSION_ACTION = "com.server.auditor.ssh.client.SERIAL_PERMISSION";

    private final KeyValueRepository keyValueRepository = TermiusStorage.getInstance().getKeyValueRepository();
    private EditText baudRate;
    private EditText dataBits;
    private EditText stopBits;
    private Spinner parity;
    private Spinner flowControl;
    private BroadcastReceiver permissionReceiver;

    public SerialConnectParameters() {
        super(R.layout.serial_connect_parameters);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baudRate = view.findViewById(R.id.serial_baud_rate);
        dataBits = view.findViewById(R.id.serial_data_bits);
        stopBits = view.findViewById(R.id.serial_stop_bits);
        parity = view.findViewById(R.id.serial_parity);
        flowControl = view.findViewById(R.id.serial_flow_control);
        // These defaults (9600 baud, 8 data bits, 1 stop bit, first spinner entry for parity and
        // flow control) are the same fallbacks used in connect and startSession.
        baudRate.setText(String.valueOf(keyValueRepository.getInt("serial_last_used_baud_rate", 9600)));
        dataBits.setText(String.valueOf(keyValueRepository.getInt("serial_last_used_data_bits", 8)));
        stopBits.setText(String.valueOf(keyValueRepository.getInt("serial_last_used_stop_bits", 1)));
        parity.setSelection(keyValueRepository.getInt("serial_last_used_parity", 0));
        flowControl.setSelection(keyValueRepository.getInt("serial_last_used_flow_control", 0));
        view.findViewById(R.id.serial_connect_button).setOnClickListener(v -> connect());
    }

    /**
     * Parses the trimmed field text as a whole number. Empty or non-numeric text, such as "" or
     * "9600.5", gives the fallback, so a bad entry is stored as the default instead of failing.
     */
    private int numberOf(EditText field, int fallback) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void connect() {
        // Stored before any device checks, so the settings are kept as last used even when no
        // device is attached or permission is refused.
        keyValueRepository.edit()
                .putInt("serial_last_used_baud_rate", numberOf(baudRate, 9600))
                .putInt("serial_last_used_data_bits", numberOf(dataBits, 8))
                .putInt("serial_last_used_stop_bits", numberOf(stopBits, 1))
                .putInt("serial_last_used_parity", parity.getSelectedItemPosition())
                .putInt("serial_last_used_flow_control", flowControl.getSelectedItemPosition())
                .apply();

        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        // With no attached device, the code only shows a short toast and does nothing more.
        if (usbManager.getDeviceList().isEmpty()) {
            Toast.makeText(requireContext(), R.string.serial_no_device, Toast.LENGTH_SHORT).show();
            return;
        }
        // Takes whichever device the map's iterator yields first; when several are attached, this
        // screen never offers the others.
        UsbDevice device = usbManager.getDeviceList().values().iterator().next();
        if (usbManager.hasPermission(device)) {
            startSession(device);
            return;
        }
        // Drops any receiver left from an earlier Connect whose answer has not come yet, so at
        // most one is registered at a time.
        unregisterPermissionReceiver();
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters on the first answer, whether permission was granted or refused.
                // After a refusal nothing starts, and the user must press Connect again.
                unregisterPermissionReceiver();
                // Asks the USB manager again instead of reading the answering intent, so the
                // decision rests on the permission state itself.
                if (usbManager.hasPermission(device)) {
                    startSession(device);
                }
            }
        };
        // Not exported; the request below addresses the answer to this app's own package through
        // setPackage.
        ContextCompat.registerReceiver(requireContext(), permissionReceiver,
                new IntentFilter(PERMISSION_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        usbManager.requestPermission(device, PendingIntent.getBroadcast(requireContext(), 0,
                new Intent(PERMISSION_ACTION).setPackage(requireContext().getPackageName()),
                PendingIntent.FLAG_IMMUTABLE));
    }

    private void startSession(UsbDevice device) {
        // The host is titled with the device's manufacturer name. SerialProperties takes parity
        // before stop bits, which is a different order from the form fields.
        TerminalConnectionManager.enqueueStartTerminalSession(new Host(
                device.getManufacturerName(),
                new SerialProperties(
                        device,
                        keyValueRepository.getInt("serial_last_used_baud_rate", 9600),
                        keyValueRepository.getInt("serial_last_used_data_bits", 8),
                        keyValueRepository.getInt("serial_last_used_parity", 0),
                        keyValueRepository.getInt("serial_last_used_stop_bits", 1),
                        keyValueRepository.getInt("serial_last_used_flow_control", 0)
                )
        ));
    }

    private void unregisterPermissionReceiver() {
        // requireContext would throw once the fragment has no context, so unregistering happens
        // only while one exists. The field is cleared in both cases.
        if (permissionReceiver != null && getContext() != null) {
            requireContext().unregisterReceiver(permissionReceiver);
        }
        permissionReceiver = null;
    }

    @Override
    public void onDestroyView() {
        // Ends the wait for a pending permission answer when the view goes, so a late answer
        // starts no session.
        unregisterPermissionReceiver();
        super.onDestroyView();
    }
}
