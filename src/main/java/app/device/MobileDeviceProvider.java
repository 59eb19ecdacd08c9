/*
 * Builds the MobileDevice record that describes this install. It combines a value read as bytes
 * from KeyValueStorage with the app version, OS version, token, type, name and sub-name supplied
 * by MobileDeviceHelper. Each helper value is null-checked before use, so a null from the helper
 * throws instead of reaching the record.
 */
package app.device;

import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

import app.keystore.KeyValueStorage;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

public final class MobileDeviceProvider {
    private final MobileDeviceHelper deviceInfoHelper;
    private final KeyValueStorage keyValueStorage;

    public MobileDeviceProvider(MobileDeviceHelper mobileDeviceHelper, KeyValueStorage keyValueStorage)
    {
        Intrinsics.checkNotNullParameter(mobileDeviceHelper, "deviceInfoHelper");
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");

        this.deviceInfoHelper = mobileDeviceHelper;
        this.keyValueStorage = keyValueStorage;
    }

    public final MobileDevice createMobileDevice()
    {
        // The stored bytes are read under a fixed key and decoded as UTF-8. When nothing is
        // stored, the empty default decodes to an empty string rather than null, and that becomes
        // the record's first field.
        byte[] bytes = keyValueStorage.getBytes("66636D5F707573685F746F6B656E", new byte[0]);
        String str = new String(bytes, Charsets.UTF_8);

        // The helper getters are read in record order. Each checkNotNullExpressionValue throws on
        // null, and its message names the getter that returned it.
        String appVersion = deviceInfoHelper.getAppVersion();
        Intrinsics.checkNotNullExpressionValue(appVersion, "getAppVersion(...)");

        String osVersion = deviceInfoHelper.getOsVersion();
        Intrinsics.checkNotNullExpressionValue(osVersion, "getOsVersion(...)");

        String token = deviceInfoHelper.getToken();
        Intrinsics.checkNotNullExpressionValue(token, "getToken(...)");

        String type = deviceInfoHelper.getType();
        Intrinsics.checkNotNullExpressionValue(type, "getType(...)");

        String name = deviceInfoHelper.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");

        String subName = deviceInfoHelper.getSubName();
        Intrinsics.checkNotNullExpressionValue(subName, "getSubName(...)");

        // The sixth argument, the description, is left out (null, its default).
        return new MobileDevice(str, appVersion, osVersion, token, true, null, type, name, subName);
    }
}
