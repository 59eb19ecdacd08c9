package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * This device's details as the sync server lists them: app and OS version, a stable device token,
 * the device type and its model names.
 */
public final class MobileDeviceHelper {
    private final Context context;

    public MobileDeviceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getAppVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** The Android id of this device for this app's signing key. */
    public String getToken() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getType() {
        return "android";
    }

    public String getName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public String getSubName() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }
}
