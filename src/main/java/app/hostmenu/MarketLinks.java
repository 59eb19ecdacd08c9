package app.hostmenu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class MarketLinks {
    /**
     * If lookup fails the URL ends with an empty id.
     */
    public static String getMarketUrl(final Context context) {
        String packageName = "";
        try {
            PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) { /* ignored */ }

        return "market://details?id=" + packageName;
    }
}
