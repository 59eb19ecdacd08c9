/*
 * Orders PackageItem values by ascending id, smaller ids first. compare casts its raw arguments,
 * so a value that is not a PackageItem throws ClassCastException, and a null fails the not-null
 * check.
 */
package app.navdrawer;

import com.server.auditor.ssh.client.models.PackageItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class PackageItemIdComparator implements Comparator {

    public int compareById(PackageItem leftPackage, PackageItem rightPackage) {
        Intrinsics.checkNotNullParameter(leftPackage, "leftPackage");
        Intrinsics.checkNotNullParameter(rightPackage, "rightPackage");
        return Intrinsics.compare(leftPackage.getId(), rightPackage.getId());
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareById((PackageItem) obj, (PackageItem) obj2);
    }

}
