/*
 * Orders PackageItem values alphabetically by label, ignoring case, so "ssh" and "SSH" compare
 * equal. compare casts its raw arguments, so a value that is not a PackageItem throws
 * ClassCastException.
 */
package app.navdrawer;

import com.server.auditor.ssh.client.models.PackageItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class PackageItemLabelComparator implements Comparator {

    public int compareByLabel(PackageItem leftPackage, PackageItem rightPackage) {
        Intrinsics.checkNotNullParameter(leftPackage, "leftPackage");
        Intrinsics.checkNotNullParameter(rightPackage, "rightPackage");
        return StringsKt.compareTo(leftPackage.getLabel(), rightPackage.getLabel(), true);
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareByLabel((PackageItem) obj, (PackageItem) obj2);
    }

}
