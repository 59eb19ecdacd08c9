package app.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

import x7.OSType;

/**
 * Maps the operating system reported for a connection to the string kept in os_model_type and
 * from that string to the icon shown beside the host.
 */
public final class OsIconProvider {

    /**
     * Icon shown for local sessions, whatever the stored model type says.
     */
    public static final OsModelType LOCAL = OsModelType.LOCAL;

    private OsIconProvider() { }

    /**
     * Values stored in os_model_type.
     */
    public static final class OsType {
        public static final String linux = "linux";
        public static final String macos = "macos";
        public static final String freebsd = "freebsd";
        public static final String windows = "windows";
        public static final String android = "android";
        public static final String unknown = "unknown";

        private OsType() { }
    }

    public enum OsModelType {
        LINUX(OsType.linux, R.drawable.ic_os_linux),
        MACOS(OsType.macos, R.drawable.ic_os_macos),
        FREEBSD(OsType.freebsd, R.drawable.ic_os_freebsd),
        WINDOWS(OsType.windows, R.drawable.ic_os_windows),
        ANDROID(OsType.android, R.drawable.ic_os_android),
        LOCAL(null, R.drawable.ic_os_local),
        UNKNOWN(OsType.unknown, R.drawable.ic_os_unknown);

        @Nullable
        private final String osType;
        @DrawableRes
        private final int iconRes;

        OsModelType(@Nullable final String osType, @DrawableRes final int iconRes) {
            this.osType = osType;
            this.iconRes = iconRes;
        }

        public Drawable getDrawable(final Context context) {
            return ContextCompat.getDrawable(context, iconRes);
        }

        @DrawableRes
        public int getIconRes() {
            return iconRes;
        }
    }

    /**
     * The stored string for an operating system reported by the terminal library.
     */
    public static String getOsType(@Nullable final OSType osType) {
        if (osType == null) {
            return OsType.unknown;
        }
        switch (osType) {
            case Linux:
                return OsType.linux;
            case MacOS:
                return OsType.macos;
            case FreeBSD:
                return OsType.freebsd;
            case Windows:
                return OsType.windows;
            case Android:
                return OsType.android;
            default:
                return OsType.unknown;
        }
    }

    /**
     * The icon for a stored os_model_type; hosts never connected (null) or unknown values get
     * the generic icon.
     */
    public static OsModelType forOsModel(@Nullable final String osModelType) {
        if (osModelType != null) {
            for (final OsModelType type : OsModelType.values()) {
                if (osModelType.equalsIgnoreCase(type.osType)) {
                    return type;
                }
            }
        }
        return OsModelType.UNKNOWN;
    }

    public static OsModelType fromOsType(@Nullable final String osModelType) {
        return forOsModel(osModelType);
    }
}
